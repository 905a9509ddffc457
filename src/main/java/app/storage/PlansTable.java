/*
 * Defines the schema of the plans table and reads the plans that belong to one provider, through
 * the shared AppDatabase.
 */
package app.storage;

import android.database.Cursor;

import database.AppDatabase;

public class PlansTable {

    private static PlansTable instance;

    private PlansTable () {

    }

    public static PlansTable getInstance () {
        if (instance == null) {
            instance = new PlansTable();

        }
        return instance;
    }

    public String getCreateTableSql() {
        return "CREATE TABLE IF NOT EXISTS plans (" +
                "_id integer, " +
                "plan_provider_id text, " +
                "plan_id text, " +
                "plan_name text " +
                ")";
    }

    /**
     * The selection uses LIKE, so a % or _ inside providerId acts as a wildcard. The cursor is
     * returned unclosed and positioned before its first row, and the caller must close it.
     */
    public Cursor getPlansByProvider (String providerId) {

        String[] columns = new String[] {"_id", "plan_name", "plan_id"};
        String where = "plan_provider_id like ? ";
        String[] whereArgs = new String[]{providerId};

        return AppDatabase.getInstance().query("plans", columns, where, whereArgs, null, null, null);

    }

}
