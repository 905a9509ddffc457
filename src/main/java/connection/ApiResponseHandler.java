package connection;

/**
 * Progress status of a request, reported to its ResponseHandler before the response.
 */
public enum ApiResponseHandler {
    IN_QUEUE,
    STARTED,
    IN_PROGRESS
}
