package app.storage;

/**
 * A table of the app database; AppDatabase runs createTableSql when it creates the file.
 */
public abstract class DbTable {
    public abstract String createTableSql();
}
