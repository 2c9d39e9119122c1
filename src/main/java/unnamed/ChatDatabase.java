/*
 * Stores the chat app's local data in SQLite through one helper. Some tables belong to the current
 * user: conversations, contacts and the blacklist, each named with the user id from UserSession at
 * the end. Other tables are shared: profiles, system accounts and programs. Each operation opens
 * the writable database from getDatabase, runs its query or write, and closes it, mostly while
 * holding the static lock so that these sequences from different threads do not interleave.
 * Upserts update the rows keyed on one column, then insert when nothing matched. Per-user tables
 * are created on demand through ensureTable, and a new user id points every per-user call at
 * another set of tables.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatDatabase {

    /**
     * Tag under which every log line from this class is written through LogUtils.
     */
    private static final String logTag = "aaf";

    /**
     * Monitor held around each open, use and close sequence. It is reentrant, so updateRow and
     * updateOrInsert can hold it while updateRows and insertRow take it again on the same thread.
     * getDatabase synchronizes on the class, which is a different monitor.
     */
    protected static final Object lock = new Object();

    /**
     * Returns the value in the num column of the current user's record row for uid, or 0 when
     * findRow finds no row. findRow leaves the cursor on its first row, so no move is needed
     * before reading.
     */
    public static int getRecordNum(long uid) {
        int num = 0;
        // The table name carries the current user id, so the same uid can give different counts
        // under different logged-in users.
        Cursor cursor = findRow("record" + UserSession.getUserId(), "uid", Long.toString(uid));
        if (cursor != null) {
            num = cursor.getInt(cursor.getColumnIndex("num"));
            if (!cursor.isClosed())
                cursor.close();
        }

        return num;
    }

    /**
     * Updates every row of table whose key column equals value and returns how many rows changed,
     * 0 when none matched. Only value is bound as an argument; key is placed into the where clause
     * as text, so it must be a column name.
     */
    protected static int updateRows(String table, ContentValues cv, String key, String value) {
        synchronized (lock) {
            SQLiteDatabase db = getDatabase();
            int row = db.update(table, cv, key + "=?", new String[]{value});
            db.close();
            return row;
        }
    }

    /**
     * Deletes every row whose key column equals value and returns the deleted count. The clause
     * and its arguments are built before taking the lock because they need no database.
     */
    protected static int deleteRows(String table, String key, String value) {
        int row = 0;
        String whereClause = key + "=?";
        String[] whereArgs = {value};
        synchronized (lock) {
            SQLiteDatabase db = getDatabase();
            row = db.delete(table, whereClause, whereArgs);
            db.close();
        }
        return row;
    }

    /**
     * Inserts cv as a new row and returns its row id. SQLiteDatabase.insert returns -1 instead of
     * throwing when the insert fails.
     */
    protected static long insertRow(String table, ContentValues cv) {
        synchronized (lock) {
            SQLiteDatabase db = getDatabase();
            long rowId = db.insert(table, null, cv);
            db.close();
            return rowId;
        }
    }

    /**
     * Reads the profile row for uid into a UserInfo using the caller's open database, which it
     * neither reopens nor closes. This lets it run inside another query's cursor loop. Returns
     * null when no profile row exists.
     */
    private static UserInfo queryProfile(SQLiteDatabase db, long uid) {
        UserInfo userInfo = null;
        Cursor cursor = db.query("profile", null, "uid=?", new String[]{Long.toString(uid)}
                , null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                userInfo = new UserInfo();
                userInfo.uid = cursor.getLong(cursor.getColumnIndex("uid"));
                userInfo.nickname = cursor.getString(cursor.getColumnIndex("name"));
                userInfo.gender = cursor.getInt(cursor.getColumnIndex("sex"));
                userInfo.birthday = cursor.getString(cursor.getColumnIndex("birthday"));
                userInfo.avatarUrl = cursor.getString(cursor.getColumnIndex("pic_url"));
                userInfo.tradeId = cursor.getInt(cursor.getColumnIndex("trade"));
                userInfo.job = cursor.getString(cursor.getColumnIndex("job"));
                userInfo.city = cursor.getString(cursor.getColumnIndex("city"));

                userInfo.tags = cursor.getString(cursor.getColumnIndex("tags"));
                userInfo.hobbies = cursor.getString(cursor.getColumnIndex("hobbies"));
                userInfo.memType = cursor.getInt(cursor.getColumnIndex("vip_type"));
                userInfo.memLevel = cursor.getInt(cursor.getColumnIndex("vip_level"));
                userInfo.memExpire = cursor.getLong(cursor.getColumnIndex("vip_time"));
                userInfo.tms = cursor.getLong(cursor.getColumnIndex("tms"));
            }

            if (!cursor.isClosed())
                cursor.close();
        }

        return userInfo;
    }

    /**
     * Returns the writable database from the MainDbHelper singleton. Callers close it when done
     * and fetch it again from the helper on their next call.
     */
    protected static synchronized SQLiteDatabase getDatabase() {
        return MainDbHelper.getInstance().getWritableDatabase();
    }


    /**
     * Sets the duration column of the program row with this qid. Nothing is inserted when no row
     * matches, and a log line is written only when a row changed.
     */
    public static void updateProgramDuration(long qid, int duration) {

        ContentValues cv = new ContentValues();
        cv.put("duration", duration);
        synchronized (lock) {
            SQLiteDatabase db = getDatabase();
            int row = db.update("program", cv, "qid=?", new String[]{Long.toString(qid)});
            if (row > 0) {
                LogUtils.info(logTag, "updateProgramDuration:" + qid);
            }
            db.close();
        }
    }

    /**
     * Stamps the program row with the current time in tms and stores duration in record_time, the
     * column getRecordPrograms filters on. Nothing changes when no row has this qid.
     */
    public static void updateProgramTime(long qid, int duration, boolean isFinished) {

        ContentValues cv = new ContentValues();
        long tms = System.currentTimeMillis();
        cv.put("tms", tms);
        cv.put("record_time", duration);

        // complete is only ever set here, never cleared: a call with isFinished false leaves an
        // earlier true in place.
        if(isFinished){
            cv.put("complete", true);
        }
        synchronized (lock) {
            SQLiteDatabase db = getDatabase();
            int row = db.update("program", cv, "qid=?", new String[]{Long.toString(qid)});
            if (row > 0) {
                LogUtils.info(logTag, "updateProgramTime:" + qid);
            }
            db.close();
        }
    }

    /**
     * 联系人
     */
    public static void updateContactInfo(long uid, long time, String json) {
        // Upserts the contact row for uid in the current user's record_contact table.
        // getContactList parses the JSON in info back and orders its list by tms, newest first.
        ContentValues cv = new ContentValues();
        cv.put("uid", uid);
        cv.put("tms", time);
        cv.put("info", json);
        updateOrInsert("record_contact" + UserSession.getUserId(), cv, "uid", Long.toString(uid));
    }

    /**
     * Changes an existing profile row with the caller's columns and never inserts, unlike
     * saveProfile, so a uid without a row stays without one.
     */
    public static void updateProfile(long uid, ContentValues cv) {
        int row = updateRows("profile", cv, "uid", Long.toString(uid));
        if (row > 0) {
            LogUtils.info(logTag, "updateProfile uid:" + uid);
        }
    }

    /**
     * Upserts the blacklist row for uid through updateRow, which keeps uid and the JSON together
     * in one row. removeFromBlacklist deletes by the same uid key.
     */
    public static void saveBlacklist(long uid, String json) {
        updateRow("balck" + UserSession.getUserId(), "uid", Long.toString(uid), "info", json);
    }

    /**
     * Sets the both flag on an existing contact row only. getContactList reads it back as true
     * when the stored value is 1, which is how ContentValues stores a true boolean.
     */
    public static void setContactBoth(long uid, boolean isBoth) {
        ContentValues cv = new ContentValues();
        cv.put("both", isBoth);
        updateRows("record_contact" + UserSession.getUserId(), cv, "uid", Long.toString(uid));
    }

    /**
     * Upserts a system account by uid. initSystemAccounts only inserts uids that are missing, so
     * values saved here are not overwritten by the built-in defaults.
     */
    public static void saveSystemAccount(SysInfo systemInfo) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("uid", systemInfo.uid);
        contentValues.put("name", systemInfo.name);
        contentValues.put("pic_url", systemInfo.iconUrl);
        contentValues.put("tms", systemInfo.tms);
        updateOrInsert("sys", contentValues, "uid", Long.toString(systemInfo.uid));
    }

    /**
     * 用户详细信息
     */
    public static void saveProfile(ProfileDetail userDetail, String json) {
        // Upserts the profile row for the detail's uid. It writes the flat columns that
        // queryProfile and getProfile read, plus the full JSON in info, from which getProfile
        // parses the remaining detail fields.
        ContentValues contentValues = new ContentValues();
        contentValues.put("uid", userDetail.uid);
        contentValues.put("name", userDetail.nickname);
        contentValues.put("sex", userDetail.gender);
        contentValues.put("birthday", userDetail.birthday);
        contentValues.put("pic_url", userDetail.avatarUrl);
        contentValues.put("trade", userDetail.tradeId);
        contentValues.put("job", userDetail.job);
        contentValues.put("city", userDetail.city);

        contentValues.put("tags", userDetail.tags);
        contentValues.put("hobbies", userDetail.hobbies);
        contentValues.put("vip_type", userDetail.memType);
        contentValues.put("vip_level", userDetail.memLevel);
        contentValues.put("vip_time", userDetail.memExpire);
        contentValues.put("tms", userDetail.tms);
        contentValues.put("info", json);
        updateOrInsert("profile", contentValues, "uid", Long.toString(userDetail.uid));
    }

    /**
     * 单个节目
     */
    public static void saveProgram(ProgramInfo info) {
        // Builds the program row. tms is always the current time, so each save moves the program
        // to the front of the tms ordering used by getLatestProgram and getRecordPrograms.
        ContentValues contentValues = new ContentValues();
        contentValues.put("uid", info.userId);
        contentValues.put("name", info.programName);
        contentValues.put("head_url", info.headUrl);
        contentValues.put("qid", info.programId);
        contentValues.put("tms", System.currentTimeMillis());
        contentValues.put("url", info.url);
        contentValues.put("code", info.code);
        contentValues.put("title", info.title);
        contentValues.put("pic_url", info.picUrl);

        contentValues.put("time", info.releaseTime);
        contentValues.put("duration", info.duration);
        contentValues.put("record_time", info.recordCount);
        contentValues.put("praise", info.isPraise);
        // complete is written only when true. Saving a program again with isComplete false keeps
        // an earlier completed mark, and an insert leaves the column out.
        if (info.isComplete) {
            contentValues.put("complete", true);
        }
        // Fields outside the flat columns are kept as JSON in info, which getProgram hands back
        // through extraJson and loadFromExtra.
        contentValues.put("info", info.toExtraJson());

        // The update and the fallback insert share one open database and one hold of the lock, so
        // no other locked call in this class can add the same qid between them.
        synchronized (lock) {
            SQLiteDatabase db = getDatabase();
            String msg;
            int row = db.update("program", contentValues, "qid=?", new String[]{Long.toString(info.programId)});
            if (row > 0) {
                msg = "saveProgramInfo update:" + info.toString();
            } else {
                db.insert("program", null, contentValues);
                msg = "saveProgramInfo insert:" + info.toString();
            }
            LogUtils.info(logTag, msg);
            db.close();
        }

    }

    /**
     * 最近聊天列表
     */
    public static void saveRecord(ConversationRecord info) {
        // Upserts the conversation row for info.uid in the current user's record table, keyed on
        // uid, with the same update-then-insert step as saveProgram.
        String table = "record" + UserSession.getUserId();
        ContentValues cv = new ContentValues();
        cv.put("uid", info.uid);
        cv.put("id_type", info.idType);
        cv.put("tms", info.tms);
        cv.put("num", info.num);
        // top is stored from a boolean as 1 or 0, and getRecordList turns it back into true only
        // for 1.
        cv.put("top", info.top);

        // name and pic_url are stored as given, but getRecordList replaces them with the profile's
        // nickname and avatar whenever a profile row exists for the uid.
        cv.put("name", info.name);
        cv.put("pic_url", info.iconUrl);
        cv.put("content", info.content);
        cv.put("info", info.info);

        synchronized (lock) {
            SQLiteDatabase db = getDatabase();
            String msg;
            int row = db.update(table, cv, "uid=?", new String[]{Long.toString(info.uid)});
            if (row > 0) {
                msg = "saveRecord update:" + info.toString();
            } else {
                db.insert(table, null, cv);
                msg = "saveRecord insert:" + info.toString();
            }
            LogUtils.info(logTag, msg);

            db.close();
        }

    }

    /**
     * Seeds the sys table with a fixed set of twelve built-in accounts, each with an empty icon
     * and tms 0. It uses the caller's open database and leaves it open. A uid already present is
     * skipped, so names or icons saved later by saveSystemAccount survive; getSystemAccounts runs
     * this before every read.
     */
    public static void initSystemAccounts(SQLiteDatabase db) {
        List<SysInfo> systemInfoList = new ArrayList<>();
        systemInfoList.add(new SysInfo(10000, "Sample团队", "", 0L));
        systemInfoList.add(new SysInfo(10001, "Hi", "", 0L));
        systemInfoList.add(new SysInfo(10002, "礼物小管家", "", 0L));
        systemInfoList.add(new SysInfo(10003, "我的钱袋", "", 0));
        systemInfoList.add(new SysInfo(10005, "消息中心", "", 0L));
        systemInfoList.add(new SysInfo(10006, "联系人助手", "", 0L));
        systemInfoList.add(new SysInfo(10007, "我的电台", "", 0));
        systemInfoList.add(new SysInfo(10008, "赞", "", 0));
        systemInfoList.add(new SysInfo(10009, "评论", "", 0));
        systemInfoList.add(new SysInfo(10010, "铁杆粉丝", "", 0));
        systemInfoList.add(new SysInfo(10012, "黑卡先生", "", 0));
        systemInfoList.add(new SysInfo(10013, "足球宝贝", "", 0));

        for (SysInfo info :
                systemInfoList) {
            boolean exist = false;
            // One query per account, used only to test existence: moveToFirst is true when at
            // least one row matches.
            Cursor cursor = db.query("sys", null, "uid=?", new String[]{Long.toString(info.uid)}, null, null, null);
            if (cursor != null) {
                exist = cursor.moveToFirst();
                if (!cursor.isClosed())
                    cursor.close();
            }
            if (!exist) {
                ContentValues cv = new ContentValues();
                cv.put("uid", info.uid);
                cv.put("name", info.name);
                cv.put("pic_url", info.iconUrl);
                cv.put("tms", info.tms);
                db.insert("sys", null, cv);
                LogUtils.info(logTag, "初始化系统账号信息:" + info.toString());
            }
        }
        LogUtils.info(logTag, "初始化系统账号信息完成");
    }

    /**
     * Empties a table and restarts its AUTOINCREMENT counter. Does nothing when the table is
     * absent.
     */
    protected static void clearTable(String table) {
        synchronized (lock) {
            SQLiteDatabase db = getDatabase();
            boolean exist = false;
            // sqlite_master lists schema objects. A count above 0 for type table and this name
            // means the table exists, and checking first keeps delete from running against a
            // missing table, which would throw.
            Cursor cursor = db.rawQuery("select count(*) as c from sqlite_master where type ='table' and name =?", new String[]{table});
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    exist = true;
                }
            }

            if (!cursor.isClosed())
                cursor.close();

            if (exist) {
                db.delete(table, null, null);
                // Setting seq to 0 in sqlite_sequence makes the next AUTOINCREMENT id start again
                // at 1 instead of following the deleted rows.
                db.execSQL("update sqlite_sequence set seq=0 where name=?", new Object[]{table});
            }
            db.close();

        }
    }

    /**
     * Upserts a row matching key1=v1, storing both pairs as strings. Because key1 and v1 are also
     * in cv, an update rewrites the match column with its own value and an insert always stores
     * it. For example updateRow(t, "uid", "42", "info", j) changes info on each uid 42 row, or
     * adds one row when none exists.
     */
    public static void updateRow(String table, String key1, String v1, String key2, String v2) {
        ContentValues cv = new ContentValues();
        cv.put(key1, v1);
        cv.put(key2, v2);
        synchronized (lock) {
            // Holding the lock across the update and the possible insert keeps another locked call
            // from running between them.
            int row = updateRows(table, cv, key1, v1);
            if (row > 0) {
                LogUtils.info(logTag, "updateRow update table:" + table + " num:" + row + " " + key1 + ":" + v1 + " " + key2 + ":" + v2);
            } else {
                long rowId = insertRow(table, cv);
                LogUtils.info(logTag, "updateRow insert table:" + table + " rowId:" + rowId + " " + key1 + ":" + v1 + " " + key2 + ":" + v2);

            }
        }
    }

    /**
     * 聊天记录
     */
    public static void initRecordTable(boolean isLogged) {
        // ensureTable returns true only when it has just created the table, so the welcome row and
        // message are added once per user table, not on every start. isLogged picks which of the
        // two welcome texts is used.
        if (ensureTable("record", "(id INTEGER PRIMARY KEY AUTOINCREMENT,uid INTEGER," +
                "id_type INTEGER,tms INTEGER,num INTEGER," +
                "top INTEGER,name VARCHAR(10),pic_url TEXT,sex INTEGER,content TEXT," +
                "info TEXT)")) {
            insertWelcomeMessage(isLogged);
        }

    }

    /**
     * Appends the current user id to tableName, giving each user a separate table, and returns
     * createTable's result: true only for a table created now.
     */
    public static boolean ensureTable(String tableName, String tableCols) {
        return createTable(tableName + UserSession.getUserId(), tableCols);
    }

    /**
     * Applies cv to every row of the table, with no where clause, and returns the changed count;
     * clearRecordNums uses this to zero all counts.
     */
    protected static int updateTable(String table, ContentValues cv) {
        synchronized (lock) {
            SQLiteDatabase db = getDatabase();
            int row = db.update(table, cv, null, null);
            db.close();
            return row;
        }
    }

    // Returns a cursor on the first matching row, or null if there is none
    protected static Cursor findRow(String table, String key, String value) {
        // The cursor is returned already on its first row, and the caller is left to read it and
        // close it.
        synchronized (lock) {
            SQLiteDatabase db = getDatabase();
            Cursor cursor = db.query(table, null, key + "=?", new String[]{value}, null, null, null);
            if (cursor == null) {
                db.close();
                return null;
            }

            // An empty result is closed here, so a non-null return always has a row to read.
            if (!cursor.moveToFirst()) {
                if (!cursor.isClosed())
                    cursor.close();
                db.close();
                return null;
            }

            db.close();
            return cursor;
        }
    }

    /**
     * Lists the current user's conversations newest first by tms. Each entry gets a display time
     * from DateUtils and, where a profile row exists, its nickname and avatar in place of the
     * stored name and icon. Profile lookups reuse the open database while the outer cursor is
     * still being read, all under one hold of the lock. Returns an empty list, not null, when
     * there are no rows.
     */
    public static List<ConversationRecord> getRecordList() {
        List<ConversationRecord> list;
        String table = "record" + UserSession.getUserId();
        synchronized (lock) {
            list = new ArrayList<>();
            SQLiteDatabase db = getDatabase();
            Cursor cursor = db.query(table, null, null, null, null, null, "tms DESC");
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        ConversationRecord info = new ConversationRecord();
                        info.uid = cursor.getLong(cursor.getColumnIndex("uid"));
                        info.idType = cursor.getInt(cursor.getColumnIndex("id_type"));
                        info.tms = cursor.getLong(cursor.getColumnIndex("tms"));
                        info.num = cursor.getInt(cursor.getColumnIndex("num"));
                        info.top = cursor.getInt(cursor.getColumnIndex("top")) == 1;

                        info.name = cursor.getString(cursor.getColumnIndex("name"));
                        info.iconUrl = cursor.getString(cursor.getColumnIndex("pic_url"));
                        info.content = cursor.getString(cursor.getColumnIndex("content"));

                        info.info = cursor.getString(cursor.getColumnIndex("info"));
                        info.editTime = DateUtils.formatDateOrRelative(info.tms);

                        // 取用户表
                        UserInfo userInfo = queryProfile(db, info.uid);
                        if (userInfo != null) {
                            info.name = userInfo.nickname;
                            info.iconUrl = userInfo.avatarUrl;
                        }
                        list.add(info);
                    } while (cursor.moveToNext());
                }

                if (!cursor.isClosed())
                    cursor.close();
            }
            db.close();
        }
        return list;
    }

    /**
     * Sets num to 0 on the current user's record row for uid and leaves other rows alone;
     * clearRecordNums does this for every row.
     */
    public static void resetRecordNum(long uid) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("num", 0);
        updateRows("record" + UserSession.getUserId(), contentValues, "uid", Long.toString(uid));
    }

    /**
     * Stores praise as 1 or 0 on an existing program row; getProgram and the list readers treat
     * only 1 as praised. No row is inserted for an unknown id.
     */
    public static void setProgramPraise(long programId, boolean isPraised) {

        ContentValues cv = new ContentValues();
        cv.put("praise", isPraised ? 1 : 0);
        synchronized (lock) {
            SQLiteDatabase db = getDatabase();
            int row = db.update("program", cv, "qid=?", new String[]{Long.toString(programId)});
            if (row > 0) {
                LogUtils.info(logTag, "updateProgramPraise:" + programId);
            }
            db.close();
        }

    }


    /**
     * Works as an upsert: it updates every row matching key=v and inserts only when none matched.
     * The insert uses cv as given, so the key column is stored only if cv carries it. The update
     * and the insert run under one hold of the lock.
     */
    public static void updateOrInsert(String table, ContentValues cv, String key, String v) {
        synchronized (lock) {
            int row = updateRows(table, cv, key, v);
            String msg;
            if (row > 0) {
                msg = "updateRow update table:" + table + " num:" + row + " " + key + ":" + v;

            } else {
                // insertRow returns -1 when the insert fails, and that value then appears as the
                // logged rowId.
                long rowId = insertRow(table, cv);
                msg = "updateRow insert table:" + table + " rowId:" + rowId + " " + key + ":" + v;
            }
            LogUtils.info(logTag, msg);
        }
    }

    /**
     * Adds a pinned welcome conversation from uid 10000 to the current user's record table. It
     * also saves the same text as a chat message through MsgDao, both stamped with the server time
     * from AppNavigator. It inserts without checking for an existing row, and its callers run it
     * right after the table is created or cleared.
     */
    private static void insertWelcomeMessage(boolean isLogged) {
        String table = "record" + UserSession.getUserId();
        // 欢迎记录
        long tms = AppNavigator.getServerTime();
        String welComeMsg = isLogged ? "欢迎使用Sample，建议您先完善个人资料，给彼此一个好的印象吧！在使用过程中遇到问题请咨询我们！" :
                "欢迎回到Sample，在使用过程中遇到问题请咨询我们！";
        synchronized (lock) {
            SQLiteDatabase db = getDatabase();
            ContentValues cv = new ContentValues();
            cv.put("uid", 10000L);
            cv.put("id_type", 1);
            cv.put("tms", tms);
            // num starts at 1, so getTotalRecordNum counts this row until its num is reset.
            cv.put("num", 1);
            cv.put("top", true);

            cv.put("name", "Sample团队");
            cv.put("pic_url", "");
            cv.put("content", welComeMsg);
            cv.put("info", "");
            db.insert(table, null, cv);
            db.close();
        }
        // The chat message is saved after the lock is released, once the record row is written.
        ChatMessage message = new ChatMessage(10000L, 1, 0L, tms, 1, 1, false,
                welComeMsg, "", "", 0, "", "");
        MsgDao.saveChatMsg(message);
    }

    /**
     * Creates tableName with the given column list unless sqlite_master already names it,
     * returning true only when it ran CREATE. The column list is appended right after the name, so
     * it must start with its opening parenthesis, as in createBlacklistTable.
     */
    private static boolean createTable(String tableName, String tableCols) {
        synchronized (lock) {
            boolean newCreate = true;
            SQLiteDatabase db = getDatabase();
            Cursor cursor = db.rawQuery("select count(*) as c from sqlite_master where type ='table' and name =?", new String[]{tableName});
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    newCreate = false;
                }
            }
            if (!cursor.isClosed())
                cursor.close();
            if (newCreate) {
                // IF NOT EXISTS makes the statement a no-op if the table exists after all.
                db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + tableCols);
                LogUtils.info(logTag, "creatTable:" + tableName);
            }
            db.close();
            return newCreate;
        }
    }

    /**
     * Sums num over the current user's conversation rows, counting only positive values; for rows
     * holding 3, 0, -1 and 2 the result is 5. Returns 0 when the table is empty.
     */
    public static int getTotalRecordNum() {
        int num = 0;

        String table = "record" + UserSession.getUserId();
        synchronized (lock) {
            SQLiteDatabase db = getDatabase();
            Cursor cursor = db.query(table, null, null, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        int count = cursor.getInt(cursor.getColumnIndex("num"));
                        if (count > 0) {
                            num += count;
                        }
                    } while (cursor.moveToNext());
                }

                if (!cursor.isClosed())
                    cursor.close();
            }
            db.close();
        }

        return num;
    }

    /**
     * Removes the current user's conversation rows for uid and logs how many went; an unknown uid
     * deletes nothing.
     */
    public static void deleteRecord(long uid) {
        String table = "record" + UserSession.getUserId();
        int num = deleteRows(table, "uid", Long.toString(uid));
        LogUtils.info(logTag, "deleteRecord " + table + " num:" + num + " UID:" + uid);
    }

    /**
     * Sets num to 0 on every row of the current user's record table through updateTable, which
     * uses no where clause.
     */
    public static void clearRecordNums() {
        ContentValues cv = new ContentValues();
        cv.put("num", 0);
        updateTable("record" + UserSession.getUserId(), cv);
    }

    /**
     * Deletes the current user's blacklist rows for uid and returns true when at least one row was
     * removed.
     */
    public static boolean removeFromBlacklist(long uid) {
        String table = "balck" + UserSession.getUserId();
        int num = deleteRows(table, "uid", Long.toString(uid));
        LogUtils.info(logTag, "delete " + table + " num:" + num + " UID:" + uid);
        return num > 0;
    }

    /**
     * Loads the profile row for uid, or returns null when there is none. The flat columns are read
     * first, then parseDetail reads the JSON that saveProfile stored in info. A parse failure is
     * printed, and the detail is still returned with the column values.
     */
    public static ProfileDetail getProfile(long uid) {
        ProfileDetail userDetail = null;
        Cursor cursor = findRow("profile", "uid", Long.toString(uid));
        if (cursor != null) {
            userDetail = new ProfileDetail();
            userDetail.uid = cursor.getLong(cursor.getColumnIndex("uid"));
            userDetail.nickname = cursor.getString(cursor.getColumnIndex("name"));
            userDetail.gender = cursor.getInt(cursor.getColumnIndex("sex"));
            userDetail.birthday = cursor.getString(cursor.getColumnIndex("birthday"));
            userDetail.avatarUrl = cursor.getString(cursor.getColumnIndex("pic_url"));
            userDetail.tradeId = cursor.getInt(cursor.getColumnIndex("trade"));
            userDetail.job = cursor.getString(cursor.getColumnIndex("job"));
            userDetail.city = cursor.getString(cursor.getColumnIndex("city"));

            userDetail.tags = cursor.getString(cursor.getColumnIndex("tags"));
            userDetail.hobbies = cursor.getString(cursor.getColumnIndex("hobbies"));
            userDetail.memType = cursor.getInt(cursor.getColumnIndex("vip_type"));
            userDetail.memLevel = cursor.getInt(cursor.getColumnIndex("vip_level"));
            userDetail.memExpire = cursor.getLong(cursor.getColumnIndex("vip_time"));
            userDetail.tms = cursor.getLong(cursor.getColumnIndex("tms"));

            // The JSON is copied out before the cursor is closed, since a closed cursor can no
            // longer be read.
            String json = cursor.getString(cursor.getColumnIndex("info"));
            if (!cursor.isClosed())
                cursor.close();
            try {
                JSONObject jsonObject = new JSONObject(json);
                userDetail.parseDetail(true, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return userDetail;
    }

    /**
     * Wipes the current user's conversation table, restarting its ids, and then adds the welcome
     * row back with the text for isLogged false.
     */
    public static void resetRecords() {
        clearTable("record" + UserSession.getUserId());
        insertWelcomeMessage(false);
    }

    /**
     * Returns the sys row for uid as a SysInfo, or null when there is none.
     */
    public static SysInfo getSystemAccount(long uid) {
        SysInfo work_good = null;
        Cursor cursor = ChatDatabase.findRow("sys", "uid", Long.toString(uid));
        if (cursor != null) {
            work_good = new SysInfo();
            work_good.uid = cursor.getLong(cursor.getColumnIndex("uid"));
            work_good.name = cursor.getString(cursor.getColumnIndex("name"));
            work_good.iconUrl = cursor.getString(cursor.getColumnIndex("pic_url"));
            work_good.tms = cursor.getLong(cursor.getColumnIndex("tms"));
            if (!cursor.isClosed())
                cursor.close();
        }
        return work_good;
    }

    /**
     * Creates the current user's record_contact table if missing; its both column holds the flag
     * set by setContactBoth.
     */
    public static void createContactTable() {
        ensureTable("record_contact", "(id INTEGER PRIMARY KEY AUTOINCREMENT,uid INTEGER," +
                "tms INTEGER,both INTEGER,info TEXT)");
    }

    /**
     * Loads the program row for qid, or null if there is none. extraJson is set before
     * loadFromExtra is called, in the same order as in the list readers.
     */
    public static ProgramInfo getProgram(long qid) {
        ProgramInfo programInfo = null;

        Cursor cursor = findRow("program", "qid", Long.toString(qid));
        if (cursor != null) {
            programInfo = new ProgramInfo();
            programInfo.userId = cursor.getLong(cursor.getColumnIndex("uid"));
            programInfo.programName = cursor.getString(cursor.getColumnIndex("name"));
            programInfo.headUrl = cursor.getString(cursor.getColumnIndex("head_url"));
            programInfo.programId = cursor.getLong(cursor.getColumnIndex("qid"));
            programInfo.url = cursor.getString(cursor.getColumnIndex("url"));
            programInfo.code = cursor.getString(cursor.getColumnIndex("code"));
            programInfo.title = cursor.getString(cursor.getColumnIndex("title"));
            programInfo.picUrl = cursor.getString(cursor.getColumnIndex("pic_url"));
            programInfo.releaseTime = cursor.getLong(cursor.getColumnIndex("time"));
            programInfo.duration = cursor.getInt(cursor.getColumnIndex("duration"));
            programInfo.recordCount = cursor.getInt(cursor.getColumnIndex("record_time"));
            programInfo.isPraise = cursor.getInt(cursor.getColumnIndex("praise")) == 1;
            // complete reads as true only for 1, and a row inserted without that column reads as
            // false because getInt returns 0 for NULL.
            programInfo.isComplete = cursor.getInt(cursor.getColumnIndex("complete")) == 1;
            programInfo.extraJson = cursor.getString(cursor.getColumnIndex("info"));
            programInfo.loadFromExtra();
            if (!cursor.isClosed())
                cursor.close();

            LogUtils.info(logTag, "getProgramInfo:" + programInfo.toString());
        }
        return programInfo;
    }


    /**
     * 联系人
     */
    public static List<FollowerInfo> getContactList() {
        // Builds the contact list newest first by tms from the JSON in each row. Where a profile
        // row exists, it overlays name, gender, birthday, avatar and city from it. A row whose
        // JSON fails to parse is printed and skipped, so the list can be shorter than the table.
        List<FollowerInfo> list;
        String table = "record_contact" + UserSession.getUserId();
        synchronized (lock) {
            list = new ArrayList<>();
            SQLiteDatabase db = getDatabase();
            Cursor cursor = db.query(table, null, null, null, null, null, "tms DESC");
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        String json = cursor.getString(cursor.getColumnIndex("info"));
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            FollowerInfo contactInfo = new FollowerInfo();
                            contactInfo.parseJson(jsonObject);

                            // 取用户表
                            UserInfo userInfo = queryProfile(db, contactInfo.userId);
                            if (userInfo != null) {
                                contactInfo.name = userInfo.nickname;
                                contactInfo.gender = userInfo.gender;
                                contactInfo.birthday = userInfo.birthday;
                                contactInfo.avatarUrl = userInfo.avatarUrl;
                                contactInfo.city = userInfo.city;
                            }
                            // The both column overrides whatever the JSON parse set, and
                            // refreshDerived runs only after every overlay is in place.
                            contactInfo.both = cursor.getInt(cursor.getColumnIndex("both")) == 1;
                            contactInfo.refreshDerived();

                            list.add(contactInfo);
                            LogUtils.info(logTag, "get " + table + " list:" + json);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } while (cursor.moveToNext());
                }

                if (!cursor.isClosed())
                    cursor.close();
            }
            db.close();
        }

        return list;
    }


    /**
     * Empties the current user's contact table and restarts its ids through clearTable.
     */
    public static void clearContactRecords() {
        clearTable("record_contact" + UserSession.getUserId());
    }

    /**
     * Sets record_time to 0 for one program, which drops it from getRecordPrograms without
     * deleting the row.
     */
    public static void resetProgramRecordTime(long qid) {

        ContentValues cv = new ContentValues();
        cv.put("record_time", 0);
        synchronized (lock) {
            SQLiteDatabase db = getDatabase();
            db.update("program", cv, "qid=?", new String[]{Long.toString(qid)});
            db.close();
        }
    }

    /**
     * Creates the current user's balck table if missing; saveBlacklist, getBlacklist and
     * removeFromBlacklist use exactly the same name.
     */
    public static void createBlacklistTable() {
        ensureTable("balck", "(id INTEGER PRIMARY KEY AUTOINCREMENT,uid INTEGER,info TEXT)");
    }


    /**
     * Reads every blacklist row of the current user, in no set order, into BlackUser objects built
     * from the stored JSON. Rows that fail to parse are printed and skipped.
     */
    public static List<BlackUser> getBlacklist() {
        List<BlackUser> list;

        String table = "balck" + UserSession.getUserId();
        synchronized (lock) {
            list = new ArrayList<>();
            SQLiteDatabase db = getDatabase();
            Cursor cursor = db.query(table, null, null, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        String json = cursor.getString(cursor.getColumnIndex("info"));
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            BlackUser blackUser = new BlackUser();
                            blackUser.readFromJson(jsonObject);
                            list.add(blackUser);

                            LogUtils.info(logTag, "get " + table + " list:" + json);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } while (cursor.moveToNext());
                }

                if (!cursor.isClosed())
                    cursor.close();
            }
            db.close();
        }

        return list;

    }

    /**
     * 系统账号
     */
    public static List<SysInfo> getSystemAccounts() {
        // Seeds any missing built-in accounts first, then returns every sys row. Both steps share
        // one open database under the lock, and initSystemAccounts leaves it open for the read
        // that follows.
        List<SysInfo> list;
        synchronized (lock) {
            list = new ArrayList<>();
            SQLiteDatabase db = getDatabase();
            initSystemAccounts(db);
            Cursor cursor = db.query("sys", null, null, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    list = new ArrayList<>();
                    do {
                        SysInfo systemInfo = new SysInfo();
                        systemInfo.uid = cursor.getLong(cursor.getColumnIndex("uid"));
                        systemInfo.name = cursor.getString(cursor.getColumnIndex("name"));
                        systemInfo.iconUrl = cursor.getString(cursor.getColumnIndex("pic_url"));
                        systemInfo.tms = cursor.getLong(cursor.getColumnIndex("tms"));

                        list.add(systemInfo);

                    } while (cursor.moveToNext());
                }

                if (!cursor.isClosed())
                    cursor.close();
            }
            db.close();
        }

        return list;
    }



    /**
     * Returns up to 200 programs whose record_time is above 0, newest tms first. SQLite applies
     * the filter and the limit, so a table with no matches gives an empty list.
     */
    public static List<ProgramInfo> getRecordPrograms() {
        List<ProgramInfo> list;
        synchronized (lock) {
            list = new ArrayList<>();
            SQLiteDatabase db = getDatabase();
            Cursor cursor = db.query("program", null, "record_time>0", null,
                    null, null, "tms DESC", "200");
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        ProgramInfo programInfo = new ProgramInfo();
                        programInfo.recordCount = cursor.getInt(cursor.getColumnIndex("record_time"));
                        programInfo.userId = cursor.getLong(cursor.getColumnIndex("uid"));
                        programInfo.programName = cursor.getString(cursor.getColumnIndex("name"));
                        programInfo.headUrl = cursor.getString(cursor.getColumnIndex("head_url"));
                        programInfo.programId = cursor.getLong(cursor.getColumnIndex("qid"));
                        programInfo.url = cursor.getString(cursor.getColumnIndex("url"));
                        programInfo.code = cursor.getString(cursor.getColumnIndex("code"));
                        programInfo.title = cursor.getString(cursor.getColumnIndex("title"));
                        programInfo.picUrl = cursor.getString(cursor.getColumnIndex("pic_url"));
                        programInfo.releaseTime = cursor.getLong(cursor.getColumnIndex("time"));
                        programInfo.duration = cursor.getInt(cursor.getColumnIndex("duration"));
                        programInfo.isPraise = cursor.getInt(cursor.getColumnIndex("praise")) == 1;
                        programInfo.isComplete = cursor.getInt(cursor.getColumnIndex("complete")) == 1;
                        programInfo.extraJson = cursor.getString(cursor.getColumnIndex("info"));
                        programInfo.loadFromExtra();
                        list.add(programInfo);

                        LogUtils.info(logTag, "getProgramList " + list.size() + ":" + programInfo.toString());
                    } while (cursor.moveToNext());
                }

                if (!cursor.isClosed())
                    cursor.close();
            }
            db.close();
        }

        return list;
    }


    /**
     * Returns the program with the highest tms, or null when the table is empty. The limit of 1
     * means the loop body runs at most once.
     */
    public static ProgramInfo getLatestProgram() {
        ProgramInfo programInfo = null;
        synchronized (lock) {
            SQLiteDatabase db = getDatabase();
            Cursor cursor = db.query("program", null, null, null, null, null, "tms DESC", "1");
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        programInfo = new ProgramInfo();
                        programInfo.recordCount = cursor.getInt(cursor.getColumnIndex("record_time"));
                        programInfo.userId = cursor.getLong(cursor.getColumnIndex("uid"));
                        programInfo.programName = cursor.getString(cursor.getColumnIndex("name"));
                        programInfo.headUrl = cursor.getString(cursor.getColumnIndex("head_url"));
                        programInfo.programId = cursor.getLong(cursor.getColumnIndex("qid"));
                        programInfo.url = cursor.getString(cursor.getColumnIndex("url"));
                        programInfo.code = cursor.getString(cursor.getColumnIndex("code"));
                        programInfo.title = cursor.getString(cursor.getColumnIndex("title"));
                        programInfo.picUrl = cursor.getString(cursor.getColumnIndex("pic_url"));
                        programInfo.releaseTime = cursor.getLong(cursor.getColumnIndex("time"));
                        programInfo.duration = cursor.getInt(cursor.getColumnIndex("duration"));
                        programInfo.isPraise = cursor.getInt(cursor.getColumnIndex("praise")) == 1;
                        programInfo.isComplete = cursor.getInt(cursor.getColumnIndex("complete")) == 1;
                        programInfo.extraJson = cursor.getString(cursor.getColumnIndex("info"));
                        programInfo.loadFromExtra();
                        LogUtils.info(logTag, "getProgramLast:" + programInfo.toString());
                    } while (cursor.moveToNext());
                }

                if (!cursor.isClosed())
                    cursor.close();
            }
            db.close();
        }

        return programInfo;
    }

    /**
     * Sets record_time to 0 on every program row, which empties getRecordPrograms but keeps the
     * programs themselves. A log line with the changed count is written only when at least one row
     * changed.
     */
    public static void clearProgramRecords() {
        ContentValues cv = new ContentValues();
        cv.put("record_time", 0);

        synchronized (lock) {
            SQLiteDatabase db = getDatabase();
            int row = db.update("program", cv, null, null);
            if (row > 0) {
                LogUtils.info(logTag, "cleanProgramRecord:" + row);
            }
            db.close();
        }
    }
}
