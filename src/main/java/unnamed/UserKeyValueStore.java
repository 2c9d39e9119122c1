/*
 * Uses the same key-value scheme as KeyValueStore, but in a table per signed-in user named u_d
 * followed by UserSession.getUserId(), so each account keeps its own settings in the shared chat
 * database. Each read and write takes ChatDatabase.lock and gets and closes the database around
 * one statement. The current user's table must exist before any get or put runs.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class UserKeyValueStore {
    private final static String tag = UserKeyValueStore.class.getSimpleName();

    /**
     * An empty string, returned for an absent key, yields def. A non-numeric stored value throws
     * NumberFormatException.
     */
    protected static int getInt(String field, int def) {
        String value = getString(field);
        if (value.equals(""))
            return def;
        return Integer.parseInt(value);
    }

    protected static long getLong(String field, long def) {
        String value = getString(field);
        if (value.equals(""))
            return def;
        return Long.parseLong(value);
    }

    protected static boolean getBoolean(String field, boolean def) {
        String value = getString(field);
        if (value.equals(""))
            return def;
        // Only the stored text "1" reads as true.
        return value.equals("1");
    }

    protected static void putInt(String field, int value){
        putString(field, Integer.toString(value));
    }

    protected static void putLong(String field, long value){
        putString(field, Long.toString(value));
    }

    protected static void putBoolean(String field, boolean value){
        putString(field, value ? "1" : "0");
    }

    protected static String getString(String key) {
        // The table name is rebuilt on every call, so once the user id changes the same key is
        // read from the new user's table; for user id 7 this is u_d7.
        String tableName="u_d"+UserSession.getUserId();
        String value = "";
        synchronized (ChatDatabase.lock) {
            SQLiteDatabase db = ChatDatabase.getDatabase();
            Cursor cursor = db.query(tableName, null,
                    "qid=?", new String[] {key},
                    null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    value = cursor.getString(cursor.getColumnIndex("info"));
                }
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
            db.close();
            LogUtils.info(tag, "get key:" + key + " value:" + value);
        }
        return value;
    }

    /**
     * Passes only the u_d prefix and the column list. How the user id is applied to the table name
     * is left to ChatDatabase.ensureTable.
     */
    public final static void createTable(){
        String tableSql="(id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "qid VARCHAR(10),info TEXT)";
        ChatDatabase.ensureTable("u_d", tableSql);
    }

    protected static void putString(String key, String value) {
        String tableName="u_d"+UserSession.getUserId();

        ContentValues values = new ContentValues();
        values.put("qid", key);
        values.put("info", value);
        synchronized (ChatDatabase.lock) {
            SQLiteDatabase db = ChatDatabase.getDatabase();
            // Updates first and inserts only when no row matched, keeping one row per key.
            if (db.update(tableName, values, "qid=?", new String[] {key}) > 0) {
                LogUtils.info(tag, "save update key:" + key + " value:" + value);
            } else {
                db.insert(tableName, null, values);
                LogUtils.info(tag, "save insert key:" + key + " value:" + value);
            }
            db.close();
        }
    }
}
