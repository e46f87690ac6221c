/*
 * Lazily created singleton that builds the common headers for app requests. The first call fills a
 * cached map with app, channel, device, version, language, platform and content type values. Every
 * later call rewrites only the timestamp and returns a read-only view of that same map.
 */
package com.torlario.mobile.http.header;

import fox.core.Platform;
import fox.core.preference.ConfigPreference;
import fox.core.util.AppUtils;
import fox.core.util.DeviceIdGenerator;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/*
 * Http Native Header
 */
public class YUHttpHeaderFactory {

	private HashMap<String, String> nativeHeaders;
	
	public static YUHttpHeaderFactory getInstance() {
		return YUHttpHeaderFactory.SingletonHolder.INSTANCE;
	}

	public Map<String, String> getHttpNativeHeader() {
		// load cache
		if (nativeHeaders == null) {
			nativeHeaders = new HashMap<String, String>();

			nativeHeaders.put("appId",
					ConfigPreference.getInstance().getString("appId_ebank", "10000004"));
			nativeHeaders.put("channelId", "1001");
			nativeHeaders.put("deviceId", DeviceIdGenerator.readDeviceId(Platform.getInstance()
					.getApplicationContext()));
			// For example, version name 2.1 and version code 21 give 2.1-21.
			nativeHeaders.put("appVer", 
					AppUtils.getVersionName(Platform.getInstance()
							.getApplicationBaseContext())
					+ "-" + AppUtils.getVersionCode(Platform.getInstance()
							.getApplicationBaseContext()));
			nativeHeaders.put("appLang",
					AppUtils.getAppLanguage());
			nativeHeaders.put("platform", "android");
			nativeHeaders.put("Content-Type", "application/json;charset=utf-8");
		}
		// The view wraps the shared map, so a view handed out earlier also shows this newer
		// timestamp.
		nativeHeaders.put("timestamp", String.valueOf(System.currentTimeMillis()));
		return Collections.unmodifiableMap(nativeHeaders);
	}

	// Singleton holder
	private static class SingletonHolder {

		private static final YUHttpHeaderFactory INSTANCE = new YUHttpHeaderFactory();

	}
}
