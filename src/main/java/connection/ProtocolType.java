/*
 * Lists the two schemes a request can use; HTTPS is the default.
 */
package connection;

public enum ProtocolType {
    HTTP,
    HTTPS
}
