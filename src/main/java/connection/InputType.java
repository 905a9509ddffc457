package connection;

/**
 * How a POST body is built: the form-encoded name/value pairs, or the request's post string.
 */
public enum InputType {
    NAME_PAIR,
    STRING
}
