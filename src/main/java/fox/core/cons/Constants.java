/*
 * Gateway address, default app id, and integer network-type codes with a lookup of their display
 * names.
 */
package fox.core.cons;

public class Constants {

  public static final String ADDRESS_GATEWAY = "http://203.0.113.10:18080/mgw/";
  public static final String DEFAULT_APPID = "<APP_ID>";

  public static class NetType {

    public static final int NETWORN_UNKNOW = 0;
    public static final int NETWORN_NONE = 1;
    public static final int NETWORN_WIFI = 2;
    public static final int NETWORN3 = 3;
    public static final int NETWORN_2G = 5;
    public static final int NETWORN_3G = 6;
    public static final int NETWORN_4G = 7;
    public static final int NETWORN_ETHERNET = 11;
    public static final int NETWORN_5G = 12;

    /**
     * Maps a type code to its display label. Codes 4 and 8 to 10, and any other unlisted value,
     * fall to the initial "无网络" (no network) label, the same as NETWORN_NONE.
     */
    public static String getNetTypeName(int type) {
      String name = "无网络";
      switch (type) {
        case NETWORN_UNKNOW:
          name = "未知";
          break;
        case NETWORN_NONE:
          name = "无网络";
          break;
        case NETWORN_WIFI:
          name = "wifi";
          break;
        case NETWORN3:
          name = "GPRS";
          break;
        case NETWORN_2G:
          name = "2G";
          break;
        case NETWORN_3G:
          name = "3G";
          break;
        case NETWORN_4G:
          name = "4G";
          break;
        case NETWORN_ETHERNET:
          name = "以太网";
          break;
        case NETWORN_5G:
          name = "5G";
          break;
      }
      return name;
    }

  }

}
