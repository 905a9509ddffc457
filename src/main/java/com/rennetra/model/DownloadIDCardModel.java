package com.rennetra.model;

/**
 * Reply of the ID-card PDF request; redirect_url is a path on the portal host.
 */
public class DownloadIDCardModel {
    private int status_code;
    private String redirect_url;

    public int getStatus_code() {
        return status_code;
    }

    public String getRedirectUrl() {
        return redirect_url;
    }
}
