/*
 * Holds only an integer status code, which reads 0 until it is set.
 */
package com.rennetra.model;

public class UpdateNoficationResponse {
    private int status_code;

    public int getStatus_code() {
        return status_code;
    }
}
