/*
 * Opens, and on first use creates, the download.db SQLite database that DownloadDao works on.
 * getInstance lazily builds one shared helper on the application context at schema version 1.
 * onCreate runs each statement in createSqls, in order, when the file is first created; this
 * builds the download table whose columns DownloadDao reads and writes by name.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.qk.qingka.MyApplication;

public class DownloadDbHelper extends SQLiteOpenHelper
{
	/**
	 * Defines one table. Its autoincrement id column is separate from did, which DownloadDao pairs
	 * with url to identify a record.
	 */
	private final String[] createSqls = new String[]{"CREATE TABLE download(id integer PRIMARY KEY AUTOINCREMENT,tms INTEGER,type VARCHAR(10),did INTEGER,url TEXT,icon TEXT,name VARCHAR(10),suffix VARCHAR(10),total INTEGER,state INTEGER,info TEXT)"};
	private static DownloadDbHelper instance;
	private static final String TAG = DownloadDbHelper.class.getSimpleName();

	public DownloadDbHelper(Context context, String dbName, int version)
	{
		super(context, dbName, null, version);
	}
	/**
	 * synchronized so that two threads calling at once can't each create their own helper.
	 */
	public synchronized static DownloadDbHelper getInstance()
	{
		if (instance == null)
		{
			instance = new DownloadDbHelper(MyApplication.appContext, "download.db", 1);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		unnamed.LogUtils.info(TAG, "creatTable start:download.db");
		for (int i = 0; i < this.createSqls.length; i++){
			db.execSQL(this.createSqls[i]);
			unnamed.LogUtils.info(TAG, "creatTable i:" + this.createSqls[i]);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		unnamed.LogUtils.info(TAG, "onUpgrade download.db: oldVersion = " + oldVersion + " newVersion = " + newVersion);
	}
}
