/*
 * Performs account requests against ServerApi and writes their results to local settings. login,
 * registerAccount and autoLogin each send a request, check it with ApiClient.checkResponse, and
 * hand the response's data object to saveLoginResult, which stores the session, socket address,
 * call credentials, profile, credentials and push settings. autoLogin reuses the stored login
 * type, uid and password or token, and only refreshes the session-related values. The remaining
 * methods are single requests for codes, password reset, avatar upload, logout and recommended
 * users.
 */
package unnamed;

import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Login / Register / Logout
public class AccountManager extends BaseCleaner {

	private static AccountManager instance;

	public static synchronized AccountManager getInstance() {
		if (instance == null) {
			instance = new AccountManager();
		}
		return instance;
	}

	/**
	 * Returns 1 when the server accepts the login and saveLoginResult succeeds. It returns 2 when
	 * the save fails for login types 1 to 3. It returns 0 otherwise: either a rejected response,
	 * or a failed save for any other type, which also shows a failure toast.
	 */
	public int login(int loginType, String username, String pwd, String unionId) {
		String json = ServerApi.login(loginType, username, pwd, unionId, false);
		if (ApiClient.checkResponse(json, true)) {
			JSONObject data = ApiClient.parseDataObject(json);
			if (saveLoginResult(loginType, username, pwd, unionId, data, false,
					false)) {
				// success
				return 1;
			}
			switch (loginType) {
			case 1:
			case 2:
			case 3:
				return 2;
			}
			ToastUtils.show("登录失败，请稍候重试");
		}
		return 0;
	}

	/**
	 * 上传头像文件，返回图片地址，失败时返回空串
	 */
	public String uploadHead(File headFile, int type) {
		// The upload name ends in the type number, so type 2 uploads as head2.jpg. A missing or
		// empty url field fails the same way as a rejected response.
		String json = ServerApi.uploadFile(type, headFile, "head" + type
				+ ".jpg");
		if (ApiClient.checkResponse(json, false)) {
			JSONObject dat = ApiClient.parseDataObject(json);
			String imgUrl = dat.optString("url");
			if (!TextUtils.isEmpty(imgUrl))
				return imgUrl;
		}
		ToastUtils.show("头像上传失败，请重新提交");
		return "";
	}

	/**
	 * 删除第2位和倒数第2位字符；retrive为true时要求长度为32，并在第1、30位插入随机字符
	 */
	public String scrambleToken(String token, boolean retrive) {
		// A null token gives an empty string. When retrive is true, a token that is not exactly 32
		// characters long also gives an empty string.
		if (token == null || retrive && token.length() != 32) {
			return "";
		}
		StringBuffer tk = new StringBuffer(token);
		// The later index is deleted first so that index 1 still points at the original second
		// character. A 32-character token becomes 30 characters long, losing its original
		// positions 30 and 1.
		tk.deleteCharAt(token.length() - 2);
		tk.deleteCharAt(1);

		// Refills 30 characters back to 32. One random character from DigestUtils.CHARS goes in at
		// index 1. After that shift, another goes in at index 30, just before the last original
		// character.
		if (retrive) {
			int p1 = SystemUtils.randomInRange(0, DigestUtils.CHARS.length - 1);
			tk.insert(1, DigestUtils.CHARS[p1]);
			int p2 = SystemUtils.randomInRange(0, DigestUtils.CHARS.length - 1);
			tk.insert(30, DigestUtils.CHARS[p2]);
		}
		return tk.toString();
	}

	@Override
	public void clean() {
	}

	/**
	 * 注册
	 */
	public boolean registerAccount(int loginType, String account, String pwd,
			String unionId, String nickName, String headUrl, String badge,
			String desc, String city, String province, int nextView) {
		String json = ServerApi.register(loginType, account, pwd, unionId,
				nickName, headUrl, badge, desc, city, province, nextView);
		if (ApiClient.checkResponse(json, true)) {
			JSONObject data = ApiClient.parseDataObject(json);
			return saveLoginResult(loginType, account, pwd, unionId, data, false,
					true);// 设置本地用户数据，覆盖旧数据
		}
		return false;
	}

	/**
	 * Returns false when sid, ss_config with ip and port, profile.uid, or profile.head (default
	 * login type only) is missing. Values written before the failing step stay written. With
	 * isAuto true, the user id, tables, credentials, profile and push settings are all skipped.
	 */
	public boolean saveLoginResult(int loginType, String account, String pwd,
			String unionId, JSONObject data, boolean isAuto, boolean isRegist) {
		// The user id is set before the tables are created, so a missing profile.uid returns false
		// before any table is touched.
		if (!isAuto) {
			try {
				UserSession.setUserId(data.getJSONObject("profile").getLong(
						"uid"));
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}
			UserKeyValueStore.createTable();
			MsgDao.createTables();
			ChatDatabase.initRecordTable(isRegist);
			ChatDatabase.createContactTable();
			ChatDatabase.createBlacklistTable();
		}

		// 保存会话sid
		try {
			ApiClient.setSession(data.getString("sid"));

			JSONObject serverConf = data.getJSONObject("ss_config");
			AppSettings.setSocketIp(serverConf.getString("ip"));
			AppSettings.setSocketPort(serverConf.getInt("port"));

			// call_config is optional. After an automatic login with micEnabled set, the flag is
			// cleared and checkLogin runs with the new id and sig already stored.
			if(data.has("call_config")){
				JSONObject serverConfCall = data.getJSONObject("call_config");
				TencentRoomEngine.userId = serverConfCall.getString("id");
				TencentRoomEngine.userSig = serverConfCall.getString("sig");
				TencentRoomEngine.saveUserInfo();
				if(isAuto && TencentRoomEngine.micEnabled){
					TencentRoomEngine.micEnabled = false;
					TencentRoomEngine.checkLogin("自动登陆后获取腾讯云参数");
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
			return false;
		}

		if (!isAuto) {
			AppSettings.setLoginType(loginType);// 登录类型
			// The default case covers password logins and also stores the returned head URL. Type
			// 1 stores the open id, the token and the union id. Types 2 and 3 store only the open
			// id and the token, and in those cases pwd carries the token.
			switch (loginType) {
			default:
				AppSettings.setLoginAccount(account);
				AppSettings.setLoginPwd(pwd);
				try {
					AppSettings.setLoginHeadUrl(data.getJSONObject("profile")
							.getString("head"));
				} catch (JSONException e) {
					e.printStackTrace();
					return false;
				}
				break;
			case 1:
				AppSettings.setLoginOpenId(account);
				AppSettings.setLoginToken(pwd);
				AppSettings.setLoginUnionId(unionId);
				break;
			case 2:
			case 3:
				AppSettings.setLoginOpenId(account);
				AppSettings.setLoginToken(pwd);
				break;
			}
		}

		// The profile is parsed only on manual logins, while the login mode below is refreshed on
		// every call. A missing is_super reads as false.
		if (!isAuto) {
			// 更新用户数据
			UserSession.parseProfile(data);
		}
		// 更新用户模式数据
		UserSession.setLoginMode(data.optBoolean("is_super"));

		// Push settings 1, 2 and 3 are read as 1 or 0. If user_config or a flag is missing, the
		// error is only logged, the later flags are skipped, and the login still succeeds.
		if (!isAuto) {
			// 更新用户配置
			try {
				JSONObject userConf = data.getJSONObject("user_config");
				UserSettings.setUserConfig(1, userConf.getBoolean("push_follow") ? 1
						: 0);
				UserSettings.setUserConfig(2, userConf.getBoolean("push_comment") ? 1
						: 0);
				UserSettings.setUserConfig(3, userConf.getBoolean("push_new_p") ? 1
						: 0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	public boolean requestRegisterCode(String account) {
		String json = ServerApi.getRegisterVcode(account);
		return ApiClient.checkResponse(json, true);
	}

	public boolean checkCode(String account, String code) {
		String json = ServerApi.checkVcode(account, code);
		return ApiClient.checkResponse(json, true);
	}

	public boolean requestResetCode(String contact) {
		String json = ServerApi.getForgotPwdVcode(contact);
		return ApiClient.checkResponse(json, true);
	}

	public boolean resetPassword(String account, String code,
			String newPwd) {
		String json = ServerApi
				.submitNewPassword(account, code, newPwd);
		return ApiClient.checkResponse(json, true);
	}

	/**
	 * Uses the stored token for types 1 to 3 and the stored password otherwise. It sends the
	 * stored uid as decimal text. Null credentials go to saveLoginResult because isAuto true skips
	 * storing them.
	 */
	public synchronized boolean autoLogin() {
		int type = AppSettings.getLoginType();
		String pwd = null;
		switch (type) {
		case 1:
		case 2:
		case 3:
			pwd = AppSettings.getLoginToken();
			break;
		default:
			pwd = AppSettings.getLoginPwd();
			break;
		}
		String json = ServerApi.login(type,
				Long.toString(AppSettings.getLoginUid()), pwd, null, true);
		if (ApiClient.checkResponse(json, false)) {
			JSONObject data = ApiClient.parseDataObject(json);// 获取data
			if (saveLoginResult(type, null, null, null, data, true, false))
				return true;
		}
		return false;
	}

	public void logout() {
		ServerApi.logout(UserSession.getUserId());
	}

	/** 获取推荐关注用户 */
	public List<ProfileDetail> loadRecommendList() {
		// Returns null when the request fails or the list is empty. It also returns null when any
		// entry lacks uid, head or name, which discards the entries parsed so far. A missing type
		// gives an empty tags value.
		String s = ServerApi
				.getNewRegisterList(UserSession.getUserId());
		if (ApiClient.checkResponse(s, true)) {
			JSONObject data = ApiClient.parseDataObject(s);
			try {
				JSONArray list = data.getJSONArray("list");
				int length = list.length();
				if (length > 0) {
					List<ProfileDetail> users = new ArrayList<>();
					for (int i = 0; i < length; i++) {
						JSONObject obj = list.getJSONObject(i);
						ProfileDetail p = new ProfileDetail();
						p.tags = obj.optString("type");
						p.uid = obj.getLong("uid");
						p.avatarUrl = obj.getString("head");
						p.nickname = obj.getString("name");
						users.add(p);
					}
					return users;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

}
