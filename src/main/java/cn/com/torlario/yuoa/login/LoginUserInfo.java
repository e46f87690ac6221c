/*
 * Holds the signed-in user's profile in process-wide static fields and keeps the raw login JSON in
 * shared preferences under "userLoginInfo". cacheUserLoginInfo stores a new JSON string and copies
 * its keys into the fields. loadLocLoginInfo rebuilds the same fields from the stored string and
 * also fills the login name, version and push token. Plugins read the fields directly or through
 * the getters, and change flags by editing the stored JSON and passing it back to
 * cacheUserLoginInfo.
 */
package cn.com.torlario.yuoa.login;

import android.content.Context;
import android.text.TextUtils;

import cn.com.torlario.yuoa.utils.DESUtil;
import cn.com.torlario.yuoa.utils.DeviceUtil;
import cn.com.torlario.yuoa.utils.GtPushUtil;
import cn.com.torlario.yuoa.utils.SPUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginUserInfo {
	
	/**
	 * Both start as empty strings rather than null; each successful parse overwrites them, with ""
	 * when the key is absent.
	 */
	public static String YX_SEID = "";
	public static String YX_SDID = "";

	public static String hasPwdHand;//是否设置手势密码 Y/N
	public static String isFirstLogin;//是否首次登录 Y/N
	public static String userNo;
	public static String torlarioEnceyKey;
	public static String hasPwdFacial;//是否设置面容密码 Y/N
	public static String torlarioId;
	public static String hasPwdFingerprint;//是否设置指纹密码 Y/N
	public static String userName;//姓名

	/**
	 * Only filled by loadLocLoginInfo while still null, or by setLoginName; cacheUserLoginInfo
	 * never touches it, nor versionNum and tokenNum below.
	 */
	public static String loginName;//原登录名
	public static String versionNum;//版本号
	public static String tokenNum;
	public static String userAvatar;//用户头像

	/**
	 * The string is saved before it is parsed, so text that is not valid JSON is still stored
	 * while the fields keep their old values. Null or empty input is ignored entirely. optString
	 * yields "" for missing keys, so a flag such as hasPwdHand becomes "" rather than null when
	 * the key is left out.
	 */
	public static void cacheUserLoginInfo(Context context,String userInfo){
		if(!TextUtils.isEmpty(userInfo)){
			SPUtils.put(context, "userLoginInfo", userInfo);
			try {
				JSONObject userObj = new JSONObject(userInfo);
				hasPwdHand=userObj.optString("hasPwdHand");
				isFirstLogin=userObj.optString("isFirstLogin");
				userNo=userObj.optString("userNo");
				torlarioEnceyKey=userObj.optString("torlarioEnceyKey");
				hasPwdFacial=userObj.optString("hasPwdFacial");
				torlarioId=userObj.optString("torlarioId");
				hasPwdFingerprint=userObj.optString("hasPwdFingerprint");
				userName=userObj.optString("userName");
				YX_SEID=userObj.optString("YX_SEID");
				YX_SDID=userObj.optString("YX_SDID");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public static void loadLocLoginInfo(Context context){
		try {
			// With nothing stored the default is "{}", an empty object: every field becomes "" and
			// the name, version and token steps still run.
			String userInfo=(String) SPUtils.get(context, "userLoginInfo",new JSONObject().toString());
			if(!TextUtils.isEmpty(userInfo)){
				JSONObject userObj = new JSONObject(userInfo);
				hasPwdHand=userObj.optString("hasPwdHand");
				isFirstLogin=userObj.optString("isFirstLogin");
				userNo=userObj.optString("userNo");
				torlarioEnceyKey=userObj.optString("torlarioEnceyKey");
				hasPwdFacial=userObj.optString("hasPwdFacial");
				torlarioId=userObj.optString("torlarioId");
				hasPwdFingerprint=userObj.optString("hasPwdFingerprint");
				userName=userObj.optString("userName");
				YX_SEID=userObj.optString("YX_SEID");
				YX_SDID=userObj.optString("YX_SDID");
				// An existing loginName wins over the stored one; the stored value is decrypted
				// with LoginHelper.mKey, and a decryption failure leaves it null.
				if(loginName==null) {
					String loginUserName = (String) SPUtils.get(context, "userName", "");
					if(!TextUtils.isEmpty(loginUserName)){
						try {
							loginName= DESUtil.decrypt(loginUserName, LoginHelper.mKey);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				versionNum= LoginHelper.getVersionName(context);
				String token= GtPushUtil.getClientId(context);
				String deviceId= DeviceUtil.getDeviceID(context);
				// Falls back to a device-derived token when the push client id is empty, e.g.
				// device id "abc" gives "TORLARIO_abc".
				if(TextUtils.isEmpty(token))token="TORLARIO_"+deviceId;
				tokenNum=token;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * These setters change only the in-memory value; the stored JSON is untouched, so the next
	 * cacheUserLoginInfo or loadLocLoginInfo overwrites them.
	 */
	public static String getHasPwdHand() {
		return hasPwdHand;
	}
	public static void setHasPwdHand(String hasPwdHand) {
		LoginUserInfo.hasPwdHand = hasPwdHand;
	}
	public static String getIsFirstLogin() {
		return isFirstLogin;
	}
	public static void setIsFirstLogin(String isFirstLogin) {
		LoginUserInfo.isFirstLogin = isFirstLogin;
	}
	public static String getUserNo() {
		return userNo;
	}
	public static void setUserNo(String userNo) {
		LoginUserInfo.userNo = userNo;
	}
	public static String getTorlarioEnceyKey() {
		return torlarioEnceyKey;
	}
	public static void setTorlarioEnceyKey(String torlarioEnceyKey) {
		LoginUserInfo.torlarioEnceyKey = torlarioEnceyKey;
	}
	public static String getHasPwdFacial() {
		return hasPwdFacial;
	}
	public static void setHasPwdFacial(String hasPwdFacial) {
		LoginUserInfo.hasPwdFacial = hasPwdFacial;
	}
	public static String getTorlarioId() {
		return torlarioId;
	}
	public static void setTorlarioId(String torlarioId) {
		LoginUserInfo.torlarioId = torlarioId;
	}
	public static String getHasPwdFingerprint() {
		return hasPwdFingerprint;
	}
	public static void setHasPwdFingerprint(String hasPwdFingerprint) {
		LoginUserInfo.hasPwdFingerprint = hasPwdFingerprint;
	}
	public static String getUserName() {
		return userName;
	}
	public static void setUserName(String userName) {
		LoginUserInfo.userName = userName;
	}

	public static String getLoginName() {
		return loginName;
	}

	public static void setLoginName(String loginName) {
		LoginUserInfo.loginName = loginName;
	}

	public static String getVersionNum() {
		return versionNum;
	}

	public static void setVersionNum(String versionNum) {
		LoginUserInfo.versionNum = versionNum;
	}

	/**
	 * Returns the raw stored string, or "{}" when nothing was saved.
	 */
	public static String getUserLoginInfo(Context context){
		return (String) SPUtils.get(context, "userLoginInfo",new JSONObject().toString());
	}
}
