package testsupport;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Tests' handle on the stand-in for the app's backend (backend.BackendServer in stubs/host).
 * Robolectric loads test classes in its sandbox class loader, so the server is always started
 * and read through the JVM's system class loader: one server per JVM (the first call starts it on
 * 127.0.0.1:443, later calls from any sandbox reuse it), stopped when the JVM exits.
 * No SMS or mail is sent: {@link #lastOtp} gives the last code issued to a user (also written to
 * target/backend/otp.txt).
 */
public final class Backend {

    private Backend() {
    }

    /** Starts the server once per JVM (later calls do nothing). */
    public static void start() {
        call("start");
    }

    /** Drops all changes, sessions and OTPs: the data is the seed (stubs/host/seed.json) again. */
    public static void reset() {
        call("reset");
    }

    /** The last OTP issued to the user with this e-mail, or null. */
    public static String lastOtp(String email) {
        return (String) call("lastOtp", email);
    }

    /** The stored user (profile, contacts, cards, messages, steps...) as JSON text, or null. */
    public static String userJson(String email) {
        return (String) call("userJson", email);
    }

    /** Sets one field of a stored user; the value is JSON text, e.g. ("change_password", "\"1\""). */
    public static void setUserField(String email, String field, String jsonValue) {
        call("setUserField", email, field, jsonValue);
    }

    /** Sets one field of the app version config; the value is JSON text. */
    public static void setConfigField(String field, String jsonValue) {
        call("setConfigField", field, jsonValue);
    }

    /** Sets one field of the user's employer; the value is JSON text, e.g. ("talk_to_doctor_has_webview_url", "\"1\""). */
    public static void setEmployerField(String email, String field, String jsonValue) {
        call("setEmployerField", email, field, jsonValue);
    }

    /** Signs the user in elsewhere: the app's session then gets the multi-login status 43. */
    public static void signInElsewhere(String email) {
        call("signInElsewhere", email);
    }

    /** Lets the handshake keys run out: the app's next request gets HTTP 401 and must say hello again. */
    public static void expireKeys() {
        call("expireKeys");
    }

    /** Lets the user's sessions run out. */
    public static void expireSessions(String email) {
        call("expireSessions", email);
    }

    /** How many requests reached this path (e.g. "/api/v4/hello") since the start or the last reset. */
    public static int requestCount(String path) {
        return (Integer) call("requestCount", path);
    }

    private static Object call(String name, String... args) {
        try {
            Class<?> server = Class.forName("backend.BackendServer", true, ClassLoader.getSystemClassLoader());
            Class<?>[] types = new Class<?>[args.length];
            java.util.Arrays.fill(types, String.class);
            Method method = server.getMethod(name, types);
            server.getMethod("start").invoke(null);
            return method.invoke(null, (Object[]) args);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("backend stand-in: " + name + " failed", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("backend stand-in not on the class path", e);
        }
    }
}
