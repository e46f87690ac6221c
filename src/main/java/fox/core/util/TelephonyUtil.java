/*
 * Reads device and SIM identifiers and the carrier name from TelephonyManager through the platform
 * context. Each identifier getter swallows SecurityException and returns an empty string when the
 * permission is missing. Otherwise it returns whatever the manager returns, possibly null.
 */
package fox.core.util;

import android.content.Context;
import android.content.res.Resources;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;

import fox.core.Platform;
import fox.core.R;

public class TelephonyUtil {

	public static String getIMEI() {
		Context context = Platform.getInstance().getContext();
		String imei = "";
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Needs phone-state permission; a SecurityException leaves the empty string.
			imei = tm.getDeviceId();
		} catch (SecurityException e) {
		}
		return imei;
	}

	public static String getIMSI() {
		Context context = Platform.getInstance().getContext();
		String imsi = "";
		try {
			TelephonyManager telephonyManager = (TelephonyManager)  context.getSystemService(Context.TELEPHONY_SERVICE);
			imsi = telephonyManager.getSubscriberId();
		} catch (SecurityException e) {
		}
		return imsi;
	}

	/**
	 * 获取本机的手机号
	 * @return 获取本机的手机号
	 */
	public static String getNumber() {
		Context context = Platform.getInstance().getContext();
		String number ="";
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Returns the line number the system reports, which may be empty or null.
			number = tm.getLine1Number();
		} catch (SecurityException e) {
		}
		return number;
	}


	public static String getIccId() {
		Context context = Platform.getInstance().getContext();
		String iccId = "";
		try {
			TelephonyManager telephonyManager = (TelephonyManager)  context.getSystemService(Context.TELEPHONY_SERVICE);
			iccId = telephonyManager.getSimSerialNumber();
		} catch (SecurityException e) {
		}
		return iccId;
	}

	/**
	 * 获取运营商（中国移动、中国联通、中国电信）
	 */
	public static String getOperator(@NonNull Context context) {
		// The network operator code is MCC followed by MNC, and codes here all start with China's
		// MCC 460. Matching prefixes map to three localized carrier names, and any other code,
		// such as a foreign network, yields an empty string.
		String providersName = "";
		TelephonyManager telephonyManager =  (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		try{
			// IMSI开头
			String operatorCode = telephonyManager.getNetworkOperator();

			Resources resources = context.getResources();

			if (operatorCode != null) {
				// For example, "46001" falls through to the unicom branch and "46003" to the
				// telecom branch.
				if (operatorCode.startsWith("46000") || operatorCode.startsWith("46002") || operatorCode.startsWith("46004") || operatorCode.startsWith("46008") || operatorCode.startsWith("46007")) {
					providersName = resources.getString(R.string.telephony_operator_china_mobile);
				} else if (operatorCode.startsWith("46001") || operatorCode.startsWith("46009") || operatorCode.startsWith("46006")) {
					providersName = resources.getString(R.string.telephony_operator_china_unicom);
				} else if (operatorCode.startsWith("46003") || operatorCode.startsWith("46005") || operatorCode.startsWith("46011")) {
					providersName = resources.getString(R.string.telephony_operator_china_telecom);
				}
			}

		}catch (SecurityException e){
			// When reading the code needs a permission the app lacks, the fallback is the
			// operator's display name as reported by the system.
			providersName = telephonyManager.getNetworkOperatorName();
		}
		return providersName;
	}





}
