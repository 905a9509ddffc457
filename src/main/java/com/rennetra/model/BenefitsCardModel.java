/*
 * Holds a message, a status code and a wallet URL with plain getters and setters and no defaults.
 */
package com.rennetra.model;

public class BenefitsCardModel {
    private String message;
    private int status_code;
    /**
     * Null until setWallet_url is called; kept as a plain string.
     */
    private String wallet_url;

    public String getMessage() {
        return message;
    }

    public int getStatus_code() {
        return status_code;
    }

    public String getWallet_url() {
        return wallet_url;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus_code(int status_code) {
        this.status_code = status_code;
    }

    public void setWallet_url(String wallet_url) {
        this.wallet_url = wallet_url;
    }
}
