/*
 * Serializable holder for a redirect URL and a status code, each with a plain getter and setter.
 */
package com.rennetra.model;

import java.io.Serializable;

public class ChatBotModel implements Serializable {
    private String redirect_url;
    /**
     * status_code reads 0 until setStatus_code is called.
     */
    private int status_code;

    public String getRedirect_url() {
        return redirect_url;
    }

    public int getStatus_code() {
        return status_code;
    }

    public void setRedirect_url(String redirect_url) {
        this.redirect_url = redirect_url;
    }

    public void setStatus_code(int status_code) {
        this.status_code = status_code;
    }
}
