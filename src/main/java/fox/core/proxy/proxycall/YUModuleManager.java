/*
 * Routes calls from H5 pages to native Android handlers by a module nickname. A static table lists
 * the built-in module names. A second table holds custom plugin classes that callers add and
 * remove at runtime. callNativeModule checks the built-in names first, in a fixed if/else chain,
 * and sends each match to a handler class or to a ModuleRouterManager method. If no built-in name
 * matches, the call goes to the registered custom plugin. Callers get the shared instance through
 * getInstance; the two tables are static, so every caller sees the same registrations.
 */
package fox.core.proxy.proxycall;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.obnozo.framework.callback.ICallback;
import com.obnozo.framework.exception.YUException;
import com.obnozo.framework.exception.YUModuleException;

import fox.core.event.EventListenerNative;
import fox.core.interfaces.ModuleRouterManager;
import fox.core.proxy.system.natives.ApplicationNative;
import fox.core.proxy.system.natives.ClipboardNative;
import fox.core.proxy.system.natives.ContactsNative;
import fox.core.proxy.system.natives.EncryptDesEncryptNative;
import fox.core.proxy.system.natives.FileNative;
import fox.core.proxy.system.natives.KeyboardNative;
import fox.core.proxy.system.natives.PlatformNative;
import fox.core.proxy.system.natives.ScreenBrightNative;
import fox.core.proxy.system.natives.SystemInfoNative;
import fox.core.proxy.system.natives.TelephonyNative;
import fox.core.proxy.system.natives.UINative;
import fox.core.proxy.system.natives.WebViewNative;
import fox.core.proxy.system.natives.ZipNative;
import fox.core.util.LogHelper;

import java.util.HashMap;
import java.util.Map;

public class YUModuleManager {

	/**
	 * Each constant is the exact module name a caller passes as nickName; the static block
	 * registers every one of them with itself as its value.
	 */
	private static final String EVENT_LISTENER_ALL = "EventListener";
	private static final String SYSTEMINFO = "SystemInfo";
	private static final String FILE = "File";
	private static final String FILE_OPERATOR = "FileOperator";
	private static final String HTTPREQUEST = "Request";
	private static final String XINDUN = "XinDun";
	private static final String MEDIA = "Media";
	private static final String CAMERA = "Camera";
	private static final String GALLERY = "Gallery";
	private static final String PUSH = "Push";
	private static final String STORAGE = "Storage";
	private static final String PASTBOARD = "PastBoard";
	private static final String KEYBOARD = "Keyboard";
	private static final String LOCATION = "Location";
	private static final String PLATFORM = "Platform";
	private static final String SCREEN = "Screen";
	private static final String TELEPHONY = "Telephony";
	private static final String ACTIONSHEET = "ActionSheet";
	private static final String LOADING = "Loading";
	private static final String TOAST = "Toast";
	private static final String ZIP = "Zip";
	private static final String BARCODE = "BarCode";
	private static final String APPLICATION = "Application";
	private static final String PASSWORDKEYBOARD = "PasswordKeyboard";
	private static final String SHARE = "Share";
	private static final String OCR = "OCR";
	private static final String FACE = "Face";
	private static final String TOUCHID = "TouchId";
	private static final String DOWNLOAD_FILE = "Downloader";
	private static final String UPLOAD_FILE = "Uploader";
	private static final String CONTACTS = "Contacts";
	private static final String WEBVIEW = "Webview";
	private static final String VOICE = "Voice";
	private static final String GESTURE = "Gesture";
	private static final String LANGUAGE = "Language";
	private static final String NATIVEROUTER = "Router";

	private static final String AUDIO_RECORD = "AudioRecord";
	private static final String AUDIO_PLAYER = "AudioPlay";

	private static final String CALENDAR = "Calendar";


	private static final String WATER_MARK = "WaterMark";

	private static final String ENCRYPT_DES_ENCRYPT = "EncryptDesEncrypt";
	    
	/**
	 * Maps each built-in name to itself, so a hit returns that same string and a miss returns
	 * null. HashMap lookup is case-sensitive, so "file" finds nothing even though later branches
	 * compare ignoring case.
	 */
	private static Map<String, String> nativeNickNameMaps = new HashMap<>();
	/**
	 * Maps a custom nickname to the fully qualified class name given at registration; registering
	 * the same nickname again replaces the earlier class name.
	 */
	private static Map<String, String> customNickNameMaps = new HashMap<>();
	/**
	 * volatile makes sure a thread that sees a non-null reference here also sees the fully built
	 * instance, which the double-checked locking in getInstance relies on.
	 */
	static volatile YUModuleManager mModuleManager;

    /**
     * 自定义插件类注册/注销时使用的动作名
     */
    final String REGISTER_PERSONAL_CLASS = "register_personal_class";
    final String UNREGISTER_PERSONAL_CLASS = "unregister_personal_class";

	/**
	 * 单例,可静态获取
	 */
	public static YUModuleManager getInstance() {
		// The first check skips the lock once the instance exists. The second check inside the
		// lock stops two threads that both saw null from creating two instances.
		if (mModuleManager == null) {
			synchronized (YUModuleManager.class) {
				if (mModuleManager == null) {
					mModuleManager = new YUModuleManager();
				}
			}
		}
		return mModuleManager;
	}

	static {
		// Runs once at class load, so the built-in names are present before any instance exists or
		// any call is routed.
		nativeNickNameMaps.put(EVENT_LISTENER_ALL, EVENT_LISTENER_ALL);
		nativeNickNameMaps.put(SYSTEMINFO, SYSTEMINFO);
		nativeNickNameMaps.put(FILE, FILE);
        nativeNickNameMaps.put(FILE_OPERATOR, FILE_OPERATOR);
		nativeNickNameMaps.put(HTTPREQUEST, HTTPREQUEST);
		nativeNickNameMaps.put(MEDIA, MEDIA);
		nativeNickNameMaps.put(CAMERA, CAMERA);
		nativeNickNameMaps.put(GALLERY, GALLERY);
		nativeNickNameMaps.put(PUSH, PUSH);
		nativeNickNameMaps.put(STORAGE, STORAGE);
		nativeNickNameMaps.put(PASTBOARD, PASTBOARD);
		nativeNickNameMaps.put(KEYBOARD, KEYBOARD);
		nativeNickNameMaps.put(LOCATION, LOCATION);
		nativeNickNameMaps.put(PLATFORM, PLATFORM);
		nativeNickNameMaps.put(SCREEN, SCREEN);
		nativeNickNameMaps.put(TELEPHONY, TELEPHONY);
		nativeNickNameMaps.put(ACTIONSHEET, ACTIONSHEET);
		nativeNickNameMaps.put(LOADING, LOADING);
		nativeNickNameMaps.put(TOAST, TOAST);
		nativeNickNameMaps.put(ZIP, ZIP);
		nativeNickNameMaps.put(BARCODE, BARCODE);
		nativeNickNameMaps.put(APPLICATION, APPLICATION);
		nativeNickNameMaps.put(PASSWORDKEYBOARD, PASSWORDKEYBOARD);
		nativeNickNameMaps.put(SHARE, SHARE);
		nativeNickNameMaps.put(OCR, OCR);
		nativeNickNameMaps.put(FACE, FACE);
		nativeNickNameMaps.put(TOUCHID, TOUCHID);
		nativeNickNameMaps.put(DOWNLOAD_FILE, DOWNLOAD_FILE);
		nativeNickNameMaps.put(UPLOAD_FILE, UPLOAD_FILE);
		nativeNickNameMaps.put(CONTACTS, CONTACTS);
		nativeNickNameMaps.put(WEBVIEW, WEBVIEW);
		nativeNickNameMaps.put(VOICE, VOICE);
		nativeNickNameMaps.put(GESTURE, GESTURE);
		nativeNickNameMaps.put(LANGUAGE, LANGUAGE);
		nativeNickNameMaps.put(NATIVEROUTER, NATIVEROUTER);
		nativeNickNameMaps.put(AUDIO_RECORD, AUDIO_RECORD);
		nativeNickNameMaps.put(AUDIO_PLAYER, AUDIO_PLAYER);
		nativeNickNameMaps.put(XINDUN, XINDUN);
		nativeNickNameMaps.put(WATER_MARK, WATER_MARK);
		nativeNickNameMaps.put(CALENDAR, CALENDAR);
		nativeNickNameMaps.put(ENCRYPT_DES_ENCRYPT, ENCRYPT_DES_ENCRYPT);
	}
		
	/**
	 * Returns false, and changes nothing, when the nickname is empty or the class is null.
	 */
	public boolean registerPersonalClass(Class h5PluginClass, String nickName) {
        /**
         * 注册插件类
         */
        if (TextUtils.isEmpty(nickName) || h5PluginClass == null) {
            return false;
        }

        try {
            // The router is told before the map is updated. If this call throws, the nickname is
            // never recorded and the method returns false.
            ModuleRouterManager.personalCall(REGISTER_PERSONAL_CLASS, h5PluginClass.getName(), null);
            // The class name, not the nickname, is what this call and the map store; the nickname
            // is only the lookup key for later calls.
            customNickNameMaps.put(nickName, h5PluginClass.getName());
            return true;
        }catch(Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Returns false for an empty nickname. An unknown nickname still goes to the router, because
     * HashMap.remove simply returns null when the key is missing.
     */
    public boolean unRegisterPersonalClass(String nickName) {
        /**
         * 注销插件类
         */
        if (TextUtils.isEmpty(nickName)) {
            return false;
        }

        try {
            // The local entry is removed before the router is told. If the router call throws, the
            // nickname is already gone locally, yet the method returns false.
            customNickNameMaps.remove(nickName);
            // Unlike registration, this passes the nickname rather than the class name to the
            // router.
            ModuleRouterManager.personalCall(UNREGISTER_PERSONAL_CLASS, nickName, null);
            return true;
        }catch(Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }
	
	/**
	 * Throws YUModuleException with code "2" when nickName is in neither table. The callback must
	 * not be null for the branches that read its callback id.
	 */
	public void callNativeModule(String nickName, String method, String param, ICallback callback) throws YUException {

		// Both lookups run up front. A nickname registered in both tables always goes to the
		// built-in handler, because the built-in chain is checked first.
		String nativeNickName = nativeNickNameMaps.get(nickName);
		String customClassName = customNickNameMaps.get(nickName);
		// TextUtils.isEmpty treats a null lookup result as empty, so this fires only when both
		// tables miss.
		if (TextUtils.isEmpty(nativeNickName) && TextUtils.isEmpty(customClassName)) {
			throw new YUModuleException("2", "not found class name.");
		}
		
		// For a custom-only nickname, nativeNickName is null, so the log shows something like
		// "null.pay".
		LogHelper.info(YUModuleManager.class, nativeNickName + "." + method);

		// String.equals and equalsIgnoreCase return false for a null argument. A null
		// nativeNickName therefore passes through every branch below and reaches the final else.
		if (EVENT_LISTENER_ALL.equals(nativeNickName)) {
			// EventListenerNative, KeyboardNative and ScreenBrightNative take the callback id as a
			// separate argument, in addition to the callback itself.
			new EventListenerNative().call(method,param,callback.getCallbackId(),callback);
		} else if (SYSTEMINFO.equalsIgnoreCase(nativeNickName)) {
			new SystemInfoNative().call(method, param, callback);
		} else if (FILE.equalsIgnoreCase(nativeNickName) || FILE_OPERATOR.equalsIgnoreCase(nativeNickName)) {
			// Two module names share one file handler; the handler sees only method and param, not
			// which of the two names was used.
			new FileNative().call(method, param, callback);
		} else if (HTTPREQUEST.equals(nativeNickName)) {
            ModuleRouterManager.httpForJsApi(method, param, callback);
        } else if ( (MEDIA.equalsIgnoreCase(nativeNickName)) || (CAMERA.equalsIgnoreCase(nativeNickName)) || (GALLERY.equalsIgnoreCase(nativeNickName)) ) {
			// Media, Camera and Gallery all reach the same router method. Any difference between
			// them must come from the method name or param.
			ModuleRouterManager.media(method, param, callback);
		} else if (PUSH.equals(nativeNickName)) {
			ModuleRouterManager.push(method, param, callback);
		} else if (STORAGE.equals(nativeNickName)) {
			ModuleRouterManager.storage(method, param, callback);
		} else if (PASTBOARD.equals(nativeNickName)) {
			new ClipboardNative().call(method, param, callback);
		} else if (KEYBOARD.equals(nativeNickName)) {
			new KeyboardNative().call(method, param, callback.getCallbackId(),callback);
		} else if (LOCATION.equals(nativeNickName)) {
			ModuleRouterManager.location(method, param, callback);
		} else if (PLATFORM.equals(nativeNickName)) {
			new PlatformNative().call(method, param, callback);
		} else if (SCREEN.equals(nativeNickName)) {
			new ScreenBrightNative().call(method, param,callback.getCallbackId(),
					callback);
		} else if (TELEPHONY.equals(nativeNickName)) {
			new TelephonyNative().call(method, param, callback);
		} else if (ACTIONSHEET.equals(nativeNickName)) {
			// ActionSheet, Loading and Toast, and later Router, all hand identical arguments to
			// UINative, so the method name alone selects the behaviour.
			new UINative().call(method, param, callback);
		} else if (LOADING.equals(nativeNickName)) {
			new UINative().call(method, param, callback);
		} else if (TOAST.equals(nativeNickName)) {
			new UINative().call(method, param, callback);
		} else if (ZIP.equals(nativeNickName)) {
			new ZipNative().call(method, param, callback);
		} else if (BARCODE.equalsIgnoreCase(nativeNickName)) {
		    ModuleRouterManager.barcode(method, param, callback);
        } else if (APPLICATION.equalsIgnoreCase(nativeNickName)) {
            new ApplicationNative().call(method, param, callback);
        } else if (PASSWORDKEYBOARD.equals(nativeNickName)) {
            ModuleRouterManager.keyboard(method, param, callback);
        } else if (SHARE.equals(nativeNickName)) {
            ModuleRouterManager.share(method, param, callback);
        } else if (OCR.equals(nativeNickName)) {
            ModuleRouterManager.ocr(method, param, callback);
        } else if (FACE.equals(nativeNickName)) {
            ModuleRouterManager.face(method, param, callback);
        } else if (TOUCHID.equals(nativeNickName)) {
            ModuleRouterManager.finger(method, param, callback);
        } else if (DOWNLOAD_FILE.equalsIgnoreCase(nativeNickName)) {
            ModuleRouterManager.fileDownload(method, param, callback);
        } else if (UPLOAD_FILE.equalsIgnoreCase(nativeNickName)) {
            ModuleRouterManager.fileUpload(method, param, callback);
        } else if (CONTACTS.equals(nativeNickName)) {
			new ContactsNative().call(method, param, callback);
		} else if (WEBVIEW.equals(nativeNickName)) {
			new WebViewNative().call(method, param, callback);
		} else if (VOICE.equals(nativeNickName)) {
			ModuleRouterManager.xunfei(method, param, callback);
		} else if (GESTURE.equals(nativeNickName)) {
			ModuleRouterManager.gesturelock(method, param, callback);
		} else if (LANGUAGE.equalsIgnoreCase(nativeNickName)) {
			ModuleRouterManager.language(method, param, callback);
		} else if (NATIVEROUTER.equalsIgnoreCase(nativeNickName)) {
			/* 原生路由方法 */
			new UINative().call(method, param, callback);
		} else if (AUDIO_RECORD.equalsIgnoreCase(nativeNickName)) {
			ModuleRouterManager.audioRecord(method, param, callback);
		} else if (AUDIO_PLAYER.equalsIgnoreCase(nativeNickName)) {
			ModuleRouterManager.audioPlayer(method, param, callback);
		} else if (XINDUN.equalsIgnoreCase(nativeNickName)) {
			ModuleRouterManager.xindun(method, param, callback);
		} else if (WATER_MARK.equalsIgnoreCase(nativeNickName)) {
			ModuleRouterManager.watermark(method, param, callback);
		} else if (CALENDAR.equalsIgnoreCase(nativeNickName)) {
			ModuleRouterManager.calender(method, param, callback);
		} else if (ENCRYPT_DES_ENCRYPT.equalsIgnoreCase(nativeNickName)) {
			new EncryptDesEncryptNative().call(method, param, callback);
		} else {
			// 未匹配内置模块时转交给已注册的自定义插件类
			if (TextUtils.isEmpty(customClassName)) {
				// Reached when the name is built-in but has no branch here. It is also a final
				// guard for the custom path. The message joins the nickname without a space,
				// giving e.g. "...in classPay".
				throw new YUModuleException("2","not found method name in class" + nickName);
			}
            // Wraps the caller's data so the router learns which plugin is meant. For example,
            // nickName "Pay" with param {"a":1} becomes {"nickName":"Pay","param":"{\"a\":1}"}.
            JsonObject paramObject = new JsonObject();
			paramObject.addProperty("nickName", nickName);
			// param is added as a JSON string, not parsed, so the receiver gets it escaped and
			// must parse it again itself.
			paramObject.addProperty("param", param);
			// The plugin method name is passed as the action. The registered class name in
			// customClassName is not sent; the receiver gets only the nickname inside the JSON.
			ModuleRouterManager.personalCall(method, paramObject.toString(), callback);
		}

	}

}
