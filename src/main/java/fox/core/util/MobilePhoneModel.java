/*
 * Tells whether the device belongs to a brand, comparing Build fields case-insensitively with the
 * brand-name constants below.
 */
package fox.core.util;

import android.os.Build;

public class MobilePhoneModel {
    /**
     * When BRAND is "google", MANUFACTURER is compared instead. For example, a device reporting
     * brand google and manufacturer motorola matches MOTO. The constants are public and not final,
     * so assigning them elsewhere changes what is compared.
     */
    public static boolean isAppointPhone(String brand) {
        return Build.BRAND.equalsIgnoreCase(GOOGLE) ?
                Build.MANUFACTURER.equalsIgnoreCase(brand) : Build.BRAND.equalsIgnoreCase(brand);
    }


    public static String MOTO = "motorola";       //摩托罗拉

    public static String LETV = "Letv";            //乐视

    public static String LEMOBILE = "LeMobile";     //乐视

    public static String SAMSUNG = "samsung";        //三星

    public static String LENOVO = "Lenovo";         //联想

    public static String HTC = "htc";

    public static String XIAOMI = "Xiaomi";        //小米

    public static String HUAWEI = "Huawei";        //华为

    public static String HONOR = "honor";        //华为部分荣耀

    public static String GOOGLE = "google";        //谷歌

    public static String MEIZU = "Meizu";        //魅族

    public static String QiKU = "QiKU";         //奇酷

    public static String VIVO = "vivo";          //vivo

    public static String OPPO = "OPPO";         //OPPO

    public static String SMARTISAN = "SMARTISAN"; //锤子手机

    public static String COOLPAD = "Coolpad";     //酷派

    public static String YULONG = "YuLong";       //宇龙

    public static String GIONEE = "GIONEE";       //金立

    public static String ONEPLUS = "OnePlus";     //一加

    public static String ZTE = "ZTE";             //中兴

    public static String SONY = "Sony";           //索尼

    /**
     * Compared as plain text with Build.BRAND, like the other names.
     */
    public static String QIHU360 = "360";           //奇虎360

    public static String DUOWEI = "DOOV";           //朵唯

}
