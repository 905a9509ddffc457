/*
 * Holds one mutable string that any code can read or replace.
 */
package app.util;

public abstract class StringHolder {

    public static String value;
}
