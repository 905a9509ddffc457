/*
 * Keeps a local copy of server notifications in the user_notification SQLite table, where each row
 * holds a few scalar columns for filtering plus the whole NotificationModel serialized to JSON in
 * notification_data. Writers build ContentValues from a model and upsert by user id, notification
 * id and notification type, using isStored to choose between insert and update. Readers return
 * Cursors from queryNotifications or searchNotifications, which cursorToList or firstFromCursor
 * turn back into models by parsing only the JSON column. Dates arrive as text and are stored as
 * epoch milliseconds, with 0 for an absent or unparsable value. Caught exceptions are recorded to
 * Crashlytics and not rethrown.
 */
package app.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.rennetra.model.GetMessageResponseModel;
import com.rennetra.model.NotificationModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import database.AppDatabase;
import app.fragments.NotificationListFragment;
import com.google.gson.JsonSyntaxException;
import com.google.gson.Gson;
import app.util.SecurePrefs;

public class NotificationTable extends DbTable {

    /**
     * Column names used by the schema, the selections and the ContentValues below; user id,
     * notification id and notification type together identify one stored notification.
     */
    public static String userIdColumn = "user_id";
    public static String notificationIdColumn = "notification_id";
    public static String notificationTypeColumn = "notification_type";
    private static String titleColumn = "title";
    private static String isReadColumn = "is_read";
    private static String isDeleteColumn = "is_delete";
    private static String notificationDataColumn = "notification_data";
    private static String messageTypeColumn = "message_type";
    private static String publishedOnColumn = "published_on";
    private static String validFromColumn = "valid_from";
    private static String expiryDateColumn = "expiry_date";

    /**
     * Lazily created by getInstance on first call and reused afterwards.
     */
    private static NotificationTable instance = null;
    /**
     * User id last read from SecurePrefs under USER_ID and shared across calls:
     * queryNotifications, syncNotifications, searchNotifications and markAsRead reload it, while
     * replaceNotifications writes whatever an earlier call left here, which orEmpty turns into an
     * empty string if nothing has set it yet.
     */
    private String user_id;

    private NotificationTable() {

    }

    /**
     * Rebuilds models from the notification_data JSON of every row, ignoring the other columns;
     * rows whose JSON is empty or fails to parse give null from fromJson and are skipped, so the
     * list can be shorter than the cursor. A null or empty cursor gives an empty list, and the
     * cursor is left open for the caller.
     */
    public static ArrayList cursorToList(Cursor c) {
        ArrayList messageResponseModels = new ArrayList();
        if (c != null && c.getCount() > 0) {
            // Rewinds to the first row whatever position the query left, so the loop covers all
            // rows.
            c.moveToFirst();
            do {
                NotificationModel notification_model = fromJson(
                        c.getString(c.getColumnIndexOrThrow(notificationDataColumn))
                );
                if (notification_model != null) {
                    messageResponseModels.add(notification_model);
                }
            } while (c.moveToNext());
        }
        return messageResponseModels;
    }



    /**
     * Parses only the row at the cursor's current position without moving it, so the cursor must
     * already be on a row; queryNotifications and the filtered branch of searchNotifications move
     * to the first row when there is one. Returns null for a null or empty cursor, for empty or
     * malformed JSON, and for a missing notification_data column, whose IllegalArgumentException
     * from getColumnIndexOrThrow is recorded.
     */
    public static NotificationModel firstFromCursor(Cursor c) {
        NotificationModel notification_model = null;
        try {
            if (c != null && c.getCount() > 0) {
                notification_model = fromJson(
                        c.getString(c.getColumnIndexOrThrow(notificationDataColumn))
                );
                if (notification_model != null) {
                    return notification_model;
                }
            }
        } catch (IllegalArgumentException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return null;
    }

    /**
     * Deletes every row in user_notification for all users, not only the current one; on failure
     * the exception is recorded and nothing is thrown.
     */
    public static void clearTable() {
        try {
            AppDatabase.getInstance().delete("user_notification", null, null);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Reloads user_id from SecurePrefs so the filter uses the current user, then returns a cursor
     * on its first row when there are matches, or null if the query threw.
     */
    public Cursor queryNotifications(long currentTimestamp) {
        Cursor c = null;
        user_id = SecurePrefs.getInstance().getString(
                "USER_ID",
                ""
        );
        // Newest valid_from first; applied only in the filtered branch.
        String sortOrder = validFromColumn + " DESC";
        try {
            // A zero or negative timestamp skips all filtering: every row of every user is
            // returned, with no sort order.
            if (currentTimestamp <= 0) {
                c = AppDatabase.getInstance().query(
                        "user_notification",
                        null,
                        null,
                        null,
                        null,
                        null,
                        null
                );
                if (c != null && c.getCount() > 0) {
                    c.moveToFirst();
                }
            } else {
                // The timestamp is inlined as a number, while the user id is bound twice, once per
                // group. The first group needs valid_from reached, no expiry_date (stored as 0) and
                // is_delete 0. The second also bounds expiry_date. The is_delete column has text affinity, so 0 matches
                // the text "0" the sync methods write.
                String selection = "( " +
                        userIdColumn + " == ? and " +
                        currentTimestamp + " >= " + validFromColumn + " and " +
                        expiryDateColumn + " == 0 and " +
                        isDeleteColumn +  " == 0" +
                        " ) or ( " +
                        userIdColumn + " == ? and " +
                        currentTimestamp + " >= " + validFromColumn + " and " +
                        currentTimestamp + " <= " + expiryDateColumn + " and " +
                        isDeleteColumn +  " == 0" + ")";
                // At timestamp 1000, a row with valid_from 500 and expiry_date 0 matches the first
                // group, one with expiry_date 2000 matches the second, and one with expiry_date
                // 900 or valid_from 1500 matches neither.
                c = AppDatabase.getInstance().query(
                        "user_notification",
                        null,
                        selection,
                        new String[]{user_id, user_id},
                        null,
                        null,
                        sortOrder
                );
                if (c != null && c.getCount() > 0) {
                    c.moveToFirst();
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return c;
    }

    public static NotificationTable getInstance() {
        if (instance == null) {
            instance = new NotificationTable();
        }
        return instance;
    }

    /**
     * Returns null instead of throwing for null or empty input and for malformed JSON, which is
     * recorded; the cursor readers treat null as no model.
     */
    public static NotificationModel fromJson(String json) {
        try {
            if (!TextUtils.isEmpty(json)) {
                return new Gson().fromJson(json, NotificationModel.class);
            }
        } catch (JsonSyntaxException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return null;
    }

    /**
     * True when at least one row exists for this user, notification id and type; the cursor is
     * used only for its count and closed at once. Arguments must already be passed through orEmpty
     * so they equal the values the writers store.
     */
    private boolean isStored(String userId, String notificationId, String type) {
        String selection = userIdColumn + "=? AND " + notificationIdColumn + "=? AND " + notificationTypeColumn + " =? ";
        String[] selectionArgs = new String[]{userId, notificationId, type};
        Cursor cursor = AppDatabase.getInstance().query("user_notification", null, selection, selectionArgs, null, null, null);
        int count;
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        } else {
            count = 0;
        }
        return count > 0;
    }

    /**
     * Upserts each notification in the response without removing rows missing from it, so earlier
     * notifications stay stored; a null response, null list or empty list changes nothing.
     */
    public void syncNotifications(GetMessageResponseModel messageResponseModel) {
        user_id = SecurePrefs.getInstance().getString(
                "USER_ID",
                ""
        );
        if (messageResponseModel != null &&
                messageResponseModel.getNotifications() != null &&
                messageResponseModel.getNotifications().size() > 0) {
            try {
                for (int index = 0; index < messageResponseModel.getNotifications().size(); index++) {
                    // Each item has its own try, so one failing notification is recorded and
                    // skipped while the rest are still written.
                    try {
                        NotificationModel notificationModel = messageResponseModel.getNotifications().get(index);
                        ContentValues contentValues = new ContentValues();
                        contentValues.put(userIdColumn, orEmpty(user_id));
                        // Concatenating with an empty string turns the id into text for the TEXT
                        // column and for the key lookups.
                        contentValues.put(notificationIdColumn, orEmpty(notificationModel.getId() + ""));
                        contentValues.put(notificationTypeColumn, orEmpty(notificationModel.getNotification_type()));
                        contentValues.put(titleColumn, orEmpty(notificationModel.getTitle()));
                        contentValues.put(isReadColumn, orEmpty(notificationModel.getIs_read() +""));
                        contentValues.put(isDeleteColumn, orEmpty(notificationModel.getIs_delete() + ""));
                        // This JSON is what readers parse back; if serialization fails toJson
                        // gives an empty string, which is stored and later skipped by
                        // cursorToList.
                        contentValues.put(notificationDataColumn, orEmpty(toJson(notificationModel)));
                        contentValues.put(messageTypeColumn, orEmpty(notificationModel.getMessage_type()));
                        // Published and valid-from times are parsed as UTC, expiry as local time
                        // with the midnight shift; unparsable or pre-epoch values become 0, which
                        // queryNotifications treats as no expiry and as a valid_from already
                        // reached.
                        contentValues.put(publishedOnColumn, nonNegative(toEpochMillis(notificationModel.getPublished_on(), true)));
                        contentValues.put(validFromColumn, nonNegative(toEpochMillis(notificationModel.getValid_from(), true)));
                        contentValues.put(expiryDateColumn, nonNegative(toEpochMillis(notificationModel.getExpiry_date(), false)));
                        // Uses the same three orEmpty keys as the update selection, so the
                        // existence check and the update target the same rows.
                        if (!isStored(orEmpty(user_id), orEmpty(notificationModel.getId() + ""), orEmpty(notificationModel.getNotification_type()))) {
                            AppDatabase.getInstance().insert("user_notification", null, contentValues);
                        } else {
                            String selection = userIdColumn + "=?" + " AND " + notificationIdColumn + "=?" + " AND " + notificationTypeColumn + " =?";
                            String[] selectionArgs = new String[]{orEmpty(user_id), orEmpty(notificationModel.getId() + ""), orEmpty(notificationModel.getNotification_type())};
                            AppDatabase.getInstance().update("user_notification", contentValues, selection, selectionArgs);
                        }
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    /**
     * Replaces the rows in one transaction, so a query on another thread sees the old rows or the
     * new ones, never the emptied table in between.
     */
    public void refreshNotifications(GetMessageResponseModel messageResponseModel) {
        SQLiteDatabase db = AppDatabase.getInstance().getWritableDatabase();
        db.beginTransaction();
        try {
            // replaceNotifications catches its own exceptions, so setTransactionSuccessful still
            // runs and the transaction commits with whatever rows were written, even if some items
            // failed.
            replaceNotifications(messageResponseModel);
            db.setTransactionSuccessful();
        } finally {
            // In finally so the transaction is always closed; without setTransactionSuccessful it
            // rolls back.
            db.endTransaction();
        }
    }

    /**
     * Builds rows the same way as syncNotifications but first empties the table, so the stored set
     * becomes exactly the response; a null or empty response leaves the table empty. Needs
     * refreshNotifications' transaction around it so readers never see the gap.
     */
    private void replaceNotifications(GetMessageResponseModel messageResponseModel) {
        clearTable();
        if (messageResponseModel != null &&
        messageResponseModel.getNotifications() != null &&
        messageResponseModel.getNotifications().size() > 0) {
            try {
                for (int index = 0; index < messageResponseModel.getNotifications().size(); index++) {
                    try {
                        NotificationModel notificationModel = messageResponseModel.getNotifications().get(index);
                        ContentValues contentValues = new ContentValues();
                        // user_id is not reloaded here; it holds the value an earlier call read
                        // from SecurePrefs.
                        contentValues.put(userIdColumn, orEmpty(user_id));
                        contentValues.put(notificationIdColumn, orEmpty(notificationModel.getId() + ""));
                        contentValues.put(notificationTypeColumn, orEmpty(notificationModel.getNotification_type()));
                        contentValues.put(titleColumn, orEmpty(notificationModel.getTitle()));
                        contentValues.put(isReadColumn, orEmpty(notificationModel.getIs_read() +""));
                        contentValues.put(isDeleteColumn, orEmpty(notificationModel.getIs_delete() + ""));
                        contentValues.put(notificationDataColumn, orEmpty(toJson(notificationModel)));
                        contentValues.put(messageTypeColumn, orEmpty(notificationModel.getMessage_type()));
                        contentValues.put(publishedOnColumn, nonNegative(toEpochMillis(notificationModel.getPublished_on(), true)));
                        contentValues.put(validFromColumn, nonNegative(toEpochMillis(notificationModel.getValid_from(), true)));
                        contentValues.put(expiryDateColumn, nonNegative(toEpochMillis(notificationModel.getExpiry_date(), false)));


                        // The table was just cleared, so a row is found only when the response
                        // repeats a notification id and type; the later item then overwrites the
                        // earlier one and each key keeps a single row.
                        if (isStored(orEmpty(user_id), orEmpty(notificationModel.getId() + ""), orEmpty(notificationModel.getNotification_type()))) {
                            String selection = userIdColumn + "=?" + " AND " + notificationIdColumn + "=?" + " AND " + notificationTypeColumn + " =?";
                            String[] selectionArgs = new String[]{orEmpty(user_id), orEmpty(notificationModel.getId() + ""), orEmpty(notificationModel.getNotification_type())};
                            AppDatabase.getInstance().update("user_notification", contentValues, selection, selectionArgs);
                        } else {
                            AppDatabase.getInstance().insert("user_notification", null, contentValues);
                        }
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }


    /**
     * Maps null to an empty string so TEXT NOT NULL columns accept the value; non-empty strings
     * pass through unchanged.
     */
    public String orEmpty(String string) {
        return TextUtils.isEmpty(string) ? "" : string;
    }

    /**
     * Clamps negative results, such as dates before the epoch, to 0; the 0 that toEpochMillis
     * returns on failure passes through unchanged.
     */
    public long nonNegative(long timeInMills) {
        return timeInMills > 0 ? timeInMills : 0;
    }

    // Local dates at midnight are moved to the end of that day before parsing.
    public long toEpochMillis(String dateTime, boolean isUTC) {
        try {
            // Only local-time values are shifted, which here means expiry_date; everything after
            // the first space is dropped, so "yyyy-MM-dd 00:00:00" becomes "yyyy-MM-dd 23:59:00"
            // and the notification stays valid through that day.
            if (!TextUtils.isEmpty(dateTime) && !isUTC && dateTime.contains("00:00:00")) {
                String[] parts = dateTime.split(" ");
                if (parts != null && parts.length > 0) {
                    dateTime = parts[0] + " 23:59:00";
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        if (!TextUtils.isEmpty(dateTime)) {
            try {
                // Text must follow yyyy-MM-dd HH:mm:ss; UTC values are read in UTC and others in
                // the device's default zone, so the same expiry text gives different millis in
                // different zones. Null, empty or unparsable input gives 0.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                if (isUTC) {
                    format.setTimeZone(TimeZone.getTimeZone("UTC"));
                } else {
                    format.setTimeZone(TimeZone.getDefault());
                }
                Date date = format.parse(dateTime);
                if (date != null) {
                    return date.getTime();
                }
            } catch (ParseException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        return 0l;
    }

    /**
     * Text columns are NOT NULL, which is why every writer passes strings through orEmpty; the
     * three timestamp columns hold epoch millis as nullable INTEGER, and the writers store 0 for
     * unknown values.
     */
    public String createTableSql() {
        return "CREATE TABLE IF NOT EXISTS user_notification (_id integer primary key autoincrement,"
                + userIdColumn + " TEXT NOT NULL" + ", "
                + notificationIdColumn + " TEXT NOT NULL" + ", "
                + notificationTypeColumn + " TEXT NOT NULL" + ", "
                + titleColumn + " TEXT NOT NULL" + ", "
                + isReadColumn + " TEXT NOT NULL" + ", "
                + isDeleteColumn + " TEXT NOT NULL" + ", "
                + notificationDataColumn + " TEXT NOT NULL" + ", "
                + messageTypeColumn + " TEXT NOT NULL" + ", "
                + publishedOnColumn + " INTEGER" + ", "
                + validFromColumn + " INTEGER" + ", "
                + expiryDateColumn + " INTEGER)";
    }

    /**
     * Reloads user_id from SecurePrefs, then returns a cursor, or null if the query threw.
     */
    public Cursor searchNotifications(String search) {
        Cursor c = null;
        user_id = SecurePrefs.getInstance().getString(
                "USER_ID",
                ""
        );
        try {
            // An empty or null search returns every row of every user, unsorted, and the cursor is
            // not moved to its first row.
            if (TextUtils.isEmpty(search)) {
                c = AppDatabase.getInstance().query(
                        "user_notification",
                        null,
                        null,
                        null,
                        null,
                        null,
                        null
                );
                return c;
            }
            // notification_id is TEXT, so descending order is lexicographic: "9" sorts before
            // "10".
            String sortOrder = notificationIdColumn + " DESC";
            // Prefix match on notification_id for the current user: search "12" matches ids "12",
            // "120" and "1234"; a % or _ in search also acts as a wildcard.
            String selection = userIdColumn + " == ? and " +
                    notificationIdColumn + " LIKE ?";
            c = AppDatabase.getInstance().query(
                    "user_notification",
                    null,
                    selection,
                    new String[]{user_id, search + '%'},
                    null,
                    null,
                    sortOrder
            );
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return c;
    }

    /**
     * Returns an empty string for a null model or a serialization failure; that empty value, once
     * stored, makes fromJson return null on read.
     */
    public String toJson(NotificationModel notification_model) {
        if (notification_model != null) {
            try {
                return new Gson().toJsonTree(notification_model).toString();
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                return "";
            }
        }
        return "";
    }

    /**
     * Sets is_read on the caller's model before serializing, so the passed object itself changes,
     * not only the JSON.
     */
    public String toJsonWithReadFlag(NotificationModel notification_model, int is_read) {
        if (notification_model != null) {
            try {
                notification_model.setIs_read(is_read);
                return new Gson().toJsonTree(notification_model).toString();
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                return "";
            }
        }
        return "";
    }


    /**
     * Acts only on a model whose is_read is 0, and only updates an existing row, never inserts;
     * the row is rewritten with is_read "1" in both the column and the JSON.
     * NotificationListFragment.needsRefresh becomes true when the update changed a row, false when
     * it changed none, and stays as it was when the row is not stored.
     */
    public void markAsRead(NotificationModel notification_model) {
        try {
            if (notification_model != null &&
                    notification_model.getIs_read() == 0) {
                user_id = SecurePrefs.getInstance().getString(
                        "USER_ID",
                        ""
                );
                ContentValues contentValues = new ContentValues();
                contentValues.put(userIdColumn, orEmpty(user_id));
                contentValues.put(notificationIdColumn, orEmpty(notification_model.getId() + ""));
                contentValues.put(notificationTypeColumn, orEmpty(notification_model.getNotification_type()));
                contentValues.put(titleColumn, orEmpty(notification_model.getTitle()));
                contentValues.put(isReadColumn, "1");
                contentValues.put(isDeleteColumn, orEmpty(notification_model.getIs_delete() + ""));
                // toJsonWithReadFlag also sets the model's is_read to 1, so calling markAsRead
                // again with the same object does nothing.
                contentValues.put(notificationDataColumn, orEmpty(toJsonWithReadFlag(notification_model, 1)));
                contentValues.put(messageTypeColumn, orEmpty(notification_model.getMessage_type()));
                contentValues.put(publishedOnColumn, nonNegative(toEpochMillis(notification_model.getPublished_on(), true)));
                contentValues.put(validFromColumn, nonNegative(toEpochMillis(notification_model.getValid_from(), true)));
                contentValues.put(expiryDateColumn, nonNegative(toEpochMillis(notification_model.getExpiry_date(), false)));

                if (isStored(orEmpty(user_id), orEmpty(notification_model.getId() + ""), orEmpty(notification_model.getNotification_type()))) {
                    String selection = userIdColumn + "=?" + " AND " + notificationIdColumn + "=?" + " AND " + notificationTypeColumn + " =?";
                    String[] selectionArgs = new String[]{orEmpty(user_id), orEmpty(notification_model.getId() + ""), orEmpty(notification_model.getNotification_type())};
                    if (AppDatabase.getInstance().update("user_notification", contentValues, selection, selectionArgs) > 0) {
                        NotificationListFragment.needsRefresh = true;
                    } else {
                        NotificationListFragment.needsRefresh = false;
                    }
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
