package com.obnozo.config;

public final class BuildConfig {
  public static final String APPLICATION_ID = "com.obnozo.config";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  public static final boolean DEBUG = false;

  //通用加密算法
  public static final String SECURITY_TYPE = "rsa";

  //平台AES秘钥
  public static final String AES_Key = "YOUR_AES_KEY";

  //平台RSA公钥
  public static final String publicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDIlnYGTzIuLUu6XvlaxjUEMlDtO4EPofqme28c9guBDgm/vnm8VYlXMcInWwlfBUVH0ploJFaznULTJR77skoUAb+EnVjcty+5czLTkzHsOt2czCmOUdVqTGSnfKqy94PKpsyA7cXEgBtJ8oYy7kFvrFfyH7MA/BKZqGTbXez1DQIDAQAB";

  //科大迅飞
    public static final String XUNFEI_APPID = "YOUR_XUNFEI_APPID";

  //腾讯优图
    public static final String Live_Face_appKey = "YOUR_LIVE_FACE_APP_KEY";
    public static final String Live_Face_appSecret = "YOUR_LIVE_FACE_APP_SECRET";

    //推送
    public static final String JPUSH_APPKEY  = "";
    public static final String JPUSH_CHANNEL  = "developer-default";

    //个推AppId、AppKey、AppSecret
    public static final String GETUI_APP_ID = "YOUR_GETUI_APP_ID";
    public static final String GETUI_APP_KEY = "YOUR_GETUI_APP_KEY";
    public static final String GETUI_APP_SECRET = "YOUR_GETUI_APP_SECRET";
    public static final String GETUI_APP_TYPE_BUILD = "Geitui";

    //是否加密本地存储
    public static final boolean Storage_Encrypt = false;
}
