/*
 * Parses JSON text into a given class through one shared Gson instance with default settings.
 */
package app.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public abstract class JsonHelper {

    private static Gson jsonParser = new GsonBuilder().create();

    public static <T> T fromJson(String json, Class<T> classOfT) {
        return jsonParser.fromJson(json, classOfT);
    }
}
