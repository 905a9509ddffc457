/*
 * Holds the outcome of one request, filled in through its setters by whoever runs it: the request
 * id, response code, body text, error message and the response headers. The headers map is stored
 * as given and has no getter here.
 */
package com.tarento.android.bean;

import java.util.List;
import java.util.Map;

/**
 * Result of one ConnectionRequest. responseString is null when the request failed; then
 * responseCode holds the HTTP status or the connector's own error code.
 */
public class ConnectionResponse {
    private int requestId;
    private int responseCode;
    private String responseString;
    private String errorMessage;
    /**
     * Keyed by header name, each with all its values.
     */
    private Map<String, List<String>> connectionResponseHeader;

    public int getRequestId() {
        return requestId;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public String getResponseString() {
        return responseString;
    }

    public void setResponseString(String responseString) {
        this.responseString = responseString;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setConnectionResponseHeader(Map<String, List<String>> connectionResponseHeader) {
        this.connectionResponseHeader = connectionResponseHeader;
    }
}
