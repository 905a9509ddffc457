/*
 * Carries a status code, a session token and a redirect URL as plain values with getters and
 * setters.
 */
package com.rennetra.model;

/**
 * Fields are package-private, so code in com.rennetra.model can read them without the
 * getters.
 */
public class BSwiftModel {

    /**
     * Reads 0 until set, since an int field cannot be null.
     */
    int status_code;
    String session_token;
    /**
     * Null until setRedirect_url is called; nothing here checks its format.
     */
    String redirect_url;

    public String getRedirect_url() {
        return redirect_url;
    }

    public String getSession_token() {
        return session_token;
    }

    public int getStatus_code() {
        return status_code;
    }

    public void setRedirect_url(String redirect_url) {
        this.redirect_url = redirect_url;
    }

    public void setSession_token(String session_token) {
        this.session_token = session_token;
    }

    public void setStatus_code(int status_code) {
        this.status_code = status_code;
    }
}
