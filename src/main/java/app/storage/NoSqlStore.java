/*
 * Keeps string values keyed by id in one SQLite table, with an optional AES layer on top.
 * putEncryptedString encrypts the value and hands it to putString, which inserts a new row or
 * updates the existing one. getString reads the row back through readBlob and decrypts it. Every
 * method works through the shared AppDatabase instance, and the class itself is a lazily created
 * singleton.
 */
package app.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import com.scottyab.aescrypt.AESCrypt;
import database.AppDatabase;

public class NoSqlStore extends DbTable {

    private static NoSqlStore instance;

    private NoSqlStore () {

    }

    public static NoSqlStore getInstance () {
        if (instance == null) {
            instance = new NoSqlStore();

        }
        return instance;
    }

    public String createTableSql() {
        return "CREATE TABLE IF NOT EXISTS no_sql_table (" +
                "id VARCHAR(200) NOT NULL unique, " +
                "value BLOB NOT NULL, " +
                "timestamp BIGINT" +
                ")";
    }

    /**
     * Counts the rows whose id matches; because the id column is unique, the count is 0 or 1. A
     * null cursor counts as absent.
     */
    private boolean exists (String id) {
        int count = 0;
        AppDatabase database = AppDatabase.getInstance();
        String selection = "id = ?";
        String[] values = new String[] {id};
        Cursor cursor = database.query("no_sql_table", null,
                selection, values, null, null,
                null);
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count > 0;
    }

    /**
     * Removes the row for id; no exception is caught here, so failures reach the caller.
     */
    public void delete (String id) {
        AppDatabase database = AppDatabase.getInstance();
        database.delete("no_sql_table", "id=?", new String[]{id});
    }

    /**
     * A null value returns at once and leaves any stored row unchanged. Only SQLiteException is
     * caught and reported to Crashlytics, so any other exception reaches the caller.
     */
    public void putString (String id, String value) {
        if (value == null)
            return;
        try {
            ContentValues values = new ContentValues();
            values.put("value", value);
            // The id column is unique, so inserting an id that already has a row would fail; the
            // existing row is updated instead, and only its value column changes.
            if (!exists(id)) {
                values.put("id", id);
                AppDatabase database = AppDatabase.getInstance();
                database.insert("no_sql_table", null, values);
            } else {
                AppDatabase database = AppDatabase.getInstance();
                String where = "id = ?";
                String[] whereValues = new String[] {id};
                database.update("no_sql_table", values, where, whereValues);

            }

        } catch (SQLiteException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * If encryption throws, putString is never called and the stored value stays as it was; the
     * exception is reported to Crashlytics and not rethrown.
     */
    public void putEncryptedString (String id, String value) {
        try {
            putString(id, AESCrypt.encrypt("ENCRYPTION_KEY_PLACEHOLDER", value));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Returns the value column of the matching row as bytes, or null when no row matches or the
     * cursor is null. A null projection returns every column in declared order (id, value,
     * timestamp).
     */
    private byte[] readBlob(String id) {
        byte [] blob = null;
        String selection = "id = ?";
        String[] values = new String[] {id};
        AppDatabase database = AppDatabase.getInstance();
        Cursor cursor = database.query("no_sql_table", null, selection, values, null, null,
                null);

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                // column 1 holds the stored value
                blob = cursor.getBlob(1);
            }
        }

        if (cursor != null) {
            cursor.close();
        }
        return blob;
    }

    // Returns the decrypted value, or an empty string when reading or decrypting fails.
    public String getString(String id) {
        String value = "";
        try {
            byte[] data = readBlob(id);
            if (data != null) {
                // The stored bytes are decoded with the platform default charset before
                // decryption.
                value = new String(data);
            }
            value = AESCrypt.decrypt("ENCRYPTION_KEY_PLACEHOLDER", value);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            value = "";
        }
        return value;
    }
}
