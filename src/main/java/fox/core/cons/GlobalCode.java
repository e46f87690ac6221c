/*
 * Maps the result codes that feature modules report, held as strings, to user-facing messages read
 * from string resources. Most nested groups hold a HashMap that a static initializer fills once,
 * so each message is resolved the first time that group is used and is then reused. Each such
 * group's getMsgByCode looks the code up in its own map and falls back to the invalid-code message
 * for anything absent, including null. Permission instead branches on every call, WebViewCode also
 * consults BridgeCode's map, and several groups only declare codes with no lookup. Each group keys
 * its own map, so one string such as "0" can be a key in many groups without collision.
 */
package fox.core.cons;

import fox.core.R;
import fox.core.util.ResourseUtil;

import java.util.HashMap;

/**
 * Serves only as a namespace: every member is a static nested class, and Java initializes each
 * nested class separately. Touching GlobalCode therefore reads no resources. A group's map is
 * built only when that group is first used.
 */
public class GlobalCode {

    /**
     * Declares codes only, with no message map or lookup method, so any text for these codes must
     * come from the caller.
     */
    public static class HttpCode {
        public static String HTTP_PARAM_ERROR = "50001";
        public static String HTTP_PARAM_CONSULT_EMPTY = "50002";
        public static String HTTP_PARAM_CANNOT_ENCRIPTY_EMPTY_CONTENT = "50003";
    }

    /**
     * Generic outcome codes for bridge calls, where "0" is success and "1" is continued.
     * WebViewCode also reads this map as its fallback, so adding or changing an entry here changes
     * the messages that WebViewCode returns too.
     */
    public static class BridgeCode {
        /**
         * Private, but WebViewCode reads it directly, which the shared enclosing class permits.
         * The static block below is the only place it is written; after that it is only read.
         * Java's class-initialization guarantee makes the filled map visible to any thread that
         * uses the class afterwards.
         */
        private static HashMap<String,String> bridgeCodeMap = new HashMap<String,String>();
        /**
         * These fields are public static but not final. The static block copies their values at
         * initialization time as map keys. If a field is reassigned later, the map stays keyed by
         * the old string, and getMsgByCode for the new value returns the invalid-code text.
         */
        public static String BRIDGE_CALL_SUCCESS = "0";
        public static String BRIDGE_CALL_CONTINUED = "1";
        public static String BRIDGE_EXCEPTION_MODULE = "10001";
        public static String BRIDGE_EXCEPTION_ACTION = "10002";
        public static String BRIDGE_EXCEPTION_DATA = "10003";
        public static String BRIDGE_GENERAL_CANCEL = "10006";
        static {
            bridgeCodeMap.put(BRIDGE_EXCEPTION_MODULE, ResourseUtil.getStringById(R.string.bridge_exception_module));
            bridgeCodeMap.put(BRIDGE_EXCEPTION_ACTION, ResourseUtil.getStringById(R.string.bridge_exception_action));
            bridgeCodeMap.put(BRIDGE_EXCEPTION_DATA, ResourseUtil.getStringById(R.string.bridge_exception_data));
            bridgeCodeMap.put(BRIDGE_CALL_SUCCESS, ResourseUtil.getStringById(R.string.ok));
            bridgeCodeMap.put(BRIDGE_CALL_CONTINUED, ResourseUtil.getStringById(R.string.ok_progress));
            bridgeCodeMap.put(BRIDGE_GENERAL_CANCEL, ResourseUtil.getStringById(R.string.bridge_operate_cancel));

        }
        /**
         * Example: "10002" is a key, so the bridge_exception_action text is returned. "10004" is
         * not a key, so the invalid_code text is returned instead, and that fallback is fetched on
         * each call rather than cached. A null code also gets the fallback, because no null key is
         * ever put.
         */
        public static String getMsgByCode(String code){
            if(bridgeCodeMap.containsKey(code)){
                // containsKey is checked before get, so if getStringById had stored null for a
                // declared code, that null is returned here rather than the fallback text.
                return bridgeCodeMap.get(code);
            }
            return ResourseUtil.getStringById(R.string.invalid_code);
        }
    }

    /**
     * Fingerprint outcomes: "0" plus 55001 through 55012. The static block puts all thirteen
     * declared codes, so only strings that are not declared here reach the invalid-code fallback.
     */
    public static class FingerCode{
        private static HashMap<String,String> fingerCodeMap = new HashMap<String,String>();
        /**
         * The same "0" appears in many groups with different texts. FingerCode.getMsgByCode("0")
         * gives the finger_success text, while BridgeCode.getMsgByCode("0") gives the ok text. Ask
         * the same group that produced the code.
         */
        public static String FINGER_OK = "0";
        public static String FINGER_CHANGED = "55001";
        public static String FINGER_NOT_SUPPORT = "55002";
        public static String FINGER_CANCELED_SYSTEM = "55003";
        public static String FINGER_CANCELED_USER = "55004";
        public static String FINGER_AUTHORIZATION_FAILD = "55005";
        public static String FINGER_NO_PWD = "55006";
        public static String FINGER_UNAVAILABLE_TOUCHID= "55007";
        public static String FINGER_TOUCHID_NOREGISTER= "55008";
        public static String FINGER_ENTER_PWD= "55009";
        public static String FINGER_OTHER= "55010";
        public static String FINGER_UPDATE_EXCEPTION= "55011";
        public static String FINGER_LOCK_EXCEPTION= "55012";

        static {
            // Keys come from the fields' current values and are all distinct, so no put overwrites
            // another. The order of insertion has no effect on lookups.
            fingerCodeMap.put(FINGER_OK, ResourseUtil.getStringById(R.string.finger_success));
            fingerCodeMap.put(FINGER_CHANGED, ResourseUtil.getStringById(R.string.finger_changed));
            fingerCodeMap.put(FINGER_NOT_SUPPORT, ResourseUtil.getStringById(R.string.finger_not_support));
            fingerCodeMap.put(FINGER_CANCELED_SYSTEM, ResourseUtil.getStringById(R.string.finger_cancel_system));
            fingerCodeMap.put(FINGER_CANCELED_USER, ResourseUtil.getStringById(R.string.finger_cancel_user));
            fingerCodeMap.put(FINGER_AUTHORIZATION_FAILD, ResourseUtil.getStringById(R.string.finger_authorization_faild));

            fingerCodeMap.put(FINGER_NO_PWD, ResourseUtil.getStringById(R.string.finger_no_pwd));
            fingerCodeMap.put(FINGER_UNAVAILABLE_TOUCHID, ResourseUtil.getStringById(R.string.finger_unavailable_touchid));
            fingerCodeMap.put(FINGER_TOUCHID_NOREGISTER, ResourseUtil.getStringById(R.string.finger_touchid_noregister));
            fingerCodeMap.put(FINGER_ENTER_PWD, ResourseUtil.getStringById(R.string.finger_enter_pwd));
            // The catch-all fingerprint code shares the generic other_exception text rather than
            // having a fingerprint-specific message.
            fingerCodeMap.put(FINGER_OTHER, ResourseUtil.getStringById(R.string.other_exception));
            fingerCodeMap.put(FINGER_UPDATE_EXCEPTION, ResourseUtil.getStringById(R.string.finger_update_exception));
            fingerCodeMap.put(FINGER_LOCK_EXCEPTION, ResourseUtil.getStringById(R.string.finger_lock_exception));

        }
        /**
         * Example: "55004" returns the finger_cancel_user text. "55013" is not declared, so it
         * falls through to the invalid_code text.
         */
        public static String getMsgByCode(String code){
            if(fingerCodeMap.containsKey(code)){
                return fingerCodeMap.get(code);
            }
            return ResourseUtil.getStringById(R.string.invalid_code);
        }
    }

    /**
     * Keeps no map. The message is chosen by string comparison on every call, so each call reads
     * the current resource text instead of text cached at class initialization.
     */
    public static class Permission{
        public static final String USER_UNAUTHORIZED_CALL_PHONE = "52003";
        public static final String USER_STORAGE = "52004";
        public static final String USER_UNAUTHORIZED_CAMERA = "52001";
        public static final String USER_UNAUTHORIZED_GALLERY = "52002";
        public static final String USER_AUDIO = "52005";
        /**
         * Calling equals on the constant keeps a null code from throwing. Null, unknown codes, and
         * USER_UNAUTHORIZED_GALLERY ("52002"), which has no branch of its own, all return the
         * generic exception_permisson text.
         */
        public static String getMsgByCode(String code){
            // The generic text is set first, so the if chain only has to override it for the four
            // codes that have a specific message.
            String msg = ResourseUtil.getStringById(R.string.exception_permisson);
            if(USER_UNAUTHORIZED_CALL_PHONE.equals(code)){
                msg = ResourseUtil.getStringById(R.string.dial_exception_permission);
            }else if(USER_STORAGE.equals(code)){
                msg = ResourseUtil.getStringById(R.string.storage_exception_permission);
            }else if(USER_UNAUTHORIZED_CAMERA.equals(code)){
                msg = ResourseUtil.getStringById(R.string.camera_exception_permission);
            }else if (USER_AUDIO.equals(code)){
                msg = ResourseUtil.getStringById(R.string.audio_exception_permission);
            }
            return msg;
        }
    }

    /**
     * Declares codes only, with no lookup. MAST_PARAM_EMPTY also exists in Picture with a
     * different value, so always qualify it with the class name.
     */
    public static class BarCode {
        public  static final String BAR_DECODE_FAIL = "68001";
        public  static final String MAST_PARAM_EMPTY = "68002";
        public  static final String CREATE_QRCODE_FAIL = "68003";
    }

    /**
     * Declares codes only, with no lookup. PARAM_ERROR here is "53002", while Picture and Audio
     * give the same name other values.
     */
    public static class Camera {
        public static final String CAPTURE_OR_VIDEO_FAIL = "53001";
        public static final String PARAM_ERROR = "53002";
    }

    /**
     * Declares codes only, with no lookup. These constants are final, unlike the mapped groups, so
     * their values cannot be reassigned.
     */
    public static class Picture {
        public static final String RESOURCE_NOT_EXIST = "65001";
        public static final String SAVE_FAIL = "65002";
        public static final String MAST_PARAM_EMPTY = "65003";
        public static final String PARAM_ERROR = "65004";
    }

    /**
     * Declares codes only, with no lookup, covering 79001 through 79004.
     */
    public static class Audio {
        public static final String MAST_PARAM_EMPTY = "79001";
        public static final String PARAM_ERROR = "79002";
        public static final String RECORDER_FAIL = "79003";
        public static final String PLAY_FAIL = "79004";
    }

    /**
     * Declares download codes only, with no map. The values jump from 60002 to 60010, and nothing
     * here resolves them to text.
     */
    public static class DownloadFileErrorCode {
        public static String DOWNLOAD_FILE_PARAM_ERROR = "60001";
        public static String DOWNLOAD_FILE_MAST_PARAM_EMPTY = "60002";
        public static String DOWNLOAD_FILE_NOEXIST = "60010";
        public static String DOWNLOAD_FILE_EXCEPTION = "60011";
        public static String DOWNLOAD_FILE_NOTSTART_DISABLE_DOWNLOAD = "60012";
        public static String DOWNLOAD_FILE_NODOWNING_DISABLE_PAUSE = "60013";
        public static String DOWNLOAD_FILE_NOPAUSE_DISABLE_RESUME = "60014";
    }

    /**
     * Declares upload codes only, with no map. 66001 and 66002 mirror the download group's
     * parameter codes, and 66010 through 66016 cover the remaining upload cases.
     */
    public static class UploadFileErrorCode {
        public static String UPLOAD_FILE_PARAM_ERROR = "66001";
        public static String UPLOAD_FILE_MAST_PARAM_EMPTY = "66002";
        public static String UPLOAD_FILE_NOEXIST = "66010";
        public static String UPLOAD_FILE_EXCEPTION = "66011";
        public static String UPLOAD_FILE_NEED_ADDFILE = "66012";
        public static String UPLOAD_FILE_ADDFILE_RUNNING = "66013";
        public static String UPLOAD_FILE_ADDDATA_KEY_EXIST = "66014";
        public static String UPLOAD_FILE_ADDFILE_KEY_EXIST = "66015";
        public static String UPLOAD_FILE_ADDFILE_PATH_ERROR = "66016";

    }
    /**
     * Codes for application and web-view page actions. 58003 and 58004 are declared but never put
     * into the map, so getMsgByCode returns the invalid_code text for them.
     */
    public static class ApplicationCode {
        private static HashMap<String,String> applicationMap = new HashMap<String,String>();
        /**
         * Success here is "0" and maps to the same ok text that BridgeCode uses for its success
         * code.
         */
        public static String APPLICATIO_DIAL_OK = "0";
        public static String APPLICATIO_MAST_PARAM_EMPTY = "58002";
        public static String APPLICATIO_OPEN_DOC_URL_ERROR = "58003";
        public static String APPLICATIO_OPEN_FILE_NOEXISTS = "58004";
        public static String APPLICATIO_PARAM_ERROR = "58005";
        public static String WEBVIEW_PATH_EXCEPTION = "58006";
        public static String WEBVIEW_PATH_FORMART_EXCEPTION= "58007";
        public static String WEBVIEW_HIDE_EXCEPTION= "58008";
        public static String WEBVIEW_LOAD_EXCEPTION= "58009";


        static {
            // The parameter codes reuse the shared exception_params and exception_empty_params
            // texts, which OCR, Push, Face, Share and WebViewCode also use.
            applicationMap.put(APPLICATIO_DIAL_OK, ResourseUtil.getStringById(R.string.ok));
            applicationMap.put(APPLICATIO_PARAM_ERROR, ResourseUtil.getStringById(R.string.exception_params));
            applicationMap.put(APPLICATIO_MAST_PARAM_EMPTY, ResourseUtil.getStringById(R.string.exception_empty_params));
            applicationMap.put(WEBVIEW_PATH_EXCEPTION, ResourseUtil.getStringById(R.string.web_path_exception));
            applicationMap.put(WEBVIEW_HIDE_EXCEPTION, ResourseUtil.getStringById(R.string.webview_hide_exception));
            applicationMap.put(WEBVIEW_PATH_FORMART_EXCEPTION, ResourseUtil.getStringById(R.string.webview_path_formart_exception));
            applicationMap.put(WEBVIEW_LOAD_EXCEPTION, ResourseUtil.getStringById(R.string.webview_load_exception));


        }
        /**
         * Example: "58007" returns the webview_path_formart_exception text, and "58003" returns
         * the invalid_code text because it has no entry.
         */
        public static String getMsgByCode(String code){
            if(applicationMap.containsKey(code)){
                return applicationMap.get(code);
            }
            return ResourseUtil.getStringById(R.string.invalid_code);
        }
    }
    /**
     * OCR outcomes. The empty-parameter code 59000 sits below the general parameter code 59001,
     * and the static block maps all six declared codes.
     */
    public static class OCR {
        private static HashMap<String,String> ocrCodeMap = new HashMap<String,String>();
        public static String OCR_OK = "0";
        public static String OCR_EXCEPTION_PARAMS = "59001";
        public static String OCR_EXCEPTION_EMPTY_PARAMS = "59000";
        public static String OCR_EXCEPTION_UNSUPPORT_TYPE = "59002";
        public static String OCR_EXCEPTION_RECOGNIZE = "59003";
        public static String OCR_INIT_FAILD = "59004";
        static {
            ocrCodeMap.put(OCR_OK, ResourseUtil.getStringById(R.string.ok));
            ocrCodeMap.put(OCR_EXCEPTION_PARAMS, ResourseUtil.getStringById(R.string.exception_params));
            ocrCodeMap.put(OCR_EXCEPTION_EMPTY_PARAMS, ResourseUtil.getStringById(R.string.exception_empty_params));
            ocrCodeMap.put(OCR_EXCEPTION_UNSUPPORT_TYPE, ResourseUtil.getStringById(R.string.exception_not_support_type));
            ocrCodeMap.put(OCR_EXCEPTION_RECOGNIZE, ResourseUtil.getStringById(R.string.ocr_exception_recognize));
            ocrCodeMap.put(OCR_INIT_FAILD, ResourseUtil.getStringById(R.string.ocr_init_faild));
        }
        /**
         * Example: "59002" returns the exception_not_support_type text, while "59005" is not
         * declared and returns the invalid_code text.
         */
        public static String getMsgByCode(String code){
            if(ocrCodeMap.containsKey(code)){
                return ocrCodeMap.get(code);
            }
            return ResourseUtil.getStringById(R.string.invalid_code);
        }
    }
    /**
     * Push outcomes. PUSH_EVENT_CALLBACK is "1", the same string as BridgeCode's continued code.
     * Because each group has its own map, the text depends on which group is asked.
     */
    public static class Push{
        private static HashMap<String,String> pushCodeMap = new HashMap<String,String>();
        public static String PUSH_OK = "0";
        public static String PUSH_EXCEPTION_PARAMS = "57001";
        public static String PUSH_EMPTY_EXCEPTION_PARAMS = "57000";
        public static String PUSH_EXCEPTION_NO_NOTIFICATION = "57002";
        public static String PUSH_EVENT_CALLBACK = "1";
        public static String PUSH_EXCEPTION_ALAIS = "57003";
        static {
            pushCodeMap.put(PUSH_OK, ResourseUtil.getStringById(R.string.ok));
            pushCodeMap.put(PUSH_EXCEPTION_PARAMS, ResourseUtil.getStringById(R.string.exception_params));
            pushCodeMap.put(PUSH_EMPTY_EXCEPTION_PARAMS, ResourseUtil.getStringById(R.string.exception_empty_params));
            pushCodeMap.put(PUSH_EXCEPTION_NO_NOTIFICATION, ResourseUtil.getStringById(R.string.push_exception_no_notification));
            pushCodeMap.put(PUSH_EVENT_CALLBACK, ResourseUtil.getStringById(R.string.push_event_callback));
            pushCodeMap.put(PUSH_EXCEPTION_ALAIS, ResourseUtil.getStringById(R.string.push_exception_alais));
        }
        /**
         * Example: "57003" returns the push_exception_alais text, and "1" returns the
         * push_event_callback text, not BridgeCode's ok_progress text.
         */
        public static String getMsgByCode(String code){
            if(pushCodeMap.containsKey(code)){
                return pushCodeMap.get(code);
            }
            return ResourseUtil.getStringById(R.string.invalid_code);
        }
    }
    /**
     * Face and identity-recognition outcomes. All eight declared codes are mapped, from "0"
     * through 62006.
     */
    public static class Face {
        private static HashMap<String,String> faceCodeMap = new HashMap<String,String>();
        public static String FACE_OK = "0";
        public static String FACE_EXCEPTION_PARAMS = "62001";
        public static String FACE_EXCEPTION_EMPTY_PARAMS = "62000";
        public static String FACE_EXCEPTION_RECOGNIZE = "62002";
        public static String FACE_CANCLE_ID_RECOGNIZE = "62003";
        public static String FACE_EXCEPTION_LIVE_RECOGNIZE = "62004";
        public static String FACE_CANCEL_LIVE_RECOGNIZE = "62005";
        public static String FACE_TIMEOUT_LIVE_RECOGNIZE = "62006";
        static {
            faceCodeMap.put(FACE_OK, ResourseUtil.getStringById(R.string.ok));
            faceCodeMap.put(FACE_EXCEPTION_PARAMS, ResourseUtil.getStringById(R.string.exception_params));
            faceCodeMap.put(FACE_EXCEPTION_EMPTY_PARAMS, ResourseUtil.getStringById(R.string.exception_empty_params));
            faceCodeMap.put(FACE_EXCEPTION_RECOGNIZE, ResourseUtil.getStringById(R.string.exception_id_recognize));
            faceCodeMap.put(FACE_CANCLE_ID_RECOGNIZE, ResourseUtil.getStringById(R.string.cancel_id_recognize));
            faceCodeMap.put(FACE_EXCEPTION_LIVE_RECOGNIZE, ResourseUtil.getStringById(R.string.exception_live_recongnize));
            faceCodeMap.put(FACE_CANCEL_LIVE_RECOGNIZE, ResourseUtil.getStringById(R.string.cancel_live_recognize));
            // The timeout code maps to the alive_time_out resource rather than a key named after
            // the face group.
            faceCodeMap.put(FACE_TIMEOUT_LIVE_RECOGNIZE, ResourseUtil.getStringById(R.string.alive_time_out));
        }
        public static String getMsgByCode(String code){
            if(faceCodeMap.containsKey(code)){
                return faceCodeMap.get(code);
            }
            return ResourseUtil.getStringById(R.string.invalid_code);
        }
    }
    /**
     * Sharing outcomes. 64007 through 64010 are declared but never put into the map, so
     * getMsgByCode returns the invalid_code text for them. The field order does not follow numeric
     * order: 64003 is declared before 64002.
     */
    public static class Share {
        private static HashMap<String,String> shareCodeMap = new HashMap<String,String>();
        public static String SHARE_OK = "0";
        public static String SHARE_NO_WECHAT_CLIENT = "64000";
        public static String SHARE_EXCEPTION_OTHER = "64001";
        public static String SHARE_NOT_FOUND_FILE = "64003";
        public static String SHARE_CANCEL = "64002";
        public static String SHARE_EXCEPTION_PARAMS = "64004";
        public static String SHARE_EXCEPTION_NOT_SUPPORT_PLATFORM = "64005";
        public static String SHARE_NO_DINGDING_CLIENT = "64006";
        public static String SHARE_NOT_SUPPORT_SHARE_WEIBO = "64007";
        public static String SHARE_NOT_SUPPORT_SHARE_WECHAT = "64008";
        public static String SHARE_NOT_SUPPORT_SHARE_WECHAT_MOMENT = "64009";
        public static String SHARE_NOT_SUPPORT_SHARE_DINGDING = "64010";
        public static String SHARE_EXCEPTION_EMPTY_PARAMS = "64011";
        public static String SHARE_EXCEPTION_PERMISSION_DENIED = "64012";


        static {
            // HashMap ignores insertion order, so entries can be listed in any order without
            // changing what a lookup returns.
            shareCodeMap.put(SHARE_OK, ResourseUtil.getStringById(R.string.ok));
            shareCodeMap.put(SHARE_NO_WECHAT_CLIENT, ResourseUtil.getStringById(R.string.no_wechat_client));
            shareCodeMap.put(SHARE_NO_DINGDING_CLIENT, ResourseUtil.getStringById(R.string.no_dingding_client));
            shareCodeMap.put(SHARE_EXCEPTION_OTHER, ResourseUtil.getStringById(R.string.share_faild));
            shareCodeMap.put(SHARE_CANCEL, ResourseUtil.getStringById(R.string.cancel_share));
            shareCodeMap.put(SHARE_NOT_FOUND_FILE, ResourseUtil.getStringById(R.string.not_found_file));
            shareCodeMap.put(SHARE_EXCEPTION_PARAMS, ResourseUtil.getStringById(R.string.exception_params));
            shareCodeMap.put(SHARE_EXCEPTION_EMPTY_PARAMS, ResourseUtil.getStringById(R.string.exception_empty_params));
            shareCodeMap.put(SHARE_EXCEPTION_NOT_SUPPORT_PLATFORM, ResourseUtil.getStringById(R.string.not_support_platform));
            shareCodeMap.put(SHARE_EXCEPTION_PERMISSION_DENIED, ResourseUtil.getStringById(R.string.not_permission_read));

        }
        /**
         * Example: "64002" returns the cancel_share text, while "64008" is declared but unmapped
         * and returns the invalid_code text.
         */
        public static String getMsgByCode(String code){
            if(shareCodeMap.containsKey(code)){
                return shareCodeMap.get(code);
            }
            return ResourseUtil.getStringById(R.string.invalid_code);
        }
    }
    /**
     * Password-keyboard outcomes, 63001 through 63003. All three are mapped, using the
     * empty_params and err_params texts that Screen and SystemInfo share.
     */
    public static class PasswordKeyboard {
        private static HashMap<String,String> PasswordKeyboardCodeMap = new HashMap<String,String>();
        public static String PASSWORDKEYBOARD_EXCEPTION_EMPTY_PARAMS = "63001";
        public static String PASSWORDKEYBOARD_NOT_SUPPORT_ENCRYPT_TYPE = "63002";
        public static String PASSWORDKEYBOARD_ERR_PARAMS = "63003";

        static {
            PasswordKeyboardCodeMap.put(PASSWORDKEYBOARD_EXCEPTION_EMPTY_PARAMS, ResourseUtil.getStringById(R.string.empty_params));
            PasswordKeyboardCodeMap.put(PASSWORDKEYBOARD_NOT_SUPPORT_ENCRYPT_TYPE, ResourseUtil.getStringById(R.string.not_support_encrypt_type));
            PasswordKeyboardCodeMap.put(PASSWORDKEYBOARD_ERR_PARAMS, ResourseUtil.getStringById(R.string.err_params));
        }
        public static String getMsgByCode(String code){
            if(PasswordKeyboardCodeMap.containsKey(code)){
                return PasswordKeyboardCodeMap.get(code);
            }
            return ResourseUtil.getStringById(R.string.invalid_code);
        }
    }
    /**
     * Compression outcomes. 67001 and 67003 are not declared, and every declared code from 67002
     * through 67008 has a map entry.
     */
    public static class Compress {
        private static HashMap<String,String> CompressCodeMap = new HashMap<String,String>();
        public static String COMPRESS_EXCEPTION_ERROR_PARAMS = "67002";
        public static String COMPRESS_EXCEPTION_OPERATE_FAIL = "67004";
        public static String COMPRESS_PICTURE_EXCEPTION_INFO_FAIL = "67005";
        public static String COMPRESS_FILE_OR_FOLDER_IS_NOT_EXIST = "67006";
        public static String COMPRESS_NOT_SUPPORT_FILE_SYSTEM_ = "67007";
        public static String COMPRESS_EXCEPTION_EMPTY_PARAMS = "67008";

        static {
            // The general parameter code uses the param_exception_error_params resource, while the
            // other entries use compression-specific keys.
            CompressCodeMap.put(COMPRESS_EXCEPTION_ERROR_PARAMS, ResourseUtil.getStringById(R.string.param_exception_error_params));
            CompressCodeMap.put(COMPRESS_EXCEPTION_OPERATE_FAIL, ResourseUtil.getStringById(R.string.presses_exception_operate_fail));
            CompressCodeMap.put(COMPRESS_PICTURE_EXCEPTION_INFO_FAIL, ResourseUtil.getStringById(R.string.presses_picture_exception_info_fail));
            CompressCodeMap.put(COMPRESS_FILE_OR_FOLDER_IS_NOT_EXIST, ResourseUtil.getStringById(R.string.presses_file_or_folder_is_not_exist));
            CompressCodeMap.put(COMPRESS_NOT_SUPPORT_FILE_SYSTEM_, ResourseUtil.getStringById(R.string.presses_not_support_file_system_));
            CompressCodeMap.put(COMPRESS_EXCEPTION_EMPTY_PARAMS, ResourseUtil.getStringById(R.string.compress_exception_empty_params));

        }
        /**
         * Example: "67006" returns the presses_file_or_folder_is_not_exist text, and "67003"
         * returns the invalid_code text.
         */
        public static String getMsgByCode(String code){
            if(CompressCodeMap.containsKey(code)){
                return CompressCodeMap.get(code);
            }
            return ResourseUtil.getStringById(R.string.invalid_code);
        }
    }
    /**
     * Location outcomes 51000, 51002, 51005, 51006 and 51007. Each has a location-specific
     * message, and all five are mapped.
     */
    public static class Location {
        private static HashMap<String,String> LocationCodeMap = new HashMap<String,String>();
        public static String LOCATION_PERMISSION_IS_NOT_ENABLED = "51000";
        public static String LOCATION_EXCEPTION_ERROR = "51002";
        public static String LOCATION_PARAMS_ERROR = "51005";
        public static String LOCATION_LISTENING_IS_NOT_SET = "51006";
        public static String LOCATION_LISTENING_PARAM_NOT_EMPTY = "51007";

        static {
            LocationCodeMap.put(LOCATION_PERMISSION_IS_NOT_ENABLED, ResourseUtil.getStringById(R.string.location_permission_is_not_enabled));
            LocationCodeMap.put(LOCATION_EXCEPTION_ERROR, ResourseUtil.getStringById(R.string.location_exception_error));
            LocationCodeMap.put(LOCATION_PARAMS_ERROR, ResourseUtil.getStringById(R.string.location_params_error));
            LocationCodeMap.put(LOCATION_LISTENING_IS_NOT_SET, ResourseUtil.getStringById(R.string.location_listening_is_not_set));
            LocationCodeMap.put(LOCATION_LISTENING_PARAM_NOT_EMPTY, ResourseUtil.getStringById(R.string.location_listening_param_not_empty));
        }
        /**
         * Unknown or null codes, such as "51001", which is not declared, return the invalid_code
         * text.
         */
        public static String getMsgByCode(String code){
            if(LocationCodeMap.containsKey(code)){
                return LocationCodeMap.get(code);
            }
            return ResourseUtil.getStringById(R.string.invalid_code);
        }
    }

    /**
     * Storage outcomes 56000, 56001 and 56003. All three are mapped to storage-specific texts.
     */
    public static class Storage {
        private static HashMap<String,String> StorageCodeMap = new HashMap<String,String>();
        public static String STORAGE_IS_EMPTY_PARAMS = "56000";
        public static String STORAGE_NOT_SUPPORT_PARAMS = "56001";
        public static String STORAGE_OPERATE_FAIL = "56003";

        static {
            StorageCodeMap.put(STORAGE_IS_EMPTY_PARAMS, ResourseUtil.getStringById(R.string.storage_is_empty_params));
            StorageCodeMap.put(STORAGE_NOT_SUPPORT_PARAMS, ResourseUtil.getStringById(R.string.storage_not_support_params));
            StorageCodeMap.put(STORAGE_OPERATE_FAIL, ResourseUtil.getStringById(R.string.storage_operate_fail));
        }
        public static String getMsgByCode(String code){
            if(StorageCodeMap.containsKey(code)){
                return StorageCodeMap.get(code);
            }
            return ResourseUtil.getStringById(R.string.invalid_code);
        }
    }

    /**
     * Contact outcomes. Both declared codes, 71000 and 71001, have entries.
     */
    public static class Contact {
        private static HashMap<String,String> ContactCodeMap = new HashMap<String,String>();
        public static String CONTACT_PERMISSION_IS_NOT_ENABLED = "71000";
        public static String CONTACT_GET_FAIL = "71001";
        static {
            ContactCodeMap.put(CONTACT_PERMISSION_IS_NOT_ENABLED, ResourseUtil.getStringById(R.string.contact_permission_is_not_enabled));
            ContactCodeMap.put(CONTACT_GET_FAIL, ResourseUtil.getStringById(R.string.contact_get_fail));
        }
        public static String getMsgByCode(String code){
            if(ContactCodeMap.containsKey(code)){
                return ContactCodeMap.get(code);
            }
            return ResourseUtil.getStringById(R.string.invalid_code);
        }
    }

    /**
     * Event-registration outcomes. The not-supported code reuses the generic not_support_code
     * text.
     */
    public static class EventType {
        private static HashMap<String,String> eventCodeMap = new HashMap<String,String>();
        public static String EVENT_NOT_SUPPORT = "69001";
        public static String EVENT_HAS_EXIST = "69002";
        static {
            eventCodeMap.put(EVENT_NOT_SUPPORT, ResourseUtil.getStringById(R.string.not_support_code));
            eventCodeMap.put(EVENT_HAS_EXIST, ResourseUtil.getStringById(R.string.event_has_exist));
        }
        public static String getMsgByCode(String code){
            if(eventCodeMap.containsKey(code)){
                return eventCodeMap.get(code);
            }
            return ResourseUtil.getStringById(R.string.invalid_code);
        }

    }
    /**
     * Screen outcomes. Both codes reuse the shared empty_params and err_params texts.
     */
    public static class Screen {
        private static HashMap<String,String> ScreenCodeMap = new HashMap<String,String>();
        public static String SCREEN_IS_EMPTY_PARAMS = "70000";
        public static String SCREEN_EXCEPTION_ERROR_PARAMS = "70001";
        static {
            ScreenCodeMap.put(SCREEN_IS_EMPTY_PARAMS, ResourseUtil.getStringById(R.string.empty_params));
            ScreenCodeMap.put(SCREEN_EXCEPTION_ERROR_PARAMS, ResourseUtil.getStringById(R.string.err_params));
        }
        public static String getMsgByCode(String code){
            if(ScreenCodeMap.containsKey(code)){
                return ScreenCodeMap.get(code);
            }
            return ResourseUtil.getStringById(R.string.invalid_code);
        }
    }
    /**
     * A single UI parameter code. Any other string passed to getMsgByCode gets the invalid_code
     * text.
     */
    public static class UI {
        private static HashMap<String,String> UICodeMap = new HashMap<String,String>();
        public static String UI_PARAM_EXCEPTION_ERROR_PARAMS = "72000";
        static {
            UICodeMap.put(UI_PARAM_EXCEPTION_ERROR_PARAMS, ResourseUtil.getStringById(R.string.err_params));
        }
        public static String getMsgByCode(String code){
            if(UICodeMap.containsKey(code)){
                return UICodeMap.get(code);
            }
            return ResourseUtil.getStringById(R.string.invalid_code);
        }
    }

    /**
     * System-info outcomes. The error and empty codes reuse the shared err_params and empty_params
     * texts.
     */
    public static class SystemInfo {
        private static HashMap<String,String> SystemInfoCodeMap = new HashMap<String,String>();
        public static String SYSTEMINFO_PARAM_EXCEPTION_ERROR_PARAMS = "73000";
        public static String SYSTEMINFO_PARAM_IS_EMPTY = "73001";
        static {
            SystemInfoCodeMap.put(SYSTEMINFO_PARAM_EXCEPTION_ERROR_PARAMS, ResourseUtil.getStringById(R.string.err_params));
            SystemInfoCodeMap.put(SYSTEMINFO_PARAM_IS_EMPTY, ResourseUtil.getStringById(R.string.empty_params));
        }
        public static String getMsgByCode(String code){
            if(SystemInfoCodeMap.containsKey(code)){
                return SystemInfoCodeMap.get(code);
            }
            return ResourseUtil.getStringById(R.string.invalid_code);
        }
    }
    /**
     * Declares voice codes only, with no lookup, so no text is attached to them here.
     */
    public static class Voice {
        public static String VOICE_MAST_PARAM_EMPTY = "74000";
        public static String VOICE_COMPOSITE_FAIL = "74001";
    }
    /**
     * File and IO outcomes. The map holds the ten string codes declared below, each with an
     * io-specific message.
     */
    public static class File {
        private static HashMap<String,String> ioCodeMap = new HashMap<String,String>();
        /**
         * An int, unlike every other code in this file. It is never a key in ioCodeMap, so passing
         * its digits as a string to getMsgByCode yields the invalid_code text.
         */
        public static int IO_FILE_PICK_REQUEST_CODE = 61022;

        public static String IO_EXCEPTION_EMPTY_PARAMS = "61000";
        public static String IO_EXCEPTION_FILE_OR_FOLDER_INEXISTENCE_PARAMS = "61003";
        public static String IO_EXCEPTION_OPERATE_FAILURE_PARAMS = "61005";
        public static String IO_EXCEPTION_PARAMS_FAILURE = "61008";
        public static String IO_EXCEPTION_NOT_SUPPORT_FILESYSTEM = "61010";
        public static String IO_EXCEPTION_CREATE_FILE_FAILURE = "61011";
        public static String IO_EXCEPTION_CREATE_FAILURE_PARAMS = "61012";
        public static String IO_EXCEPTION_REMOVE_FAILURE_PARAMS = "61014";
        public static String IO_EXCEPTION_NOT_PARENT_TO_CHILD_PARAMS = "61019";
        public static String IO_EXCEPTION_FILE_TAKE_UP_PARAMS = "61021";
        static {
            ioCodeMap.put(IO_EXCEPTION_EMPTY_PARAMS, ResourseUtil.getStringById(R.string.io_exception_empty_params));
            ioCodeMap.put(IO_EXCEPTION_FILE_OR_FOLDER_INEXISTENCE_PARAMS, ResourseUtil.getStringById(R.string.io_exception_file_or_folder_inexistence_params));
            ioCodeMap.put(IO_EXCEPTION_OPERATE_FAILURE_PARAMS, ResourseUtil.getStringById(R.string.io_exception_operate_failure_params));
            ioCodeMap.put(IO_EXCEPTION_PARAMS_FAILURE, ResourseUtil.getStringById(R.string.io_exception_params_failure));
            ioCodeMap.put(IO_EXCEPTION_NOT_SUPPORT_FILESYSTEM, ResourseUtil.getStringById(R.string.io_exception_not_support_filesystem));
            ioCodeMap.put(IO_EXCEPTION_CREATE_FILE_FAILURE, ResourseUtil.getStringById(R.string.io_exception_create_file_failure));
            ioCodeMap.put(IO_EXCEPTION_CREATE_FAILURE_PARAMS, ResourseUtil.getStringById(R.string.io_exception_create_failure_params));
            ioCodeMap.put(IO_EXCEPTION_REMOVE_FAILURE_PARAMS, ResourseUtil.getStringById(R.string.io_exception_remove_failure_params));
            ioCodeMap.put(IO_EXCEPTION_NOT_PARENT_TO_CHILD_PARAMS, ResourseUtil.getStringById(R.string.io_exception_not_parent_to_child_params));
            ioCodeMap.put(IO_EXCEPTION_FILE_TAKE_UP_PARAMS, ResourseUtil.getStringById(R.string.io_exception_file_take_up_params));

        }
        /**
         * Example: "61014" returns the io_exception_remove_failure_params text. "61001" is not
         * declared and returns the invalid_code text.
         */
        public static String getMsgByCode(String code){
            if(ioCodeMap.containsKey(code)){
                return ioCodeMap.get(code);
            }
            return ResourseUtil.getStringById(R.string.invalid_code);
        }
    }
    /**
     * A single language parameter code, mapped to the shared exception_params text.
     */
    public static class Language {
        private static HashMap<String,String> languageCodeMap = new HashMap<String,String>();
        public static String LANGUAGE_CODE_EXCEPTION_PARAMS = "77001";
        static {
            languageCodeMap.put(LANGUAGE_CODE_EXCEPTION_PARAMS, ResourseUtil.getStringById(R.string.exception_params));
        }
        public static String getMsgByCode(String code){
            if(languageCodeMap.containsKey(code)){
                return languageCodeMap.get(code);
            }
            return ResourseUtil.getStringById(R.string.invalid_code);
        }
    }
    /**
     * Web-view outcomes 11003 through 11006, with BridgeCode's map consulted as a second source.
     */
    public static class WebViewCode {
        private static HashMap<String,String> webViewMap = new HashMap<String,String>();
        public static String WEBVIEW_PARAM_EXCEPTION = "11003";
        public static String WEBVIEW_PARAMS_EMPTY = "11004";
        public static String WEBVIEW_NO_EXISTS = "11005";
        public static String WEBVIEW_CLOSE_FAILD = "11006";
        static {
            webViewMap.put(WEBVIEW_PARAM_EXCEPTION, ResourseUtil.getStringById(R.string.exception_params));
            webViewMap.put(WEBVIEW_PARAMS_EMPTY, ResourseUtil.getStringById(R.string.exception_empty_params));
            webViewMap.put(WEBVIEW_NO_EXISTS, ResourseUtil.getStringById(R.string.web_webview_no_exist));
            webViewMap.put(WEBVIEW_CLOSE_FAILD, ResourseUtil.getStringById(R.string.web_close_faild));

        }
        // falls back to the shared bridge messages for codes not specific to the web view
        public static String getMsgByCode(String code){
            // webViewMap is checked first, so if both maps held the same key, the web-view text
            // would win. Example: "10006" is absent here but present in BridgeCode's map, so the
            // bridge_operate_cancel text is returned, while "11007" matches neither map and gets
            // the invalid_code text. The first lookup that reaches the else branch triggers
            // BridgeCode's static initialization.
            if(webViewMap.containsKey(code)){
                return webViewMap.get(code);
            }else if(BridgeCode.bridgeCodeMap.containsKey(code)){
                return BridgeCode.bridgeCodeMap.get(code);
            }
            return ResourseUtil.getStringById(R.string.invalid_code);
        }
    }
    /**
     * Gesture-lock outcomes 76001 through 76005. Only 76001 is put into the map, so the other four
     * codes return the invalid_code text from getMsgByCode.
     */
    public static class GestureLock {
        private static HashMap<String,String> gestureLockCodeMap = new HashMap<String,String>();
        public static String GESTURE_CODE_EXCEPTION_PARAMS = "76001";
        public static String GESTURE_CODE_EXCEPTION_NO_PWD = "76002";
        public static String GESTURE_CODE_EXCEPTION_FORGET_PWD = "76003";
        public static String GESTURE_CODE_EXCEPTION_ERROR_COUNTS = "76004";
        public static String GESTURE_CODE_EXCEPTION_OTHER = "76005";
        static {
            gestureLockCodeMap.put(GESTURE_CODE_EXCEPTION_PARAMS, ResourseUtil.getStringById(R.string.exception_params));
        }
        /**
         * Example: "76001" returns the exception_params text, and "76004" returns the invalid_code
         * text because it has no entry.
         */
        public static String getMsgByCode(String code){
            if(gestureLockCodeMap.containsKey(code)){
                return gestureLockCodeMap.get(code);
            }
            return ResourseUtil.getStringById(R.string.invalid_code);
        }
    }
}
