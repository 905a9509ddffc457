package com.rennetra.model;

/**
 * Envelope of every encrypted reply: {"response": "<cipher text>"}.
 */
public class EncryptionModel {
    private String response;

    public String getResponse() {
        return response;
    }
}
