package cache;

/**
 * Holds the last parsed reply of the OkHttp requests (null after a failed read).
 */
public class ResponseCache {
    private static Object lastResponse;

    public static void store(Object response) {
        lastResponse = response;
    }
}
