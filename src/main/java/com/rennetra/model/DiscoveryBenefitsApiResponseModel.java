/*
 * Serializable holder for a message, a status code and a redirect URL, with two getter and setter
 * pairs that read and write the same status field.
 */
package com.rennetra.model;

import java.io.Serializable;

public class DiscoveryBenefitsApiResponseModel implements Serializable {

    private String message;
    private int status_code;
    private String redirect_url;

    public String getMessage() {
        return message;
    }

    public int getStatus_code() {
        return status_code;
    }

    public String getRedirect_url() {
        return redirect_url;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus_code(int status_code) {
        this.status_code = status_code;
    }

    public void setRedirect_url(String redirect_url) {
        this.redirect_url = redirect_url;
    }

    /**
     * Alias of getStatus_code: both read status_code, so a value set through either setter shows
     * through both getters.
     */
    public int getStatusCode() {
        return status_code;
    }

    public void setStatusCode(int status_code) {
        this.status_code = status_code;
    }

}
