/*
 * Wraps the app's single SQLite file "app.db" at schema version 1 in one shared SQLiteOpenHelper.
 * getDatabase must run before any getInstance call, which otherwise returns null. onCreate builds
 * the six tables from each table class's SQL the first time the file is opened; the query, insert,
 * update and delete methods hand straight through to the writable database.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.storage.NoSqlStore;
import app.storage.NotificationTable;
import app.storage.PlanTable;
import app.storage.PlansTable;
import app.storage.UserIdCardsTable;
import app.storage.WellnessHistoryTable;

/**
 * The app's SQLite database. getDatabase opens it once at start-up; the table classes reach it
 * through getInstance.
 */
public class AppDatabase extends SQLiteOpenHelper {
    /**
     * Null until the first getDatabase call.
     */
    private static AppDatabase instance;

    private AppDatabase(Context context) {
        super(context, "app.db", null, 1);
    }

    /**
     * Synchronized, so two first callers cannot create two helpers; the application context keeps
     * no activity alive.
     */
    public static synchronized AppDatabase getDatabase(Context context) {
        if (instance == null) {
            instance = new AppDatabase(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Not synchronized and does not create the helper; before getDatabase it returns null.
     */
    public static AppDatabase getInstance() {
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when app.db does not exist yet, inside the helper's transaction, so all six
        // tables are created together.
        db.execSQL(NotificationTable.getInstance().createTableSql());
        db.execSQL(PlanTable.getInstance().createTableSql());
        db.execSQL(PlansTable.getInstance().getCreateTableSql());
        db.execSQL(NoSqlStore.getInstance().createTableSql());
        db.execSQL(UserIdCardsTable.getInstance().createTableSql());
        db.execSQL(WellnessHistoryTable.getInstance().createTableSql());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy) {
        // The first call opens (and if need be creates) the file; SQLiteOpenHelper returns the
        // same open database on later calls.
        return getWritableDatabase().query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        // Returns the new row id, or -1 on failure.
        return getWritableDatabase().insert(table, nullColumnHack, values);
    }

    /**
     * Returns the number of rows changed.
     */
    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return getWritableDatabase().update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return getWritableDatabase().delete(table, whereClause, whereArgs);
    }
}
