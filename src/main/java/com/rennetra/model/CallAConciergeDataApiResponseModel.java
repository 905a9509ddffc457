/*
 * Serializable response with body lines, a status code, a message, phone, SMS and email strings, a
 * title and a logo URL.
 */
package com.rennetra.model;

import java.io.Serializable;
import java.util.List;

public class CallAConciergeDataApiResponseModel implements Serializable {
    /**
     * body is a list of strings and is null until set.
     */
    private List<String> body;
    private int status_code;
    private String message;
    private String phone;
    private String sms;
    private String email;
    private String title;
    private String logo_url;

    public List<String> getBody() {
        return body;
    }

    public String getEmail() {
        return email;
    }

    /**
     * getLogoUrl and getLogo_url both read the same logo_url field, and setLogoUrl and setLogo_url
     * both write it, so either pair can be used interchangeably.
     */
    public String getLogoUrl() {
        return logo_url;
    }

    public String getMessage() {
        return message;
    }

    public String getPhone() {
        return phone;
    }

    public String getSms() {
        return sms;
    }

    /**
     * getStatusCode and getStatus_code read the same status_code field, with setStatusCode and
     * setStatus_code writing it, so a value set through one name is seen through the other.
     */
    public int getStatusCode() {
        return status_code;
    }

    public String getTitle() {
        return title;
    }

    public void setBody(List<String> body) {
        this.body = body;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setLogoUrl(String logoUrl) {
        this.logo_url = logoUrl;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setSms(String sms) {
        this.sms = sms;
    }

    public void setStatusCode(int statusCode) {
        this.status_code = statusCode;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLogo_url() {
        return logo_url;
    }

    public int getStatus_code() {
        return status_code;
    }

    public void setLogo_url(String logo_url) {
        this.logo_url = logo_url;
    }

    public void setStatus_code(int status_code) {
        this.status_code = status_code;
    }
}
