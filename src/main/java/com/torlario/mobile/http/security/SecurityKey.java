/*
 * Creates, stores and reads the random work key used for content encryption. A fresh 16-character
 * key is encrypted with a fixed AES key from HttpSecurity and written at once to preferences,
 * while a static field keeps the same encrypted value as a pending copy. getWorkKey decrypts the
 * stored value, or the pending copy when preferences hold nothing, and trims the result to 16
 * characters. saveWorkKey() writes the pending copy and then clears it, and clearWorkKey empties
 * both.
 */
package com.torlario.mobile.http.security;

import android.text.TextUtils;

import com.obnozo.config.security.HttpSecurity;

import fox.core.Platform;
import fox.core.security.aes.AESUtils;
import fox.core.util.LogHelper;
import fox.core.util.PreferencesUtil;

import java.security.SecureRandom;

/**
 * 密钥
 */

public class SecurityKey {
	private static final String AES_KEY = HttpSecurity.getAESKey();// 用于加密随机密钥
	private static final String PREFERENCE_KEY_AES = "http_content_aes_key";// 存储随机密钥使用
	static String sEncryptAESKeyTmp;

	public static String createWorkKey() {
		String realWorkKey = generatorRandomKey();
		String encryptAESKey = AESUtils.aesEncode(realWorkKey, AES_KEY);
		sEncryptAESKeyTmp = encryptAESKey;
		if (realWorkKey != null && realWorkKey.length() > 16) {
			realWorkKey = realWorkKey.substring(0, 16);
		}
		// The key is persisted immediately, so getWorkKey finds it before saveWorkKey() runs.
		saveWorkKey(encryptAESKey);
		return realWorkKey;
	}

	/**
	 * Returns an empty string when neither source has a value.
	 */
	static String getWorkKey() {
		String realWorkKey = "";
		String encryptAESKey = getEncryptWorkKey();
		if (!TextUtils.isEmpty(encryptAESKey)) {
			realWorkKey = AESUtils.aesDecode(encryptAESKey, AES_KEY);
		} else {
			if (!TextUtils.isEmpty(sEncryptAESKeyTmp)) {
				realWorkKey = AESUtils.aesDecode(sEncryptAESKeyTmp, AES_KEY);
			}
		}
		if (realWorkKey != null && realWorkKey.length() > 16) {
			realWorkKey = realWorkKey.substring(0, 16);
		}
		LogHelper.info(SecurityKey.class," getWorkKey present " + !TextUtils.isEmpty(realWorkKey) );
		return realWorkKey;
	}

	static void saveWorkKey() {
		PreferencesUtil.getInstance()
				.init(Platform.getInstance().getApplicationContext())
				.saveParam(PREFERENCE_KEY_AES, sEncryptAESKeyTmp);
		sEncryptAESKeyTmp = null;
	}

	static void saveWorkKey(String rendomWorkKey) {
		PreferencesUtil.getInstance()
				.init(Platform.getInstance().getApplicationContext())
				.saveParam(PREFERENCE_KEY_AES, rendomWorkKey);
	}

	/**
	 * 清除随机密钥
	 */
	static void clearWorkKey() {
		PreferencesUtil.getInstance()
				.init(Platform.getInstance().getApplicationContext())
				.saveParam(PREFERENCE_KEY_AES, "");
		sEncryptAESKeyTmp = null;
	}

	public static String getEncryptWorkKey() {
		return (String) PreferencesUtil.getInstance()
				.init(Platform.getInstance().getApplicationContext())
				.getParam(PREFERENCE_KEY_AES, "");
	}

	private static String generatorRandomKey() {
		// 16 characters from a cryptographically secure source
		String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
		SecureRandom random = new SecureRandom();
		StringBuilder randomKey = new StringBuilder(16);
		for (int i = 0; i < 16; i++) {
			// Each character is drawn uniformly from the 62 letters and digits.
			randomKey.append(chars.charAt(random.nextInt(chars.length())));
		}
		return randomKey.toString();
	}

}
