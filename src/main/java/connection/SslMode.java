package connection;

/**
 * SSL_VALIDATE checks the server certificate and host name with the platform defaults.
 */
public enum SslMode {
    SSL_VALIDATE
}
