/*
 * Exposes app-wide preferences as static getters and setters over KeyValueStore. Each method is
 * tied to one fixed string key, or to a key built from a prefix plus an argument. The guide_*
 * boolean flags, submit_mobile and device_active have setters that only write true, so once set
 * they stay set through this class. live_start_price_prompt works the other way: it defaults to
 * true and its setter clears it to false. Login account, password and token pass through
 * CryptoUtils on write and on read, so a value must be read back through the matching getter. List
 * values are kept as JSON array strings.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class AppSettings {
   public static long getGuideProgramRewardTms()
  {
    return unnamed.KeyValueStore.getLong("guide_program_reward_tms", 0L);
  }
  
  public static boolean isGuideProgramCollect()
  {
    // False until setGuideProgramCollect runs; nothing in this class writes it back to false, and
    // the same holds for the share and more flags below.
    return unnamed.KeyValueStore.getBoolean("guide_program_collect", false);
  }
  
  public static boolean isGuideProgramShare()
  {
    return unnamed.KeyValueStore.getBoolean("guide_program_share", false);
  }
  
  public static boolean isGuideProgramMore()
  {
    return unnamed.KeyValueStore.getBoolean("guide_program_more", false);
  }
  
  public static boolean isLiveStartPricePrompt()
  {
    // Defaults to true when never written; setLiveStartPricePrompt is the only writer here and it
    // stores false, so once cleared the prompt stays off.
    return unnamed.KeyValueStore.getBoolean("live_start_price_prompt", true);
  }
  
  public static String getLiveListBanner()
  {
    return unnamed.KeyValueStore.getString("live_list_banner");
  }
  
  public static String getLiveListTop()
  {
    return unnamed.KeyValueStore.getString("live_list_top");
  }
  
  public static String getRadioRecommendBanner()
  {
    return unnamed.KeyValueStore.getString("radio_recommend_banner");
  }
  
  public static String getRadioRecommendGood()
  {
    return unnamed.KeyValueStore.getString("radio_recommend_good");
  }
  
  public static String getRadioRecommendChannel()
  {
    return unnamed.KeyValueStore.getString("radio_recommend_channel");
  }
  
  public static String getImei()
  {
    return unnamed.KeyValueStore.getString("imei");
  }
  
  public static long getSystemTimeDis()
  {
    // Read with default 0 until setSystemTimeDis stores a value; the number is kept exactly as the
    // caller passed it.
    return unnamed.KeyValueStore.getLong("system_time_dis", 0L);
  }
  
  public static long getLoginUid()
  {
    return unnamed.KeyValueStore.getLong("login_uid", 0L);
  }
  
  public static String getLoginAccount()
  {
    // The stored text is the CryptoUtils.encrypt output written by setLoginAccount, so it is
    // decrypted before returning; a value put into this key without encryption would still be run
    // through decrypt.
    return unnamed.CryptoUtils.decrypt(unnamed.KeyValueStore.getString("login_account"));
  }
  
  public static String getLoginPwd()
  {
    // Same encrypt-on-write, decrypt-on-read pairing as the account, with setLoginPwd as the
    // writer.
    return unnamed.CryptoUtils.decrypt(unnamed.KeyValueStore.getString("login_pwd"));
  }
  
  public static int getLoginType()
  {
    return unnamed.KeyValueStore.getInt("login_type", 0);
  }
  
  public static String getLoginToken()
  {
    // Decrypts what setLoginToken encrypted; the session below, by contrast, is stored without
    // CryptoUtils.
    return unnamed.CryptoUtils.decrypt(unnamed.KeyValueStore.getString("login_token"));
  }
  
  public static String getSession()
  {
    return unnamed.KeyValueStore.getString("session");
  }
  
  public static String getSocketIp()
  {
    return unnamed.KeyValueStore.getString("socket_ip");
  }
  
  public static int getSocketPort()
  {
    // Defaults to -1 rather than 0 when no port was saved; -1 lies outside the TCP port range, so
    // an unset port can be told from a stored one.
    return unnamed.KeyValueStore.getInt("socket_port", -1);
  }
  
  public static String getGuideVersionName()
  {
    return unnamed.KeyValueStore.getString("guide_version_name");
  }
  
  public static boolean isGuideProfileEdit()
  {
    return unnamed.KeyValueStore.getBoolean("guide_profile_edit", false);
  }  
  
  public static long getGuideLiveShareTms()
  {
    return unnamed.KeyValueStore.getLong("guide_live_share_tms", 0L);
  }
  
  public static boolean isGuideLiveMic()
  {
    return unnamed.KeyValueStore.getBoolean("guide_live_mic", false);
  }
  
  public static boolean isGuideLivePk()
  {
    return unnamed.KeyValueStore.getBoolean("guide_live_pk", false);
  }  
  
  public static boolean isGuideLiveHongbao()
  {
    return unnamed.KeyValueStore.getBoolean("guide_live_hongbao", false);
  }
  
  public static boolean isGuideLiveGiftHit()
  {
    return unnamed.KeyValueStore.getBoolean("guide_live_gift_hit", false);
  }
  
  public static boolean isGuideLiveLongGive()
  {
    return unnamed.KeyValueStore.getBoolean("guide_live_long_give", false);
  }

  /**
   * Reads the notice list for one room from the key "live_chat_notice_" plus the room id, so room
   * 42 reads "live_chat_notice_42". It returns null both when the stored text is empty and when it
   * fails to parse as a JSON array. Otherwise it returns a new list of the array's entries in
   * order.
   */
  public static java.util.List<String> getLiveChatNotice(long roomId)
  {
    String json = unnamed.KeyValueStore.getString("live_chat_notice_" + roomId);
    // setLiveChatNotice stores an empty string for a null or empty list, so a cleared room comes
    // back here as null, not as an empty list.
    if (android.text.TextUtils.isEmpty(json))
      return null;
    try
    {
      org.json.JSONArray array = new org.json.JSONArray(json);
      int length = array.length();
      java.util.ArrayList<String> list = new java.util.ArrayList<String>();
      for (int i = 0; i < length; i++)
      {
        list.add(array.getString(i));
      }
      return list;
    }
    catch (org.json.JSONException e)
    {
      // A parse failure is only printed; control falls through to the final return null.
      e.printStackTrace();
    }
    return null;
  }
  
  public static void setGuideLiveMic()
  {
    // Only ever writes true; there is no method here that resets the mic guide flag.
    unnamed.KeyValueStore.putBoolean("guide_live_mic", true);
  }
  
  public static void setLoginType(int type)
  {
    unnamed.KeyValueStore.putInt("login_type", type);
  }
  
  /**
   * Maps type 0, 1 and 2 to one of three keys. Any other type returns at once without writing,
   * which matches getRadioList returning null for the same types.
   */
  public static void saveRadioList(int type, String value)
  {
	  String key;
    switch (type)
    {
      // default is listed first, but switch order doesn't matter: it is taken only for types other
      // than 0, 1 and 2.
      default: 
        return;
      case 0: 
        key = "radio_channel_list";
        break;
      case 1: 
        key = "radio_scene_list";
        break;
      case 2: 
        key = "radio_mood_list";
        break;
    }
    unnamed.KeyValueStore.putString(key, value);
  }  

  public static void setLiveChatNotice(long roomId, java.util.List<String> noticeList)
  {
    // A null or empty list writes an empty string instead of removing the key; getLiveChatNotice
    // reads that back as null.
    if ((noticeList == null) || (noticeList.size() == 0))
    {
      unnamed.KeyValueStore.putString("live_chat_notice_" + roomId, "");
      return;
    }
    org.json.JSONArray array = new org.json.JSONArray();
    // Entries keep their list order in the array, and that is the order getLiveChatNotice returns
    // them in.
    for (String notice : noticeList)
      array.put(notice);
    unnamed.KeyValueStore.putString("live_chat_notice_" + roomId, array.toString());
  }
  
  public static void setGuideVersionName(String value)
  {
    unnamed.KeyValueStore.putString("guide_version_name", value);
  }
    
  public static void setGuideProfileEdit()
  {
    KeyValueStore.putBoolean("guide_profile_edit", true);
  }
  
  public static void setSwitch(String name, int value)
  {
	  // Every switch shares one namespace made from a prefix, so setSwitch("gift", 1) stores 1
	  // under "switch_gift"; getSwitch reads the same key with default 0.
	  unnamed.KeyValueStore.putInt("switch_" + name, value);
  }
  
  public static void setSearchHistory(List<String> list)
  {
    String str;
    // A null or empty list stores an empty string. getSearchHistory then fails to parse it and
    // returns an empty list.
    if ((list == null) || (list.size() == 0))
    {
      str = "";
    }
    else
    {
      JSONArray array = new JSONArray();
      Iterator<String> iterator = list.iterator();
      while (iterator.hasNext())
      {
        String item = iterator.next();
        array.put(item);
      }
      // The array keeps the list's iteration order, so getSearchHistory rebuilds the history in
      // the same order.
      str = array.toString();
    }
    KeyValueStore.putString("search_history", str);
  }
  
  public static void setMyLiveEffectSwitch(boolean open)
  {
	  unnamed.KeyValueStore.putBoolean("my_live_effect_switch", open);
  }

  public static void setGuideProgramCollect()
  {
    KeyValueStore.putBoolean("guide_program_collect", true);
  }
  
  public static void setGuideProgramShare()
  {
    KeyValueStore.putBoolean("guide_program_share", true);
  }
  
  public static void setGuideProgramMore()
  {
    KeyValueStore.putBoolean("guide_program_more", true);
  }

  public static void setGuideProgramRewardTms(long tms)
  {
    KeyValueStore.putLong("guide_program_reward_tms", tms);
  }  
  
  
  public static void setLiveStartPricePrompt()
  {
    // Writes false, the opposite of the other one-shot setters here, because this key defaults to
    // true.
    KeyValueStore.putBoolean("live_start_price_prompt", false);
  }
  
  public static void setSystemTimeDis(long value)
  {
    KeyValueStore.putLong("system_time_dis", value);
  }
  
  public static void setDeviceActive()
  {
    KeyValueStore.putBoolean("device_active", true);
  }
  
  public static void setLiveListBanner(String value)
  {
    KeyValueStore.putString("live_list_banner", value);
  }
  
  public static void setLiveListTop(String value)
  {
    KeyValueStore.putString("live_list_top", value);
  }
  
  public static void setRadioRecommendBanner(String value)
  {
    KeyValueStore.putString("radio_recommend_banner", value);
  }
  
  public static void setRadioRecommendGood(String value)
  {
    KeyValueStore.putString("radio_recommend_good", value);
  }
  
  public static void setRadioRecommendChannel(String value)
  {
    KeyValueStore.putString("radio_recommend_channel", value);
  }
  
  public static void setRankHour(String value)
  {
    KeyValueStore.putString("rank_hour", value);
  }
  
  public static void setRankPk(String value)
  {
    KeyValueStore.putString("rank_pk", value);
  }
  
  public static void setImei(String value)
  {
    KeyValueStore.putString("imei", value);
  }
  
  public static void setLoginAccount(String value)
  {
    // Encrypted before storing; getLoginAccount decrypts, so both sides rely on the same
    // CryptoUtils pair.
    KeyValueStore.putString("login_account", unnamed.CryptoUtils.encrypt(value));
  }
  
  public static void setLoginPwd(String value)
  {
    KeyValueStore.putString("login_pwd", unnamed.CryptoUtils.encrypt(value));
  }
  
  public static void setLoginHeadUrl(String value)
  {
    // Head URL, open id and union id are encrypted the same way as the account, so any code
    // reading these keys must decrypt them.
    KeyValueStore.putString("login_head_url", unnamed.CryptoUtils.encrypt(value));
  }
  
  public static void setLoginOpenId(String value)
  {
    KeyValueStore.putString("login_open_id", unnamed.CryptoUtils.encrypt(value));
  }
  
  public static void setLoginUnionId(String value)
  {
    KeyValueStore.putString("login_unionid", unnamed.CryptoUtils.encrypt(value));
  }
  
  public static void setLoginToken(String value)
  {
    KeyValueStore.putString("login_token", unnamed.CryptoUtils.encrypt(value));
  }
  
  public static void setLoginUid(long value)
  {
    KeyValueStore.putLong("login_uid", value);
  }
  
  public static void setSession(String value)
  {
    // Stored as plain text, with no CryptoUtils step, and read back the same way by getSession.
    KeyValueStore.putString("session", value);
  }
  
  public static void setSocketIp(String value)
  {
    KeyValueStore.putString("socket_ip", value);
  }
  
  public static void setSocketPort(int value)
  {
    // Any int is stored as given; getSocketPort returns -1 only when nothing was ever written.
    KeyValueStore.putInt("socket_port", value);
  }
  
  public static void setLauncherInfo(String value)
  {
    KeyValueStore.putString("launcher_info", value);
  }
  
  public static void setHourName(String value)
  {
    KeyValueStore.putString("hour_name", value);
  }
  
  public static void setDiscoverInfo(String value)
  {
    // Uses the same literal key as getDiscoverInfo; changing the string in only one of the two
    // places would make the getter miss stored data.
    KeyValueStore.putString("discover_info_3.0.0", value);
  }
  
  public static String getHourName()
  {
    return KeyValueStore.getString("hour_name");
  }
  
  public static String getRankHour()
  {
    return KeyValueStore.getString("rank_hour");
  }
  public static String getRankPk()
  {
    return KeyValueStore.getString("rank_pk");
  }
  
  public static boolean isSubmitMobile() {
    return KeyValueStore.getBoolean("submit_mobile", false);
  }

  public static void setSubmitMobile() {
    KeyValueStore.putBoolean("submit_mobile", true);
  }
  
  public static boolean isMyLiveEffectSwitch()
  {
    return KeyValueStore.getBoolean("my_live_effect_switch", false);
  }
  
  public static boolean isGuideDynamic()
  {
    return KeyValueStore.getBoolean("guide_dynamic", false);
  }
  
  public static void setGuideDynamic()
  {
    KeyValueStore.putBoolean("guide_dynamic", true);
  }
  
  public static void setGuideLiveShareTms(long value)
  {
    KeyValueStore.putLong("guide_live_share_tms", value);
  }
  
  public static void setGuideLivePk()
  {
    KeyValueStore.putBoolean("guide_live_pk", true);
  }
  
  public static void setGuideLiveHongbao()
  {
    KeyValueStore.putBoolean("guide_live_hongbao", true);
  }
  
  public static void setGuideLiveGiftHit()
  {
    KeyValueStore.putBoolean("guide_live_gift_hit", true);
  }
  
  public static void setGuideLiveLongGive()
  {
    KeyValueStore.putBoolean("guide_live_long_give", true);
  }
  
  public static void setLiveMsgPromptTms(long value)
  {
    KeyValueStore.putLong("live_msg_prompt_tms", value);
  }
  
  public static long getLiveMsgPromptTms()
  {
    return KeyValueStore.getLong("live_msg_prompt_tms", 0L);
  }
   
  public static boolean isDeviceActive()
  {
    return KeyValueStore.getBoolean("device_active", false);
  }
  
  public static String getLauncherInfo()
  {
    return KeyValueStore.getString("launcher_info");
  }
  
  public static String getDiscoverInfo()
  {
    return KeyValueStore.getString("discover_info_3.0.0");
  }
  
  /**
   * Returns 0 for any name never written through setSwitch, since both build the key with the same
   * "switch_" prefix.
   */
  public static int getSwitch(String name)
  {
    return KeyValueStore.getInt("switch_" + name, 0);
  }
  
  /**
   * Mirror of saveRadioList. Types 0, 1 and 2 select the same three keys, and any other type
   * returns null without reading the store.
   */
  public static String getRadioList(int type)
  {
	  String key;
    switch (type)
    {
      default: 
        return null;
      case 0: 
        key = "radio_channel_list";
        break;// 频道 
      case 1: 
        key = "radio_scene_list";
        break;// 场景 
      case 2: 
        key = "radio_mood_list";
        break;// 心情 
    }
    return unnamed.KeyValueStore.getString(key);
  }
  
  /**
   * Always returns a non-null list. It is empty when the stored text doesn't parse as a JSON
   * array, such as the empty string setSearchHistory writes for an empty list.
   */
  public static List<String> getSearchHistory()
  {
    ArrayList<String> list = new ArrayList<String>();
    String str = KeyValueStore.getString("search_history");
    try
    {
      JSONArray array = new JSONArray(str);
      for (int i = 0; i < array.length(); i++)
      {
        String itemLabel = array.getString(i);
        list.add(itemLabel);
      }
    }
    catch (JSONException exception)
    {
      // The failure is printed, and whatever entries were added before it are still returned.
      exception.printStackTrace();
    }
    return list;
  }
}
