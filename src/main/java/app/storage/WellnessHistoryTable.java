/*
 * Holds only the schema of the user_wellness_history table behind a lazily created singleton; no
 * rows are read or written here.
 */
package app.storage;

public class WellnessHistoryTable extends DbTable {

    private static WellnessHistoryTable instance = null;

    private WellnessHistoryTable() {}

    public static WellnessHistoryTable getInstance() {
        if (instance == null) {
            instance = new WellnessHistoryTable();
        }
        return instance;
    }

    /**
     * user_id and wellness_type are public, while the other names are private and used only in
     * createTableSql.
     */
    public static String userIdColumn = "user_id";
    public static String wellnessTypeColumn ="wellness_type";
    private static String wellnessDataColumn ="wellness_data";

    private static String userPositionColumn ="user_position";
    private static String totalSizeColumn ="total_size";
    private static String startDateColumn ="start_date";

    /**
     * Every text column is NOT NULL, so any insert into this table must supply each of them;
     * start_date is a nullable INTEGER.
     */
    public String createTableSql() {
        return "CREATE TABLE IF NOT EXISTS user_wellness_history (_id integer primary key autoincrement,"
                +  userIdColumn+ " TEXT NOT NULL"+", "
                +  wellnessTypeColumn+ " TEXT NOT NULL"+", "
                +  wellnessDataColumn  + " TEXT NOT NULL"+", "
                +  userPositionColumn  + " TEXT NOT NULL"+", "
                +  totalSizeColumn  + " TEXT NOT NULL"+", "
                +  startDateColumn + " INTEGER )";
    }
}
