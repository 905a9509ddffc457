/*
 * Carries one app.network2 call: the URL, response handler and request id are fixed at
 * construction, while the verb, headers, body pairs and transport options are set afterwards. The
 * input type defaults to form pairs, the protocol to HTTPS and the SSL mode to validation. The
 * headers map is copied on set but handed out live on get, so entries added through getHeaders
 * stay with the request.
 */
package com.tarento.android.bean;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.auth.UsernamePasswordCredentials;

import app.network2.ResponseHandler;
import connection.InputType;
import connection.ProtocolType;
import connection.SslMode;
import http.HttpMethod;

/**
 * One request for app.network2: URL, verb, headers and the name/value pairs sent as a form body
 * (POST) or as the query string (GET, PUT, DELETE).
 */
public class ConnectionRequest {
    private final String url;
    private final ResponseHandler responseHandler;
    private final int requestId;
    /**
     * Null until setHttpMethod is called.
     */
    private HttpMethod httpMethod;
    /** HttpConnector adds its own entries to this map, so it is never null. */
    private HashMap<String, String> headers = new HashMap<>();
    /**
     * Null until setPostMapvalue is called, so readers must allow for a request with no pairs.
     */
    private HashMap<String, String> nameValuePairs;
    private InputType inputType = InputType.NAME_PAIR;
    private String postString;
    private ProtocolType protocolType = ProtocolType.HTTPS;
    private SslMode sslMode = SslMode.SSL_VALIDATE;
    private boolean zipEnable;
    private UsernamePasswordCredentials usernamePasswordCredentials;

    public ConnectionRequest(String url, ResponseHandler responseHandler, int requestId) {
        this.url = url;
        this.responseHandler = responseHandler;
        this.requestId = requestId;
    }

    public String getUrl() {
        return url;
    }

    public ResponseHandler getResponseHandler() {
        return responseHandler;
    }

    public int getRequestId() {
        return requestId;
    }

    public HttpMethod getHttpMethod() {
        return httpMethod;
    }

    public void setHttpMethod(HttpMethod httpMethod) {
        this.httpMethod = httpMethod;
    }

    public HashMap<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        // Copies the map, so later changes to the caller's map do not reach the request; a null
        // argument throws.
        this.headers = new HashMap<>(headers);
    }

    public HashMap<String, String> getNameValuePairs() {
        return nameValuePairs;
    }

    public void setPostMapvalue(HashMap<String, String> postMapvalue) {
        // Kept as given without copying, so the caller's later changes to the map are seen by the
        // request.
        this.nameValuePairs = postMapvalue;
    }

    public InputType getInputType() {
        return inputType;
    }

    public String getPostString() {
        return postString;
    }

    public ProtocolType getProtocolType() {
        return protocolType;
    }

    public void setProtocolType(ProtocolType protocolType) {
        this.protocolType = protocolType;
    }

    public SslMode getSslMode() {
        return sslMode;
    }

    public boolean isZipEnable() {
        return zipEnable;
    }

    public UsernamePasswordCredentials getUsernamePasswordCredentials() {
        return usernamePasswordCredentials;
    }
}
