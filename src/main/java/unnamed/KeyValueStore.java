/*
 * Persists app-wide settings as string rows in table p_d of the shared chat database, keyed by qid
 * with the value in info. The typed getters and setters convert to and from text, and booleans are
 * stored as "1" or "0". Every access takes ChatDatabase.lock, gets the database, runs one query or
 * write, and closes it.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class KeyValueStore {
    private final static String tag = KeyValueStore.class.getSimpleName();

    /**
     * An empty string, which getString returns for an absent key, yields def. A stored value that
     * is not a number throws NumberFormatException.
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
        // Any stored text other than "1", such as "0" or "true", reads as false.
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

    /**
     * Returns "" when the key is missing and reads only the first matching row. The cursor is
     * closed before the database, so no cursor outlives its connection.
     */
    protected static String getString(String key) {
        String value = "";
        synchronized (ChatDatabase.lock) {
            SQLiteDatabase db = ChatDatabase.getDatabase();
            Cursor cursor = db.query("p_d", null,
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

    protected static void putString(String key, String value) {
        ContentValues values = new ContentValues();
        values.put("qid", key);
        values.put("info", value);
        synchronized (ChatDatabase.lock) {
            SQLiteDatabase db = ChatDatabase.getDatabase();
            // The update runs first, and a row is inserted only when no existing row matched, so
            // each key normally keeps a single row.
            if (db.update("p_d", values, "qid=?", new String[] {key}) > 0) {
                LogUtils.info(tag, "save update key:" + key + " value:" + value);
            } else {
                db.insert("p_d", null, values);
                LogUtils.info(tag, "save insert key:" + key + " value:" + value);
            }
            db.close();
        }
    }
}
