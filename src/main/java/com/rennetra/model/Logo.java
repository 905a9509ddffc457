/*
 * Gson maps the keys logo_id and logo_url onto the camel-case fields. logoId is an int, so it
 * reads 0 when its key is missing.
 */
package com.rennetra.model;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class Logo implements Serializable {

    @SerializedName("logo_id")
    private int logoId;
    @SerializedName("logo_url")
    private String logoUrl;

    public int getLogoId() {
        return logoId;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoId(int logoId) {
        this.logoId = logoId;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }
}
