package http;

/**
 * Request verb of a ConnectionRequest; the constant name is sent as the HTTP method.
 */
public enum HttpMethod {
    GET,
    POST,
    PUT,
    DELETE
}
