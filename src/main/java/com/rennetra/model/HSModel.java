package com.rennetra.model;

/**
 * Reply of the hello handshake; secret_key becomes the key of all later encryption.
 */
public class HSModel {
    private int status_code;
    private String secret_key;

    public int getStatus_code() {
        return status_code;
    }

    public String getSecret_key() {
        return secret_key;
    }
}
