/*
 * Keeps download records in the download table of DownloadDbHelper's database. Each record is
 * identified by the pair of did and url, not by the table's own id column. Every database access
 * runs inside synchronized(LOCK): it gets a writable handle through getWritableDb and closes that
 * handle before leaving the lock, so calls from different threads run one at a time. Writes are an
 * upsert, a delete and single-column updates of state or total. Reads rebuild DownloadInfo objects
 * field by field from the same column names addDownloadInfo writes.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DownloadDao
{
  private static final String TAG = DownloadDao.class.getSimpleName();
  /**
   * Shared monitor for all database work in this class; it is protected, so code in the package or
   * in subclasses can also hold it.
   */
  protected static final Object LOCK = new Object();

  /**
   * Upserts one record. It first tries to update the row matching (did, url) and inserts only when
   * no row changed, so two calls with the same id and url leave one row holding the latest values.
   */
  protected static void addDownloadInfo(DownloadInfo info)
  {
    ContentValues values = new ContentValues();
    values.put("tms", Long.valueOf(info.tms));
    values.put("type", Integer.valueOf(info.type));
    values.put("did", Long.valueOf(info.id));
    values.put("url", info.url);
    values.put("icon", info.icon);
    values.put("name", info.name);
    values.put("suffix", info.suffix);
    values.put("total", Long.valueOf(info.totalSize));
    values.put("state", Integer.valueOf(info.state));
    values.put("info", info.info);
    synchronized(LOCK)
    {
      SQLiteDatabase database = getWritableDb();
      // update returns the number of rows changed; 0 means no matching row exists, which selects
      // the insert branch.
      if(database.update("download", values, "did=? and url=?", new String[] { Long.toString(info.id), info.url }) > 0){
		  LogUtils.info(TAG, "addDownloadInfo update:" + info.toString()); 
      } else {
		    database.insert("download", null, values);
		    LogUtils.info(TAG, "addDownloadInfo insert:" + info.toString());
      }
      database.close();
    }
  }

  protected static void deleteDownloadInfo(long id, String url)
  {
    synchronized (LOCK)
    {
      SQLiteDatabase sqliteDatabase = getWritableDb();
      // Removes every row with this (did, url) pair; the log line is written only when at least
      // one row was deleted.
      if(sqliteDatabase.delete("download", "did=? and url=?", new String[] { Long.toString(id), url }) > 0) {
		LogUtils.info(TAG, "deleteDownloadInfo id:" + id + " url:" + url);

      }
      sqliteDatabase.close();
    }
   }

  
  /**
   * Counts the rows of the given type by stepping the cursor one row at a time. The result is 0
   * when the query yields no rows or a null cursor.
   */
  public static int countDownloadsByType(int type)
  {
    int count = 0;
    synchronized(LOCK)
    {
      SQLiteDatabase sqliteDatabase = getWritableDb();
      Cursor cursor = sqliteDatabase.query("download", null, "type=?", new String[] { Integer.toString(type) }, null, null, null);
      if (cursor != null)
      {
        if(cursor.moveToFirst())
        {
			do
			{
		        count += 1;
		    }while(cursor.moveToNext());
        }
        if(!cursor.isClosed()) {
          cursor.close();
        }
    }
      sqliteDatabase.close();
    }
    return count;
  }

  /**
   * Gives state 2 to every record whose state isn't 3. It walks a cursor over the whole table and
   * issues one update per matching row.
   */
  public static void setAllDownloadsPaused()
  {
    ContentValues contentValues = new ContentValues(); 
    contentValues.put("state", Integer.valueOf(2));
    synchronized (LOCK)
    {
      SQLiteDatabase sqliteDatabase = getWritableDb();
      Cursor cursor = sqliteDatabase.query("download", null, null, null, null, null, null);
      if (cursor != null)
      {
	      if(cursor.moveToFirst())
	      {
			do
		    {
		          int state = cursor.getInt(cursor.getColumnIndex("state"));
		          // Rows in state 3 are skipped; every other state, including one that is already
		          // 2, is rewritten.
		          if (state != 3)
		          {
		            String str = cursor.getString(cursor.getColumnIndex("url"));
		            long did = cursor.getLong(cursor.getColumnIndex("did"));
		            // Matches on the (did, url) pair, so only this row is given state 2.
		            sqliteDatabase.update("download", contentValues, "did=? and url=?", new String[] { Long.toString(did), str });
		            LogUtils.info(TAG, "setDownloadPause:" + cursor.getString(cursor.getColumnIndex("name")));
		          } 
		     }while(cursor.moveToNext());
		  }
	      if(!cursor.isClosed()){
	        cursor.close();
	      }
      }
      sqliteDatabase.close();
  }
  }
  
  /**
   * Returns the records of one type, newest tms first because of the tms DESC order. The list is
   * empty, never null, when nothing matches.
   */
  public static List<DownloadInfo> getDownloadInfos(int type)
  {
    List<DownloadInfo> list = new ArrayList<DownloadInfo>();
    synchronized (LOCK)
    {
      SQLiteDatabase sqliteDatabase = getWritableDb();
      Cursor cursor = sqliteDatabase.query("download", null, "type=?", new String[] { Integer.toString(type) }, null, null, "tms DESC");
      if (cursor != null)
      {
		      if(cursor.moveToFirst())
		      {
		    	list = new ArrayList<DownloadInfo>();  
				do
			    {
		            DownloadInfo downloadInfo = new DownloadInfo();
		            downloadInfo.tms = cursor.getLong(cursor.getColumnIndex("tms"));
		            downloadInfo.type = cursor.getInt(cursor.getColumnIndex("type"));
		            downloadInfo.id = cursor.getLong(cursor.getColumnIndex("did"));
		            downloadInfo.url = cursor.getString(cursor.getColumnIndex("url"));
		            downloadInfo.icon = cursor.getString(cursor.getColumnIndex("icon"));
		            downloadInfo.name = cursor.getString(cursor.getColumnIndex("name"));
		            downloadInfo.suffix = cursor.getString(cursor.getColumnIndex("suffix"));
		            downloadInfo.totalSize = cursor.getLong(cursor.getColumnIndex("total"));
		            downloadInfo.state = cursor.getInt(cursor.getColumnIndex("state"));
		            downloadInfo.info = cursor.getString(cursor.getColumnIndex("info"));
		            LogUtils.info(TAG, "getDonwloadInfo:" + downloadInfo.toString());
		            list.add(downloadInfo);
		        }while(cursor.moveToNext());
		      }
		      if(!cursor.isClosed()){
		    	  cursor.close();
		        }
      }
      sqliteDatabase.close();
    }
    return list;
  }
 
  /**
   * Returns null when no row matches (did, url); when several rows match, only the first one the
   * cursor yields is read.
   */
  public static DownloadInfo getDownloadInfo(long id, String url)
  {
    synchronized (LOCK)
    {
      SQLiteDatabase sqliteDatabase = getWritableDb();
      Cursor cursor = sqliteDatabase.query("download", null, "did=? and url=?", new String[] { Long.toString(id), url }, null, null, null);
      DownloadInfo ti = null;
	  if (cursor != null)
      {
		  if(cursor.moveToFirst())
	      {
	            ti = new DownloadInfo();
	            ti.tms = cursor.getLong(cursor.getColumnIndex("tms"));
	            ti.type = cursor.getInt(cursor.getColumnIndex("type"));
	            ti.id = cursor.getLong(cursor.getColumnIndex("did"));
	            ti.url = cursor.getString(cursor.getColumnIndex("url"));
	            ti.icon = cursor.getString(cursor.getColumnIndex("icon"));
	            ti.name = cursor.getString(cursor.getColumnIndex("name"));
	            ti.suffix = cursor.getString(cursor.getColumnIndex("suffix"));
	            ti.totalSize = cursor.getLong(cursor.getColumnIndex("total"));
	            ti.state = cursor.getInt(cursor.getColumnIndex("state"));
	            ti.info = cursor.getString(cursor.getColumnIndex("info"));
	            LogUtils.info(TAG, "getDonwloadInfo:" + ti.toString());
	      }
		  if(!cursor.isClosed()){
	        cursor.close();
	      }
      }
      sqliteDatabase.close();
	  return ti;
    }
  }
  
  /**
   * Changes only the state column of matching rows and leaves every other column as
   * addDownloadInfo wrote it; no row is created when none matches.
   */
  protected static void updateDownloadState(long id, String url, int state) 
  {
    ContentValues values = new ContentValues();
    values.put("state", Integer.valueOf(state));
    synchronized (LOCK)
    {
      SQLiteDatabase database = getWritableDb();
      if(database.update("download", values, "did=? and url=?", new String[] { Long.toString(id), url }) > 0)
        LogUtils.info(TAG, "updateDownloadState " + state + " id:" + id + " url:" + url);
      database.close();
    }
  }
  
  /**
   * Same pattern as updateDownloadState, but it rewrites only the total column.
   */
  protected static void updateDownloadTotal(long id, String url, long total) {
	    ContentValues values = new ContentValues();
	    values.put("total", Long.valueOf(total));
	    synchronized (LOCK)
	    {
	    SQLiteDatabase database = getWritableDb();
	    if(database.update("download", values, "did=? and url=?", new String[] { Long.toString(id), url }) > 0)
	    LogUtils.info(TAG, "updateDownloadTotal " + total + " id:" + id + " url:" + url);
	    database.close();
	    }
	    }

  /**
   * Returns -1 when no row matches, so a missing record can be told apart from any stored state.
   */
  public static int getDownloadState(long id, String url)
  {
    synchronized (LOCK)
    {
      SQLiteDatabase sqliteDatabase = getWritableDb();
      Cursor cursor = sqliteDatabase.query("download", null, "did=? and url=?", new String[] { Long.toString(id), url }, null, null, null);

      int iRet = -1;

      if(cursor != null){
          if(cursor.moveToFirst()){
        	  iRet = cursor.getInt(cursor.getColumnIndex("state"));
          }
          if(!cursor.isClosed()){
            cursor.close();
          }
      }
      sqliteDatabase.close();
      return iRet;
    }
  }
  
  /**
   * Adds the row counts of types 1 and 2 from two separate queries; rows of any other type are not
   * included.
   */
  public static int getDownloadCount()
  {
    return countDownloadsByType(1) + countDownloadsByType(2);
  }

  /**
   * Hands out the writable database of the shared DownloadDbHelper instance; each caller here
   * closes it before releasing LOCK.
   */
  private  static synchronized SQLiteDatabase getWritableDb(){
	  DownloadDbHelper db = DownloadDbHelper.getInstance();
	  return db.getWritableDatabase();
  }
  
  
}
