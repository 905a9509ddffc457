/*
 * Serializable response holding a list of body strings, a status code, a message, phone, SMS and
 * email strings, a title and a logo URL; its fields and accessors match
 * CallAConciergeDataApiResponseModel.
 */
package com.rennetra.model;

import java.io.Serializable;
import java.util.List;

/**
 * Shares no supertype with CallAConciergeDataApiResponseModel other than Serializable and Object.
 */
public class CallForHelpDataApiReponseModel implements Serializable {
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
     * getLogoUrl and getLogo_url return the same logo_url field; setLogoUrl and setLogo_url both
     * overwrite it.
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
     * getStatusCode and getStatus_code are two names for the same status_code value, as are
     * setStatusCode and setStatus_code; the int reads 0 until set.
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
