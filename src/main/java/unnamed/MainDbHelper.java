/*
 * Opens main.db through a process-wide singleton SQLiteOpenHelper at schema version 2 and creates
 * its four tables. On a fresh install onCreate runs every statement in tableSql; on an upgrade
 * from 1 to 2 only the program table is added. Each statement uses IF NOT EXISTS, so running it
 * twice has no effect.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.qk.qingka.MyApplication;

public class MainDbHelper extends SQLiteOpenHelper {
    /**
     * Built lazily by getInstance with the application context. The synchronized creation keeps it
     * a single instance across threads.
     */
    private static MainDbHelper instance;
    private final static String tag = MainDbHelper.class.getSimpleName();
    /**
     * The order matters: onUpgrade refers to the program table by index 3.
     */
    private final static String[] tableSql = {
            "CREATE TABLE IF NOT EXISTS p_d(id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "qid VARCHAR(10),info TEXT)",
            "CREATE TABLE IF NOT EXISTS sys(id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "uid INTEGER,name VARCHAR(10)," + "pic_url TEXT," + "tms INTEGER,info TEXT)",
            "CREATE TABLE IF NOT EXISTS profile(id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "uid INTEGER,name VARCHAR(10)," + "sex INTEGER," +
                    "birthday VARCHAR(10),pic_url TEXT," + "trade INTEGER,job VARCHAR(10)," +
                    "city VARCHAR(4)," + "tags TEXT,hobbies TEXT," + "vip_type INTEGER,vip_level INTEGER,vip_time INTEGER,tms INTEGER,info TEXT)",
            "CREATE TABLE IF NOT EXISTS program(id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "qid INTEGER," + "tms INTEGER," +
                    "url TEXT,code VARCHAR(20),title VARCHAR(10),pic_url TEXT," +
                    "time INTEGER,duration INTEGER,record_time INTEGER," +
                    "praise INTEGER," + "uid INTEGER,name VARCHAR(10),head_url TEXT," +
                    "complete INTEGER," + "info TEXT)"
    };

    public MainDbHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    /**
     * The version passed here fixes the schema version. Raising it needs a matching branch in
     * onUpgrade.
     */
    public synchronized static MainDbHelper getInstance() {
        if (instance == null) {
            instance = new MainDbHelper(MyApplication.appContext, "main.db", 2);
        }
        return instance;
    }

    private void createTables(SQLiteDatabase db) {
        LogUtils.info(tag, "creatTable start:main.db");
        for (int i = 0; i < tableSql.length; i++) {
            db.execSQL(tableSql[i]);
            LogUtils.info(tag, "creatTable i:" + tableSql[i]);
        }
        LogUtils.info(tag, "creatTable finish:main.db");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the exact step from 1 to 2 is handled. Any other version pair is just logged, with
        // no change to the schema.
        if (oldVersion == 1 && newVersion == 2) {
            db.execSQL(tableSql[3]);
        }
        LogUtils.info(tag, "onUpgrade main.db: oldVersion = " + oldVersion +
               " newVersion = " + newVersion);
    }
}
