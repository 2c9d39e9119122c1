/*
 * Static helpers that store and read one signed-in user's message records in a local SQLite
 * database. Every table name is a base name plus the current UserSession.getUserId(), so each
 * user's rows sit in their own tables. Each save method is an upsert: it updates rows matching a
 * key column and inserts only when no row changed. List readers rebuild model objects column by
 * column and add a formatted time string. Methods that touch the database directly hold
 * ChatDatabase.lock around the whole get, query or update, and close sequence; the rest delegate
 * to ChatDatabase helpers.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** 聊天会话dao */
public class MsgDao {
	/**
	 * Log tag passed to every LogUtils.info call in this class.
	 */
	private static final String TAG = "aag";
	
	/** 获取会话消息列表 */
	public static List<ChatMessage> getChatMsgs(long uid, long tms, int limit) {
		// Returns one conversation's messages for the current user's chat table, oldest first, so
		// a page of history can be shown in reading order.
		String table = "msg_chat" + UserSession.getUserId();
		synchronized (ChatDatabase.lock) {
			List<ChatMessage> result = new ArrayList<ChatMessage>();
			SQLiteDatabase db = ChatDatabase.getDatabase();
			// The filter is built from the two long values. A positive tms adds an exclusive upper
			// bound for paging back through history: uid=7, tms=1000, limit=20 gives "uid=7 and
			// tms<1000" and the 20 newest rows before 1000. A limit of 0 or below falls back to
			// 500 rows.
			Cursor cursor = db.query(table, null, "uid=" + uid + (tms > 0 ? " and tms<" + tms : ""), null, null, null, "tms DESC", limit > 0 ? Integer.toString(limit) : "500");
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						ChatMessage msg = new ChatMessage();
						msg.uid = cursor.getLong(cursor.getColumnIndex("uid"));
						msg.idType = cursor.getInt(cursor.getColumnIndex("id_type"));
						msg.cid = cursor.getLong(cursor.getColumnIndex("cid"));
						msg.sid = cursor.getLong(cursor.getColumnIndex("sid"));
						msg.tms = cursor.getLong(cursor.getColumnIndex("tms"));
						msg.type = cursor.getInt(cursor.getColumnIndex("type"));
						msg.state = cursor.getInt(cursor.getColumnIndex("state"));
						// from_me is stored as an integer, and only the value 1 maps to true;
						// saveChatMsg writes the boolean that this reads back.
						msg.fromMe =  (cursor.getInt(cursor.getColumnIndex("from_me"))==1) ? true : false;
						msg.content = cursor.getString(cursor.getColumnIndex("content"));
						msg.picUrl = cursor.getString(cursor.getColumnIndex("pic_url"));
						msg.webUrl = cursor.getString(cursor.getColumnIndex("web_url"));
						msg.voiceTime = cursor.getInt(cursor.getColumnIndex("voice_time"));
						msg.prompt = cursor.getString(cursor.getColumnIndex("prompt"));
						msg.info = cursor.getString(cursor.getColumnIndex("info"));
						// Chat rows get a date-with-time string, while the other lists below use
						// formatDateOrRelative.
						msg.formattedTime = DateUtils.formatDateWithTime(msg.tms);
						
						// Rows arrive newest first, and inserting each at index 0 reverses them.
						// Rows with tms 300, 200, 100 end up as [100, 200, 300], so the newest of
						// the selected page is last.
						result.add(0, msg);
					} while (cursor.moveToNext());
				}
				// The cursor is closed before the database so that neither stays open after the
				// lock is released.
				if (!cursor.isClosed()) {
					cursor.close();
				}
			}
			// The database obtained inside the lock is closed before returning, the same as in
			// every other direct-access method here.
			db.close();
			return result;
		}
	}

	/** 创建所有表 */
	public static void createTables() {
		// Maps each base table name to its column list; the names here carry no user-id suffix,
		// while all reads and writes use base name plus user id. HashMap iteration order is
		// unspecified, so the ensureTable calls run in no fixed order.
		Map<String, String> map = new HashMap<String, String>();
		// The id column is an autoincrement row id that no method here reads; cid and sid are the
		// lookup keys used by the update, delete and upsert methods.
		map.put("msg_chat", "(id INTEGER PRIMARY KEY AUTOINCREMENT,uid INTEGER,id_type INTEGER,sid INTEGER, "
				                     + "cid INTEGER, tms INTEGER,type INTEGER,state INTEGER,from_me INTEGER,content TEXT,"
				                     + "pic_url TEXT,web_url TEXT,voice_time INTEGER,prompt TEXT,"
				                     + "info TEXT" + ")");
		
		map.put("msg_hi", "(id INTEGER PRIMARY KEY AUTOINCREMENT,uid INTEGER,tms INTEGER,name VARCHAR(10),sex INTEGER,"
				                   + "pic_url TEXT,content TEXT,"
				                   + "info TEXT" + ")");
		
		map.put("wallet", "(id INTEGER PRIMARY KEY AUTOINCREMENT,sid INTEGER,tms INTEGER,"
				                       + "pic_url TEXT,content TEXT,"
                                       + "type INTEGER,"
                                       + "info TEXT" + ")");		

		map.put("radio", "(id INTEGER PRIMARY KEY AUTOINCREMENT,sid INTEGER,tms INTEGER,"
                                      + "pic_url TEXT,content TEXT,"
                                      + "type INTEGER,"
                                      + "info TEXT" + ")");
		
		// msg_vip keeps BlackcardMsg.value in its web_url column.
		map.put("msg_vip", "(id INTEGER PRIMARY KEY AUTOINCREMENT,sid INTEGER,tms INTEGER,"
                                       + "type INTEGER,pic_url TEXT,content TEXT,tail VARCHAR(10),"
                                       + "web_url TEXT,"
                                       + "info TEXT" + ")");
		
		// msg_dh_fan keeps BlackcardMsg.value in jump_value instead of web_url.
		map.put("msg_dh_fan", "(id INTEGER PRIMARY KEY AUTOINCREMENT,sid INTEGER,tms INTEGER,"
                                       + "type INTEGER,jump_value TEXT,pic_url TEXT,content TEXT,tail VARCHAR(10),"
                                       + "info TEXT" + ")");

		map.put("msg_blackcard", "(id INTEGER PRIMARY KEY AUTOINCREMENT,sid INTEGER,tms INTEGER,"
				                          + "type INTEGER,pic_url TEXT,content TEXT,tail VARCHAR(10),"
				                          + "info TEXT" + ")");
		
		// msg_football has a uid column and no info column, so saveFootballMsg and getFootballMsgs
		// skip info.
		map.put("msg_football", "(id INTEGER PRIMARY KEY AUTOINCREMENT,sid INTEGER,tms INTEGER,"
                                         + "type INTEGER,pic_url TEXT,content TEXT,tail VARCHAR(10),uid INTEGER"
                                         + ")");
		
		Set<String> set = map.keySet();
		for (String key : set) {
			// Each entry is handed to ChatDatabase.ensureTable as base name and column definition.
			ChatDatabase.ensureTable(key, map.get(key));
		}
	}
	
	/** 清空会话 */
	public static void cleanChatMsg(long uid) {
		// Deletes every message of one conversation (matching uid). deleteRows returns the count,
		// and the log line is written only when something was removed.
		String table = "msg_chat" + UserSession.getUserId();
		int num = ChatDatabase.deleteRows(table, "uid", Long.toString(uid));
		if (num > 0) {
			LogUtils.info(TAG, "cleanChatMsg uid:" + uid + " num:" + num);
		}
	}
	
	/** 删除会话消息 */
	public static void deleteChatMsg(long id, long cmId) {
		// sid takes precedence: cid is used only when id is 0 or negative, and when both are
		// non-positive nothing happens. For example, id=0 and cmId=42 deletes the rows with cid
		// 42.
		if (id > 0) {
			String table = "msg_chat" + UserSession.getUserId();
			int num = ChatDatabase.deleteRows(table, "sid", Long.toString(id));
			if (num > 0) {
				LogUtils.info(TAG, "deleteChatMsg sid:" + id);
			}
		} else if (cmId > 0) {
			String table = "msg_chat" + UserSession.getUserId();
			int num = ChatDatabase.deleteRows(table, "cid", Long.toString(cmId));
			if (num > 0) {
				LogUtils.info(TAG, "deleteChatMsg cmId:" + cmId);
			}
		}
	}
	
	/** 更新会话消息状态 */
	public static void updateChatMsgState(final long cmId, long id, int state, final String prompt) {
		// cid is the only key this update uses, so a non-positive value returns at once.
		if (cmId <= 0) {
			return;
		}
		String table = "msg_chat" + UserSession.getUserId();
		ContentValues values = new ContentValues();
		// sid is overwritten only when a positive id is given, so id 0 keeps the stored sid. Once
		// set, a later saveChatMsg with that sid finds and updates this same row.
		if (id > 0) {
			values.put("sid", id);
		}
		values.put("state", state);
		// prompt is written even when null, which stores NULL and clears any earlier prompt.
		values.put("prompt", prompt);
		synchronized (ChatDatabase.lock) {
			SQLiteDatabase db = ChatDatabase.getDatabase();
			int rows = db.update(table, values, "cid=?", new String[] {Long.toString(cmId)});
			if (rows > 0) {
				LogUtils.info(TAG, "updateChatMsgState cmId:" + cmId + " msgId:" + id + " state:" + state);
			}
			db.close();
		}
	}
	
	/** 更新会话消息图片 */
	public static void updateChatMsgPic(final long cmId, final String picUrl) {
		// Same cid rule as updateChatMsgState; only pic_url changes.
		if (cmId <= 0) {
			return;
		}
		String table = "msg_chat" + UserSession.getUserId();
		ContentValues values = new ContentValues();
		values.put("pic_url", picUrl);
		synchronized (ChatDatabase.lock) {
			SQLiteDatabase db = ChatDatabase.getDatabase();
			int rows = db.update(table, values, "cid=?", new String[] {Long.toString(cmId)});
			if (rows > 0) {
				LogUtils.info(TAG, "updateChatMsgPic cmId:" + cmId + " picUrl:" + picUrl);
			}
			db.close();
		}
	}
	
	/** 保存会话消息 */
	public static void saveChatMsg(ChatMessage msg) {
		// At least one of cid or sid must be positive, because the upsert below needs one of them
		// as its key.
		if (msg.cid <= 0 && msg.sid <= 0) {
			return;
		}
		String table = "msg_chat" + UserSession.getUserId();
		ContentValues values = new ContentValues();
		values.put("uid", msg.uid);
		values.put("id_type", msg.idType);
		values.put("cid", msg.cid);
		values.put("sid", msg.sid);
		values.put("tms", msg.tms);
		values.put("type", msg.type);
		values.put("state", msg.state);
		// Stored as a boolean value; getChatMsgs reads the column as an int and treats 1 as true.
		values.put("from_me", msg.fromMe);
		values.put("content", msg.content);
		values.put("pic_url", msg.picUrl);
		values.put("web_url", msg.webUrl);
		values.put("voice_time", msg.voiceTime);
		values.put("prompt", msg.prompt);
		values.put("info", msg.info);
		synchronized (ChatDatabase.lock) {
			SQLiteDatabase db = ChatDatabase.getDatabase();
			String whereClause;
			String[] whereArgs;
			// sid is the key when positive, otherwise cid. For example, sid=0 and cid=55 updates
			// where cid=55; if that changes 0 rows, a new row is inserted.
			if (msg.sid > 0) {
				whereClause = "sid=?";
				whereArgs = new String[]{Long.toString(msg.sid)};
			} else {
				whereClause = "cid=?";
				whereArgs = new String[]{Long.toString(msg.cid)};
			}
			// Update and insert run under the same lock, so another caller that also takes
			// ChatDatabase.lock cannot insert the same key between the two steps.
			int rows = db.update(table, values, whereClause, whereArgs);
			if (rows > 0) {
				LogUtils.info(TAG, "saveChatMsg update:" + msg.toString());
			} else {
				db.insert(table, null, values);
				LogUtils.info(TAG, "saveChatMsg insert:" + msg.toString());
			}
			db.close();
		}
	}
	
	/** 保存黑卡消息 */
	public static void saveBlackcardMsg(BlackcardMsg info) {
		// Upsert keyed by sid alone; sid is not checked here, so a sid of 0 updates every existing
		// row whose sid is 0.
		final String table = "msg_blackcard" + UserSession.getUserId();
		ContentValues values = new ContentValues();
		values.put("sid", info.sid);
		values.put("tms", info.timestamp);
		values.put("type", info.type);
		values.put("pic_url", info.iconUrl);
		values.put("content", info.content);
		values.put("tail", info.tail);
		values.put("info", info.info);
		synchronized (ChatDatabase.lock) {
			SQLiteDatabase db = ChatDatabase.getDatabase();
			int rows = db.update(table, values, "sid=?", new String[] {Long.toString(info.sid)});
			if (rows > 0) {
				LogUtils.info(TAG, "saveBlackcardMsg update:" + info.toString());
			} else {
				db.insert(table, null, values);
				LogUtils.info(TAG, "saveBlackcardMsg insert:" + info.toString());
			}
			db.close();
		}
	}
	
	/** 保存中心消息 */
	public static void saveCenterMsg(BlackcardMsg info) {
		// Same sid-keyed upsert into msg_vip; value goes into web_url and getCenterMsgs reads it
		// back from there.
		final String table = "msg_vip" + UserSession.getUserId();
		ContentValues values = new ContentValues();
		values.put("sid", info.sid);
		values.put("tms", info.timestamp);
		values.put("type", info.type);
		values.put("pic_url", info.iconUrl);
		values.put("content", info.content);
		values.put("tail", info.tail);
		values.put("web_url", info.value);
		values.put("info", info.info);
		
		synchronized (ChatDatabase.lock) {
			SQLiteDatabase db = ChatDatabase.getDatabase();
			int rows = db.update(table, values, "sid=?", new String[] {Long.toString(info.sid)});
			if (rows > 0) {
				LogUtils.info(TAG, "saveCenterMsg update:" + info.toString());
			} else {
				db.insert(table, null, values);
				LogUtils.info(TAG, "saveCenterMsg insert:" + info.toString());
			}
			db.close();
		}
	}
	
	/** 保存DHFan消息 */
	public static void saveDhFanMsg(BlackcardMsg info) {
		// Same sid-keyed upsert into msg_dh_fan, with value stored in jump_value.
		final String table = "msg_dh_fan" + UserSession.getUserId();
		ContentValues values = new ContentValues();
		values.put("sid", info.sid);
		values.put("tms", info.timestamp);
		values.put("type", info.type);
		values.put("jump_value", info.value);
		values.put("pic_url", info.iconUrl);
		values.put("content", info.content);
		values.put("tail", info.tail);
		values.put("info", info.info);
		
		synchronized (ChatDatabase.lock) {
			SQLiteDatabase db = ChatDatabase.getDatabase();
			int rows = db.update(table, values, "sid=?", new String[] {Long.toString(info.sid)});
			if (rows > 0) {
				LogUtils.info(TAG, "saveDHFanMsg update:" + info.toString());
			} else {
				db.insert(table, null, values);
				LogUtils.info(TAG, "saveDHFanMsg insert:" + info.toString());
			}
			db.close();
		}
	}

	/** 保存足球消息 */
	public static void saveFootballMsg(BlackcardMsg info) {
		// Same sid-keyed upsert into msg_football; it writes uid and no info, matching that
		// table's columns.
		final String table = "msg_football" + UserSession.getUserId();
		ContentValues values = new ContentValues();
		values.put("sid", info.sid);
		values.put("tms", info.timestamp);
		values.put("type", info.type);
		values.put("pic_url", info.iconUrl);
		values.put("content", info.content);
		values.put("tail", info.tail);
		values.put("uid", info.uid);
		
		synchronized (ChatDatabase.lock) {
			SQLiteDatabase db = ChatDatabase.getDatabase();
			int rows = db.update(table, values, "sid=?", new String[] {Long.toString(info.sid)});
			if (rows > 0) {
				LogUtils.info(TAG, "saveFootballMsg update:" + info.toString());
			} else {
				db.insert(table, null, values);
				LogUtils.info(TAG, "saveFootballMsg insert:" + info.toString());
			}
			db.close();
		}
	}
	
	/** 保存打招呼 */
	public static void saveHiMsg(HiMsg info) {
		// Keyed by uid, so each sender keeps one row: a newer greeting from the same uid replaces
		// the name, content, tms and info of the old one.
		final String table = "msg_hi" + UserSession.getUserId();
		ContentValues values = new ContentValues();
		values.put("uid", info.uid);
		values.put("name", info.name);
		values.put("sex", info.sex);
		values.put("pic_url", info.head);
		values.put("content", info.content);
		values.put("tms", info.timestamp);
		values.put("info", info.info);
		
		synchronized (ChatDatabase.lock) {
			SQLiteDatabase db = ChatDatabase.getDatabase();
			int rows = db.update(table, values, "uid=?", new String[] {Long.toString(info.uid)});
			if (rows > 0) {
				LogUtils.info(TAG, "saveHiMsg update:" + info.toString());
			} else {
				db.insert(table, null, values);
				LogUtils.info(TAG, "saveHiMsg insert:" + info.toString());
			}
			db.close();
		}
	}
	
	/** 保存电台通知 */
	public static void saveRadioMsg(WalletMsg info) {
		// Sid-keyed upsert into the radio table; it writes no type value, and getRadioMsgs reads
		// none.
		final String table = "radio" + UserSession.getUserId();
		ContentValues values = new ContentValues();
		values.put("sid", info.sid);
		values.put("tms", info.timestamp);
		values.put("pic_url", info.iconUrl);
		values.put("content", info.content);
		values.put("info", info.info);
		
		synchronized (ChatDatabase.lock) {
			SQLiteDatabase db = ChatDatabase.getDatabase();
			int rows = db.update(table, values, "sid=?", new String[] {Long.toString(info.sid)});
			if (rows > 0) {
				LogUtils.info(TAG, "saveRadioMsg update:" + info.toString());
			} else {
				db.insert(table, null, values);
				LogUtils.info(TAG, "saveRadioMsg insert:" + info.toString());
			}
			db.close();
		}
	}
	
	/** 保存钱包通知 */
	public static void saveWalletMsg(WalletMsg info) {
		// Sid-keyed upsert into wallet; unlike the radio save, it also writes type.
		final String table = "wallet" + UserSession.getUserId();
		ContentValues values = new ContentValues();
		values.put("sid", info.sid);
		values.put("tms", info.timestamp);
		values.put("pic_url", info.iconUrl);
		values.put("content", info.content);
		values.put("type", info.type);
		values.put("info", info.info);
		
		synchronized (ChatDatabase.lock) {
			SQLiteDatabase db = ChatDatabase.getDatabase();
			int rows = db.update(table, values, "sid=?", new String[] {Long.toString(info.sid)});
			if (rows > 0) {
				LogUtils.info(TAG, "saveWalletMsg update:" + info.toString());
			} else {
				db.insert(table, null, values);
				LogUtils.info(TAG, "saveWalletMsg insert:" + info.toString());
			}
			db.close();
		}
	}

	/** 获取会话消息状态 */
	public static int getChatMsgState(long cmId) {
		// Returns -2 both for a non-positive cmId and when findRow yields null; otherwise it
		// returns the state column of the cursor as findRow hands it back.
		if (cmId <= 0) {
			return -2;
		}
		String table = "msg_chat" + UserSession.getUserId();
		Cursor cursor = ChatDatabase.findRow(table, "cid", Long.toString(cmId));
		if (cursor != null) {
			int state = cursor.getInt(cursor.getColumnIndex("state"));
			if (!cursor.isClosed()) {
				cursor.close();
			}
			return state;
		}
		return -2;
	}
	
	/** 创建额外表 */
	public static void createExtraTables() {
		// Ensures only msg_blackcard and msg_football, with definitions identical to those in
		// createTables, so those two tables can be ensured on their own.
		Map<String, String> map = new HashMap<String, String>();
		map.put("msg_blackcard", "(id INTEGER PRIMARY KEY AUTOINCREMENT,sid INTEGER,tms INTEGER,"
				                          + "type INTEGER,pic_url TEXT,content TEXT,tail VARCHAR(10),"
				                          + "info TEXT" + ")");
		
		map.put("msg_football", "(id INTEGER PRIMARY KEY AUTOINCREMENT,sid INTEGER,tms INTEGER,"
                                         + "type INTEGER,pic_url TEXT,content TEXT,tail VARCHAR(10),uid INTEGER"
                                         + ")");
		
		Set<String> set = map.keySet();
		for (String key : set) {
			ChatDatabase.ensureTable(key, map.get(key));
		}
	}
	
	/** 清空所有会话消息 */
	public static void cleanChatMsg() {
		// Overload with no uid: clears the current user's whole chat table, covering all
		// conversations, and logs every time, whether or not rows existed.
		String table = "msg_chat" + UserSession.getUserId();
		ChatDatabase.clearTable(table);
		LogUtils.info(TAG, "cleanChatMsg all");
	}

	/** 获取打招呼 */
	public static HiMsg getHiMsg(long uid) {
		// Returns the first row for this uid, or null when none matches; uid is passed as a bound
		// argument.
		String table = "msg_hi" + UserSession.getUserId();
		synchronized (ChatDatabase.lock) {
			HiMsg msg = null;
			SQLiteDatabase db = ChatDatabase.getDatabase();
			Cursor cursor = db.query(table, null, "uid=?", new String[] {Long.toString(uid)}, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					msg = new HiMsg();
					msg.uid = cursor.getLong(cursor.getColumnIndex("uid"));
					msg.name = cursor.getString(cursor.getColumnIndex("name"));
					msg.sex = cursor.getInt(cursor.getColumnIndex("sex"));
					msg.head = cursor.getString(cursor.getColumnIndex("pic_url"));
					msg.content = cursor.getString(cursor.getColumnIndex("content"));
					msg.timestamp = cursor.getLong(cursor.getColumnIndex("tms"));
					msg.info = cursor.getString(cursor.getColumnIndex("info"));
					LogUtils.info(TAG, "getHiMsg:" + msg.toString());
				}
				if (!cursor.isClosed()) {
					cursor.close();
				}
			}
			db.close();
			return msg;
		}
	}
	
	/** 删除打招呼 */
	public static int deleteHiMsg(long uid) {
		// Returns the number of rows deleted, so 0 means there was no greeting from this uid.
		String table = "msg_hi" + UserSession.getUserId();
		int num = ChatDatabase.deleteRows(table, "uid", Long.toString(uid));
		if (num > 0) {
			LogUtils.info(TAG, "deleteHiMsg uid:" + uid);
		}
		return num;
	}
	
	/** 获取最后一条打招呼 */
	public static HiMsg getHiMsgLast() {
		// Sorts the whole table newest first with no limit and builds only the first row, so the
		// result is the latest greeting or null when the table is empty.
		String table = "msg_hi" + UserSession.getUserId();
		synchronized (ChatDatabase.lock) {
			HiMsg msg = null;
			SQLiteDatabase db = ChatDatabase.getDatabase();
			Cursor cursor = db.query(table, null, null, null, null, null, "tms DESC");
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					msg = new HiMsg();
					msg.uid = cursor.getLong(cursor.getColumnIndex("uid"));
					msg.name = cursor.getString(cursor.getColumnIndex("name"));
					msg.sex = cursor.getInt(cursor.getColumnIndex("sex"));
					msg.head = cursor.getString(cursor.getColumnIndex("pic_url"));
					msg.content = cursor.getString(cursor.getColumnIndex("content"));
					msg.timestamp = cursor.getLong(cursor.getColumnIndex("tms"));
					msg.info = cursor.getString(cursor.getColumnIndex("info"));
					LogUtils.info(TAG, "getHiMsgLast:" + msg.toString());
				}
				if (!cursor.isClosed()) {
					cursor.close();
				}
			}
			db.close();
			return msg;
		}
	}
	
	/** 获取打招呼列表 */
	public static List<HiMsg> getHiMsgs() {
		// Up to 200 greetings, newest first; rows are added at the end, so unlike getChatMsgs the
		// order is not reversed.
		String table = "msg_hi" + UserSession.getUserId();
		synchronized (ChatDatabase.lock) {
			List<HiMsg> result = new ArrayList<HiMsg>();
			SQLiteDatabase db = ChatDatabase.getDatabase();
			Cursor cursor = db.query(table, null, null, null, null, null, "tms DESC", "200");
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						HiMsg msg = new HiMsg();
						msg.uid = cursor.getLong(cursor.getColumnIndex("uid"));
						msg.name = cursor.getString(cursor.getColumnIndex("name"));
						msg.sex = cursor.getInt(cursor.getColumnIndex("sex"));
						msg.head = cursor.getString(cursor.getColumnIndex("pic_url"));
						msg.content = cursor.getString(cursor.getColumnIndex("content"));
						msg.timestamp = cursor.getLong(cursor.getColumnIndex("tms"));
						msg.info = cursor.getString(cursor.getColumnIndex("info"));
						msg.formattedTime = DateUtils.formatDateOrRelative(msg.timestamp);
						result.add(msg);
					} while (cursor.moveToNext());
				}
				if (!cursor.isClosed()) {
					cursor.close();
				}
			}
			db.close();
			return result;
		}
	}
	
	/** 清空打招呼列表 */
	public static void cleanHiMsg() {
		String table = "msg_hi" + UserSession.getUserId();
		// Removes every greeting of the current user through ChatDatabase.clearTable.
		ChatDatabase.clearTable(table);
		LogUtils.info(TAG, "cleanHiMsg all");
	}
	
	/** 获取钱包通知列表 */
	public static List<WalletMsg> getWalletMsgs() {
		// Up to 200 wallet notices, newest first, each with a relative-or-date time string.
		String table = "wallet" + UserSession.getUserId();
		synchronized (ChatDatabase.lock) {
			List<WalletMsg> result = new ArrayList<WalletMsg>();
			SQLiteDatabase db = ChatDatabase.getDatabase();
			Cursor cursor = db.query(table, null, null, null, null, null, "tms DESC", "200");
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						WalletMsg msg = new WalletMsg();
						msg.sid = cursor.getLong(cursor.getColumnIndex("sid"));
						msg.timestamp = cursor.getLong(cursor.getColumnIndex("tms"));
						msg.iconUrl = cursor.getString(cursor.getColumnIndex("pic_url"));
						msg.content = cursor.getString(cursor.getColumnIndex("content"));
						msg.type = cursor.getInt(cursor.getColumnIndex("type"));
						msg.info = cursor.getString(cursor.getColumnIndex("info"));
						msg.formattedTime = DateUtils.formatDateOrRelative(msg.timestamp);
						result.add(msg);
					} while (cursor.moveToNext());
				}
				if (!cursor.isClosed()) {
					cursor.close();
				}
			}
			db.close();
			return result;
		}
	}
	
	/** 清空钱包通知列表 */
	public static void cleanWalletMsg() {
		String table = "wallet" + UserSession.getUserId();
		// Clears the current user's wallet table through ChatDatabase.clearTable.
		ChatDatabase.clearTable(table);
		LogUtils.info(TAG, "cleanWalletMsg all");
	}
	
	/** 获取电台通知列表 */
	public static List<WalletMsg> getRadioMsgs() {
		// Same as getWalletMsgs but for the radio table; the type field is left unset.
		String table = "radio" + UserSession.getUserId();
		synchronized (ChatDatabase.lock) {
			List<WalletMsg> result = new ArrayList<WalletMsg>();
			SQLiteDatabase db = ChatDatabase.getDatabase();
			Cursor cursor = db.query(table, null, null, null, null, null, "tms DESC", "200");
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						WalletMsg msg = new WalletMsg();
						msg.sid = cursor.getLong(cursor.getColumnIndex("sid"));
						msg.timestamp = cursor.getLong(cursor.getColumnIndex("tms"));
						msg.iconUrl = cursor.getString(cursor.getColumnIndex("pic_url"));
						msg.content = cursor.getString(cursor.getColumnIndex("content"));
						msg.info = cursor.getString(cursor.getColumnIndex("info"));
						msg.formattedTime = DateUtils.formatDateOrRelative(msg.timestamp);
						result.add(msg);
					} while (cursor.moveToNext());
				}
				if (!cursor.isClosed()) {
					cursor.close();
				}
			}
			db.close();
			return result;
		}
	}
	
	/** 清空电台通知列表 */
	public static void cleanRadioMsg() {
		String table = "radio" + UserSession.getUserId();
		// Clears the current user's radio table through ChatDatabase.clearTable.
		ChatDatabase.clearTable(table);
		LogUtils.info(TAG, "cleanRadioMsg all");
	}
	
	/** 获取中心消息列表 */
	public static List<BlackcardMsg> getCenterMsgs() {
		// Picks the 200 newest rows, then add(0) reverses them into oldest-first order. With rows
		// whose tms runs from 1 to 250, the query takes 250 down to 51 and the list becomes 51
		// through 250 ascending. The formatted time goes into editTime.
		String table = "msg_vip" + UserSession.getUserId();
		synchronized (ChatDatabase.lock) {
			List<BlackcardMsg> result = new ArrayList<BlackcardMsg>();
			SQLiteDatabase db = ChatDatabase.getDatabase();
			Cursor cursor = db.query(table, null, null, null, null, null, "tms DESC", "200");
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						BlackcardMsg msg = new BlackcardMsg();
						msg.sid = cursor.getLong(cursor.getColumnIndex("sid"));
						msg.timestamp = cursor.getLong(cursor.getColumnIndex("tms"));
						msg.type = cursor.getInt(cursor.getColumnIndex("type"));
						msg.iconUrl = cursor.getString(cursor.getColumnIndex("pic_url"));
						msg.content = cursor.getString(cursor.getColumnIndex("content"));
						msg.tail = cursor.getString(cursor.getColumnIndex("tail"));
						// value comes back from web_url, where saveCenterMsg put it.
						msg.value = cursor.getString(cursor.getColumnIndex("web_url"));
						msg.info = cursor.getString(cursor.getColumnIndex("info"));
						msg.editTime = DateUtils.formatDateOrRelative(msg.timestamp);
						result.add(0, msg);
					} while (cursor.moveToNext());
				}
				if (!cursor.isClosed()) {
					cursor.close();
				}
			}
			db.close();
			return result;
		}
	}
	
	/** 清空中心消息列表 */
	public static void cleanCenterMsg() {
		String table = "msg_vip" + UserSession.getUserId();
		// Clears the current user's msg_vip table through ChatDatabase.clearTable.
		ChatDatabase.clearTable(table);
		LogUtils.info(TAG, "cleanCenterMsg all");
	}
	
	/** 获取DHFan消息列表 */
	public static List<BlackcardMsg> getDhFanMsgs() {
		// Same newest-200, oldest-first pattern as getCenterMsgs, reading value from jump_value.
		String table = "msg_dh_fan" + UserSession.getUserId();
		synchronized (ChatDatabase.lock) {
			List<BlackcardMsg> result = new ArrayList<BlackcardMsg>();
			SQLiteDatabase db = ChatDatabase.getDatabase();
			Cursor cursor = db.query(table, null, null, null, null, null, "tms DESC", "200");
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						BlackcardMsg msg = new BlackcardMsg();
						msg.sid = cursor.getLong(cursor.getColumnIndex("sid"));
						msg.timestamp = cursor.getLong(cursor.getColumnIndex("tms"));
						msg.type = cursor.getInt(cursor.getColumnIndex("type"));
						msg.value = cursor.getString(cursor.getColumnIndex("jump_value"));
						msg.iconUrl = cursor.getString(cursor.getColumnIndex("pic_url"));
						msg.content = cursor.getString(cursor.getColumnIndex("content"));
						msg.tail = cursor.getString(cursor.getColumnIndex("tail"));
						msg.info = cursor.getString(cursor.getColumnIndex("info"));
						msg.editTime = DateUtils.formatDateOrRelative(msg.timestamp);
						result.add(0, msg);
					} while (cursor.moveToNext());
				}
				if (!cursor.isClosed()) {
					cursor.close();
				}
			}
			db.close();
			return result;
		}
	}
	
	/** 清空DHFan消息列表 */
	public static void cleanDHFanMsg() {
		String table = "msg_dh_fan" + UserSession.getUserId();
		// Clears the current user's msg_dh_fan table through ChatDatabase.clearTable.
		ChatDatabase.clearTable(table);
		LogUtils.info(TAG, "cleanDHFanMsg all");
	}
	
	/** 获取黑卡消息列表 */
	public static List<BlackcardMsg> getBlackcardMsgs() {
		// Same newest-200, oldest-first pattern; msg_blackcard has no web_url or jump_value, so
		// value stays unset.
		String table = "msg_blackcard" + UserSession.getUserId();
		synchronized (ChatDatabase.lock) {
			List<BlackcardMsg> result = new ArrayList<BlackcardMsg>();
			SQLiteDatabase db = ChatDatabase.getDatabase();
			Cursor cursor = db.query(table, null, null, null, null, null, "tms DESC", "200");
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						BlackcardMsg msg = new BlackcardMsg();
						msg.sid = cursor.getLong(cursor.getColumnIndex("sid"));
						msg.timestamp = cursor.getLong(cursor.getColumnIndex("tms"));
						msg.type = cursor.getInt(cursor.getColumnIndex("type"));
						msg.iconUrl = cursor.getString(cursor.getColumnIndex("pic_url"));
						msg.content = cursor.getString(cursor.getColumnIndex("content"));
						msg.tail = cursor.getString(cursor.getColumnIndex("tail"));
						msg.info = cursor.getString(cursor.getColumnIndex("info"));
						msg.editTime = DateUtils.formatDateOrRelative(msg.timestamp);
						result.add(0, msg);
					} while (cursor.moveToNext());
				}
				if (!cursor.isClosed()) {
					cursor.close();
				}
			}
			db.close();
			return result;
		}
	}
	
	/** 清空黑卡消息列表 */
	public static void cleanBlackcardMsg() {
		String table = "msg_blackcard" + UserSession.getUserId();
		// Clears the current user's msg_blackcard table through ChatDatabase.clearTable.
		ChatDatabase.clearTable(table);
		LogUtils.info(TAG, "cleanBlackcardMsg all");
	}
	
	/** 获取足球消息列表 */
	public static List<BlackcardMsg> getFootballMsgs() {
		// Same newest-200, oldest-first pattern; it reads uid instead of info, since msg_football
		// has no info column.
		String table = "msg_football" + UserSession.getUserId();
		synchronized (ChatDatabase.lock) {
			List<BlackcardMsg> result = new ArrayList<BlackcardMsg>();
			SQLiteDatabase db = ChatDatabase.getDatabase();
			Cursor cursor = db.query(table, null, null, null, null, null, "tms DESC", "200");
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						BlackcardMsg msg = new BlackcardMsg();
						msg.sid = cursor.getLong(cursor.getColumnIndex("sid"));
						msg.timestamp = cursor.getLong(cursor.getColumnIndex("tms"));
						msg.type = cursor.getInt(cursor.getColumnIndex("type"));
						msg.iconUrl = cursor.getString(cursor.getColumnIndex("pic_url"));
						msg.content = cursor.getString(cursor.getColumnIndex("content"));
						msg.tail = cursor.getString(cursor.getColumnIndex("tail"));
						msg.uid = cursor.getLong(cursor.getColumnIndex("uid"));
						msg.editTime = DateUtils.formatDateOrRelative(msg.timestamp);
						result.add(0, msg);
					} while (cursor.moveToNext());
				}
				if (!cursor.isClosed()) {
					cursor.close();
				}
			}
			db.close();
			return result;
		}
	}
	
	/** 清空足球消息列表 */
	public static void cleanFootballMsg() {
		String table = "msg_football" + UserSession.getUserId();
		// Clears the current user's msg_football table through ChatDatabase.clearTable.
		ChatDatabase.clearTable(table);
		LogUtils.info(TAG, "cleanFootballMsg all");
	}
}
