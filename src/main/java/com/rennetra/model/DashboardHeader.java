/*
 * Holds a background colour string and a logo image URL; both fields are package-private and have
 * plain getters and setters.
 */
package com.rennetra.model;

public class DashboardHeader {
    String bgColor;

    String logoImageUrl;

    public String getBgColor() {
        return bgColor;
    }

    public String getLogoImageUrl() {
        return logoImageUrl;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public void setLogoImageUrl(String logoImageUrl) {
        this.logoImageUrl = logoImageUrl;
    }
}
