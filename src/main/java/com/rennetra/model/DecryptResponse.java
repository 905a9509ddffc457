package com.rennetra.model;

/**
 * Decrypted reply that wraps a second cipher text in response; status_code arrives as text.
 */
public class DecryptResponse {
    private String response;
    private String status_code;
    private String message;

    public String getResponse() {
        return response;
    }

    public String getStatus_code() {
        return status_code;
    }

    public String getMessage() {
        return message;
    }
}
