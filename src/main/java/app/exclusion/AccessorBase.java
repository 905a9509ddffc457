/*
 * Abstract hook whose static instance holds the implementation that makes a JsonReader accessible.
 */
package app.exclusion;

import com.google.gson.stream.JsonReader;

public abstract class AccessorBase {
    public static AccessorBase instance;

    public abstract void makeAccessible(JsonReader reader);
}
