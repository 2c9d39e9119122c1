/*
 * Exposes per-user preferences as static getters and setters over UserKeyValueStore. Each method
 * is tied to one fixed key, or to a key built from a prefix and an int. Most values are stored and
 * returned as given. user_config is the exception: it is a single JSON object string that
 * setUserConfig updates one entry at a time and getUserConfig reads with a caller-supplied
 * default. Long values default to 0 and boolean flags to false when never written.
 */
package unnamed;

public class UserSettings
{    
  public static String getContactList1()
  {
	    return UserKeyValueStore.getString("contact_list_1");
  }
  
  public static String getContactList2()
  {
	    return UserKeyValueStore.getString("contact_list_2");
  }
  
  public static String getContactList3()
  {
	    return UserKeyValueStore.getString("contact_list_3");
  }
  
  public static String getContactNum()
  {
	    return UserKeyValueStore.getString("contact_num");
  }  
  
  public static String getDynamicInfo()
  {
	    return UserKeyValueStore.getString("dynamic_info_3.0.0");
  }
  
  public static long getShareRedPacketTms()
  {
	    return UserKeyValueStore.getLong("share_red_packet_tms", 0L);
  }
  public static String getRedPacketMsg()
  {
	    return UserKeyValueStore.getString("red_packet_msg");
  }
 
  public static String getReceiveGift()
  {
	    return UserKeyValueStore.getString("receive_gift");
  }
  
  public static String getQcloud()
  {
	    return UserKeyValueStore.getString("qcloud");
  }

  /**
   * Unlike AppSettings' one-shot guide flags, this and the other boolean keys here have setters
   * that take a value, so they can be switched back to false.
   */
  public static boolean isLiveSuper()
  {
	    return UserKeyValueStore.getBoolean("live_super", false);
  }
  
  public static long getRadioPopupRecommendTms()
  {
	    return UserKeyValueStore.getLong("radio_popup_recommend_tms", 0L);
  }
  
  public static long getMyRadioId()
  {
	    return UserKeyValueStore.getLong("my_radio_id", 0L);
  }

  public static boolean isMyCitySelect()
  {
	    return UserKeyValueStore.getBoolean("my_city_select", false);
  }
  
  public static boolean isMyLiveOpen()
  {
	    return UserKeyValueStore.getBoolean("my_live_open", false);
  }
  
  public static boolean isMyCourseOpen()
  {
	    return UserKeyValueStore.getBoolean("my_course_open", false);
  }  
  public static boolean isMyDhFan()
  {
	    return UserKeyValueStore.getBoolean("my_dh_fan", false);
  } 
  
  public static String getRankAnchor()
  {
	    return UserKeyValueStore.getString("rank_anchor");
  }
  
  public static String getRankAnchorWeek()
  {
	    return UserKeyValueStore.getString("rank_anchor_week");
  }
  
  public static String getRankProgram()
  {
	    return UserKeyValueStore.getString("rank_program");
  }  
  
  public static String getRecordPraise()
  {
	    return UserKeyValueStore.getString("record_praise");
  }
  
  public static String getRecordComment()
  {
	    return UserKeyValueStore.getString("record_comment");
  }
  
  /**
   * Looks up the entry keyed by the decimal text of name. For example, after setUserConfig(5, 1)
   * the stored object is {"5":1} and getUserConfig(5, 0) returns 1.
   */
  public static int getUserConfig(int name, int defValue)
  {
    String str = UserKeyValueStore.getString("user_config");
    // When nothing is stored yet, it goes straight to defValue without parsing.
    if (!android.text.TextUtils.isEmpty(str))
      try
      {
        org.json.JSONObject object = new org.json.JSONObject(str);
        // getInt throws JSONException when the key is missing or its value can't be read as an
        // int. So getUserConfig(7, 3) on {"5":1} lands in the catch and returns 3.
        return object.getInt(Integer.toString(name));
      }
      catch (org.json.JSONException e)
      {
        // Only printed; control falls through to return defValue.
        e.printStackTrace();
      }
    return defValue;
  }
  
  /**
   * The key is the prefix plus the type, so type 2 reads "my_collect_2", the same key
   * setMyCollect(2, ...) writes.
   */
  public static String getMyCollect(int type)
  {
    return UserKeyValueStore.getString("my_collect_" + type);
  }
  

  public static void setLocationInfo(String value)
  {
	  UserKeyValueStore.putString("location_info", value);
  }
  
  public static String getLocationInfo()
  {
    return UserKeyValueStore.getString("location_info");
  }
  
  public static void setMyLiveType(int type)
  {
    unnamed.UserKeyValueStore.putInt("my_live_type", type);
  }

  /**
   * synchronized on the class, so two calls through this method can't both read the old object and
   * each write back a version missing the other's entry. getUserConfig reads without taking this
   * lock.
   */
  public static synchronized void setUserConfig(int name, int value)
  {
    String str = unnamed.UserKeyValueStore.getString("user_config");
    try
    {
		   org.json.JSONObject object;
		   // An empty store starts a fresh object, so the first call writes a one-entry object.
		   if (android.text.TextUtils.isEmpty(str))
			 object = new org.json.JSONObject();
		 else
			 object = new org.json.JSONObject(str);
	  
		// put replaces any existing value under the same key; setUserConfig(5, 0) after
		// setUserConfig(5, 1) leaves {"5":0}.
		object.put(Integer.toString(name), value);
		// Written back only after parsing and put succeed; if the stored text fails to parse, the
		// catch is reached and the store is left unchanged.
		unnamed.UserKeyValueStore.putString("user_config", object.toString());
	  
    }
    catch (org.json.JSONException e)
    {
      e.printStackTrace();
    }
  }
  
  /**
   * Writes under the same prefix-plus-type key that getMyCollect reads.
   */
  public static void setMyCollect(int type, String value)
  {
    UserKeyValueStore.putString("my_collect_" + type, value);
  }
  
  public static long getBlackSyncTms()
  {
	    return UserKeyValueStore.getLong("black_sync_tms", 0L);
  }
  
  public static void setBlackSyncTms(long value)
  {
    UserKeyValueStore.putLong("black_sync_tms", value);
  }

  public static void setDynamicRedPoint(boolean value)
  {
	  UserKeyValueStore.putBoolean("dynamic_red_point", value);
  }
  
  public static boolean isDynamicRedPoint()
  {
	    return UserKeyValueStore.getBoolean("dynamic_red_point", false);
  }
  
  
  public static long getDynamicTms()
  {
	    return UserKeyValueStore.getLong("dynamic_tms", 0L);
  }
  
  public static void setLiveSuper(boolean value)
  {
	  UserKeyValueStore.putBoolean("live_super", value);
  }
  
  public static void setDynamicTms(long value)
  {
    UserKeyValueStore.putLong("dynamic_tms", value);
  }

  public static void setRadioPopupRecommendTms(long value)
  {
    UserKeyValueStore.putLong("radio_popup_recommend_tms", value);
  }
  
  public static void setQcloud(String value)
  {
    UserKeyValueStore.putString("qcloud", value);
  }
  
  public static void setReceiveGift(String value)
  {
    UserKeyValueStore.putString("receive_gift", value);
  }
  
  public static void setMyRadioId(long value)
  {
    UserKeyValueStore.putLong("my_radio_id", value);
  }
  
  public static void setRedPacketMsg(String value)
  {
    UserKeyValueStore.putString("red_packet_msg", value);
  }
  
  public static void setShareRedPacketTms(long value)
  {
    UserKeyValueStore.putLong("share_red_packet_tms", value);
  }
  
  /**
   * Uses the same literal key as getDynamicInfo; the two strings have to change together.
   */
  public static void setDynamicInfo(String value)
  {
    UserKeyValueStore.putString("dynamic_info_3.0.0", value);
  }
  
  public static void setContactList1(String value)
  {
    UserKeyValueStore.putString("contact_list_1", value);
  }
  
  public static void setContactList2(String value)
  {
    UserKeyValueStore.putString("contact_list_2", value);
  }
  
  public static void setContactList3(String value)
  {
    UserKeyValueStore.putString("contact_list_3", value);
  }
  
  public static void setContactNum(String value)
  {
    UserKeyValueStore.putString("contact_num", value);
  }
  
  public static void setMyCitySelect(boolean value)
  {
    UserKeyValueStore.putBoolean("my_city_select", value);
  }
  
  
  public static void setMyLiveOpen(boolean value)
  {
    UserKeyValueStore.putBoolean("my_live_open", value);
  }
  
  public static void setMyCourseOpen(boolean value)
  {
    UserKeyValueStore.putBoolean("my_course_open", value);
  }
  
  public static void setMyDhFan(boolean value)
  {
    UserKeyValueStore.putBoolean("my_dh_fan", value);
  }  
  
  public static void setRankAnchor(String str)
  {
    UserKeyValueStore.putString("rank_anchor", str);
  }  
  
  
  public static void setRankAnchorWeek(String str)
  {
    UserKeyValueStore.putString("rank_anchor_week", str);
  }  
  
  public static void setRankProgram(String str)
  {
    UserKeyValueStore.putString("rank_program", str);
  }  
  
  public static void setRecordPraise(String str)
  {
    UserKeyValueStore.putString("record_praise", str);
  }
  
  public static void setRecordComment(String str)
  {
    UserKeyValueStore.putString("record_comment", str);
  }
  
  public static void setFollowCollect(String str)
  {
    UserKeyValueStore.putString("follow_collect", str);
  } 
  
  public static String getFollowCollect()
  {
    return UserKeyValueStore.getString("follow_collect");
  }
}
