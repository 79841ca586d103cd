/*
 * Stores login, user, class, grade, book and app-state values in the app's default
 * SharedPreferences, held in one static field. initPreferences must run before any other method.
 * Every save goes through an Editor and commit(), which writes synchronously on the calling
 * thread. Getters return null, an empty string, false, 0 or 12 when a key was never written,
 * depending on the method. Several keys are written by more than one method, so the last writer
 * wins.
 */
package com.zalrino.sunnytask.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Map;

/**
 * SharedPreferences工具类
 */
public class SharedPreferencesUtil {
	/**
	 * Null until initPreferences runs. Most methods use it without a check and would throw
	 * NullPointerException. savaPsd, saveClassName, saveSecurityPhone and savaUserID instead do
	 * nothing when it is null.
	 */
	public static SharedPreferences preferences;

	/**
	 * These constants are the stored keys, but many methods use the same string literals directly,
	 * so a constant and its literal copies must change together.
	 */
	public static final String MOD_ED_ID = "MOD_ED_ID";
	public static final String CLASSID = "CLASSID";
	public static final String MOD_EDName = "MOD_EDName";
	public static final String GRADEID = "GRADEID";
	public static final String GRADENAME = "GRADENAME";
	public static final String BOOKREELID = "BOOKREELID";

	public static final String USER_ID = "USER_ID";
	public static final String USER_NAME = "USER_NAME";
	public static final String PASS_WORD = "PASS_WORD";
	/**
	 * The constant's value is "USER_ROLES", and that literal is what the save and getRole methods
	 * use.
	 */
	public static final String USER_ROLE = "USER_ROLES";
	public static final String EDITION_ID = "EDITION_ID";
	public final static String M1M2_ONE = "M1M2_ONE";
	public static final String TRUE_NAME = "TRUE_NAME";
	public static final String AvatarUrl = "AVATAR_URL";
	public static final String TelPhone = "TELPHONE";
	public static final String SecurityPhone = "SECURITYPHONE";
	public static final String Token = "TOKEN";
	/** APPID */
	public final static String AppID = "APPID";
	/** 是否第一次启动 */
	public static final String FristLaunch = "FIRSTLAUNCH";
	/** 学校ID */
	public static final String SchoolID = "SCHOOL";
	/** 阶段 */
	public static final String Stage = "STAGE";
	/** 年级ID */
	public static final String SelectGradeID = "";
	public static final String Source = "SOURCE";

	public static final String SchoolName = "SchoolName";

	public static final String ClassName = "ClassName";
	public static final String IsSeletedsource = "ISSELETEDSOURCE";
	public static final String VERSIONUPDATA_DOWNLOAD = "VERSIONUPDATA_DOWNLOAD";

	public static final String StuTaskID = "StuTaskID";// 学生作业ID

	public static final String Icon_Number = "ICON_NUMBER";

	public static final String ISRemoveRelation = "ISRemoveRelation";

	// 本地书籍列表
	public static final String BookList = "BOOKLIST";
	public static final String IsOutLogin = "ISOUTLOGIN";
	// 获奖
	public static final String Award = "AWARD";
	// 用户上一次登录时间
	public static final String LastLoginDate = "LASTLOGIN_DATE";
	public static final String Login = "LOGIN";

	public static final String TRUE_NAME_SCHOOL = "TRUE_NAME_SCHOOL";
	public static final String TRUE_NAME_ID = "TRUE_NAME_ID";

	/**
	 * Only the first call's context is used. Later calls keep the existing instance even if given
	 * a different context.
	 */
	public static void initPreferences(Context context) {
		if (preferences == null) {
			preferences = PreferenceManager.getDefaultSharedPreferences(context);
		}
	}

	public static void saveUserDataToPreferences(String MOD_ED_ID, String classId, String editioName, String gradeID,
			String gradeName, String bookReelID, String mTelPhone, String userID, String userName, String password,
			int role, String truename, String avatarUrl, int schoolId, String stage, String editionID, int award,
			String securityPhone, int source, String lastloginDate, String token) {
		// Writes every field in one editor and one commit. Per SharedPreferences, a null String
		// argument clears that key. role, schoolId, award and source are stored as ints, so
		// reading them as strings would fail.
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("CLASSID", classId);
		editor.putString("MOD_ED_ID", MOD_ED_ID);
		editor.putString("MOD_EDName", editioName);
		editor.putString("GRADEID", gradeID);
		editor.putString("GRADENAME", gradeName);
		editor.putString("BOOKREELID", bookReelID);
		editor.putString("TELPHONE", mTelPhone);

		editor.putString("USER_ID", userID);
		editor.putString("USER_NAME", userName);
		editor.putString("PASS_WORD", password);
		editor.putInt("USER_ROLES", role);
		editor.putString("TRUE_NAME", truename);
		editor.putString("AVATAR_URL", avatarUrl);

		editor.putInt("SCHOOL", schoolId);
		editor.putString("STAGE", stage);
		editor.putString("EDITION_ID", editionID);
		editor.putInt("AWARD", award);
		editor.putString("SECURITYPHONE", securityPhone);
		editor.putInt("SOURCE", source);
		editor.putString("LASTLOGIN_DATE", lastloginDate);
		editor.putString("TOKEN", token);
		editor.commit();
	}

	public static void saveTrueNameSchoolPreferences(String schoolname, String schoolid) {
		// These two keys are read back by the getters below, which return an empty string rather
		// than null when unset.
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("TRUE_NAME_SCHOOL", schoolname);
		editor.putString("TRUE_NAME_ID", schoolid);
		editor.commit();
	}

	// 获取完善学校名称，学校id
	public static String getTrueNameSchoolSchoolName() {
		return preferences.getString("TRUE_NAME_SCHOOL", "");
	}

	public static String getTrueNameSchoolSchoolID() {
		return preferences.getString("TRUE_NAME_ID", "");
	}

	/**
	 * 保存用户信息
	 * 
	 * @param userId
	 * @param userName
	 * @param passWord
	 * @param truename
	 * @param role
	 */
	public static void saveUserDataToPreferences(String MOD_ED, String userId, String userName, String passWord,
			String truename, int role, int schoolId, String schoolName) {
		// Writes only these seven keys. Phone, token, stage and other values from an earlier full
		// save stay as they were.
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("MOD_ED_ID", MOD_ED);
		editor.putString("USER_NAME", userName);
		editor.putString("PASS_WORD", passWord);
		editor.putString("USER_ID", userId);
		editor.putString("TRUE_NAME", truename);
		editor.putInt("SCHOOL", schoolId);
		editor.putInt("USER_ROLES", role);
		editor.commit();
	}

	public static void savaPsd(String psd) {
		// Does nothing when initPreferences has not run, unlike most of the other savers.
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("PASS_WORD", psd);
			editor.commit();
		}
	}

	public static void savaEditionID(String editionID) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("EDITION_ID", editionID);
		editor.commit();
	}

	public static void putUserInfo(String userName, String userPsd) {
		// Overwrites the same USER_NAME and PASS_WORD keys that both saveUserDataToPreferences
		// overloads write.
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("USER_NAME", userName);
		editor.putString("PASS_WORD", userPsd);
		editor.commit();
	}

	/***
	 * 是否是选择的M1版本
	 * 
	 * @param YesOrNo
	 */
	public static void saveM1M2(Boolean YesOrNo) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("M1M2_ONE", YesOrNo);
		editor.commit();
	}

	/**
	 * 获取是M1还是M2
	 * 
	 * @return
	 */
	public static boolean getM1M2() {
		// Returns false when saveM1M2 has never been called.
		return preferences.getBoolean("M1M2_ONE", false);

	}

	public static void saveTelPhone(String phone) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("TELPHONE", phone);
		editor.commit();
	}

	public static String getTelPhone() {
		// Reads TELPHONE, which saveTelPhone and the long save write. This is not the value
		// getUserPhone returns.
		return preferences.getString("TELPHONE", null);

	}

	public static void saveAvatarUrl(String avatarUrl) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("AVATAR_URL", avatarUrl);
		editor.commit();
	}

	public static void saveClassName(String className) {
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("ClassName", className);
			editor.commit();
		}
	}

	public static String getClassName() {
		return preferences.getString("ClassName", null);
	}

	public static void saveSecurityPhone(String phone) {
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("SECURITYPHONE", phone);
			editor.commit();
		}
	}

	/**
	 * 获取用户ID
	 * 
	 * @return
	 */
	public static String getUserID() {
		return preferences.getString("USER_ID", null);
	}

	/**
	 * 保存userId
	 * 
	 * @param userId
	 */
	public static void savaUserID(String userId) {
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("USER_ID", userId);
			editor.commit();
		}
	}

	/**
	 * 获取用户密码
	 * 
	 * @return
	 */
	public static String getPassWord() {
		return preferences.getString("PASS_WORD", null);
	}

	/**
	 * 获取用户名
	 * 
	 * @return
	 */
	public static String getUserName() {
		return preferences.getString("USER_NAME", null);
	}

	/**
	 * 获取用户绑定手机号码
	 */

	public static String getSecurityPhone() {
		return preferences.getString("SECURITYPHONE", null);
	}

	/**
	 * 获取用户认证Token
	 */
	public static String getToken() {
		return preferences.getString("TOKEN", null);
	}

	public static void savaToken(String token) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("TOKEN", token);
		editor.commit();
	}

	/**
	 * 获取完善真实姓名
	 * 
	 * @return
	 */

	public static String getTrueName() {
		return preferences.getString("TRUE_NAME", null);
	}

	/**
	 * 获取用户头像地址
	 * 
	 * @return
	 */
	public static String getAvatarUrl() {
		return preferences.getString("AVATAR_URL", null);
	}

	/**
	 * 获取用户阶段
	 * 
	 * @return
	 */
	public static String getUserStage() {
		return preferences.getString("STAGE", null);
	}

	/**
	 * 获取用户电话
	 * 
	 * @return
	 */
	public static String getUserPhone() {
		// Reads SECURITYPHONE, so it returns the same value as getSecurityPhone.
		return preferences.getString("SECURITYPHONE", null);
	}

	/**
	 * 获取用户角色
	 * 
	 * @return
	 */
	public static int getRole() {
		// Returns 12 when no role has been stored under "USER_ROLES".
		return preferences.getInt("USER_ROLES", 12);
	}

	/**
	 * 获取用户版本ID
	 * 
	 * @return
	 */
	public static String getEditionID() {
		return preferences.getString("EDITION_ID", null);
	}

	public static void saveSelectgradeid(String selectGradeID) {
		SharedPreferences.Editor editor = preferences.edit();
		// Stores the converted value from getMap, not the raw input. For example, "3" is saved as
		// its Chinese numeral, while "-1" or any unmapped value is saved unchanged, so
		// getSelectgradeid returns the converted text.
		editor.putString(SelectGradeID, getMap(selectGradeID));
		editor.commit();
	}

	public static void saveStuTaskID(String stuTaskID) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(StuTaskID, stuTaskID);
		editor.commit();
	}

	public static String getStuTaskID() {
		return preferences.getString(StuTaskID, null);
	}

	public static void saveIcon_Number(int number) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(Icon_Number, number);
		editor.commit();
	}

	public static int getIcon_Number() {
		// Returns 0 when no count has been saved.
		return preferences.getInt(Icon_Number, 0);
	}

	/**
	 * 年级数字转为中文数字
	 * 
	 * @param selectGradeID
	 */
	public static String getMap(String selectGradeID) {
		// Builds the map on every call. Keys outside "-1" and "1" to "6" are returned as given, so
		// "7" gives "7" and null gives null, because containsKey(null) is false on this map.
		Map<String, String> m = new HashMap<String, String>();
		m.put("-1", "-1");
		m.put("1", "一");
		m.put("2", "二");
		m.put("3", "三");
		m.put("4", "四");
		m.put("5", "五");
		m.put("6", "六");
		return m.containsKey(selectGradeID) ? m.get(selectGradeID) : selectGradeID;
	}

	/**
	 * 获取所在年级
	 * 
	 * @return
	 */
	public static String getSelectgradeid() {
		return preferences.getString(SelectGradeID, null);
	}

	public static String getversiondata_isdownload() {
		return preferences.getString(VERSIONUPDATA_DOWNLOAD, null);
	}

	public static void saveversiondata_isdownload(String activityname) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(VERSIONUPDATA_DOWNLOAD, activityname);
		editor.commit();
	}

	/**
	 * 获取版本名称
	 * 
	 * @return
	 */
	public static String getModEditionName() {
		return preferences.getString("MOD_EDName", null);
	}

	public static void saveModEditionName(String modEditionName) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(MOD_EDName, modEditionName);
		editor.commit();
	}

	/**
	 * 获取年级ID
	 * 
	 * @return
	 */
	public static String getGradeID() {
		return preferences.getString("GRADEID", null);
	}

	public static void saveGradeID(String gradeID) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(GRADEID, gradeID);
		editor.commit();
	}

	/**
	 * 获取年级名称
	 * 
	 * @return
	 */
	public static String getGradeName() {
		return preferences.getString("GRADENAME", null);
	}

	public static void saveGradeName(String gradeName) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(GRADENAME, gradeName);
		editor.commit();
	}

	/**
	 * 获取书籍ID
	 * 
	 * @return
	 */
	public static String getBookReelID() {
		return preferences.getString("BOOKREELID", null);
	}

	public static void saveBookReelID(String bookReelID) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(BOOKREELID, bookReelID);
		editor.commit();
	}

	/**
	 * 获取启动次数
	 * 
	 * @return
	 */
	public static int getLaunchTimes() {
		// Returns 0 on first run. saveLaunchTimes only overwrites the value, so the caller has to
		// do any incrementing.
		return preferences.getInt(FristLaunch, 0);
	}

	public static void saveLaunchTimes(int Times) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(FristLaunch, Times);
		editor.commit();
	}

	/**
	 * 获取班级ID
	 * 
	 * @return
	 */
	public static String getClassID() {
		// Returns an empty string when unset, unlike most getters here, which return null.
		return preferences.getString("CLASSID", "");
	}

	public static void saveClassid(String classid) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(CLASSID, classid);
		editor.commit();
	}

	/**
	 * 获取用户登录类型
	 * 
	 * @return
	 */
	public static String getLoginType() {
		return preferences.getString("LOGIN", null);
	}

	public static void saveLoginType(String loginType) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("LOGIN", loginType);
		editor.commit();
	}

	/**
	 * 获取是否选择了资源
	 * 
	 * @return
	 */
	public static boolean geIsSeletedsource() {
		// Returns false until saveIsSeletedsource has stored true.
		return preferences.getBoolean(IsSeletedsource, false);
	}

	public static void saveIsSeletedsource(boolean isSeletedsource) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(IsSeletedsource, isSeletedsource);
		editor.commit();
	}

	/**
	 * 获取本地书籍列表
	 * 
	 * @return
	 */
	public static String getBookList() {
		return preferences.getString("BOOKLIST", null);
	}

	public static void saveBookList(String bookList) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("BOOKLIST", bookList);
		editor.commit();
	}

	/**
	 * 是否为强制退出
	 */

	public static boolean IsOutLogin() {
		// Returns false unless saveIsOutLogin stored true.
		return preferences.getBoolean(IsOutLogin, false);
	}

	public static void saveIsOutLogin(Boolean isOutLogin) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("ISOUTLOGIN", isOutLogin);
		editor.commit();
	}

	public static String getMOD_ED_ID() {
		// Like getClassID, it returns an empty string when the key has never been written.
		return preferences.getString("MOD_ED_ID", "");
	}
}
