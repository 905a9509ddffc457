package app.util;

import x8.r_2;
import x8.s_2;

public abstract class JsonHelper {

    /**
     * One parser, built once at class load and shared by every call.
     */
    private static r_2 jsonParser = new s_2().b();

    public static Object fromJson(String json, Class<?> classOfT) {
        return jsonParser.i(json, classOfT);
    }
}
