package com.rennetra.model;

import java.io.Serializable;

public class PokitdokApiResponseModel implements Serializable {

    private String message;
    private int status_code;
    private String redirect_url;


    public PokitdokApiResponseModel() {
    }


    public String getMessage() {
        return message;
    }

    public int getStatusCode() {
        return status_code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatusCode(int statusCode) {
        this.status_code = statusCode;
    }


    public String getRedirect_url() {
        return redirect_url;
    }

    public void setRedirect_url(String redirect_url) {
        this.redirect_url = redirect_url;
    }

    /**
     * A second name for the status_code field that getStatusCode reads. setStatus_code and
     * setStatusCode also write that one field, so the last call wins.
     */
    public int getStatus_code() {
        return status_code;
    }

    public void setStatus_code(int status_code) {
        this.status_code = status_code;
    }
}
