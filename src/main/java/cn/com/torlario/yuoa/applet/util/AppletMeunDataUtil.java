/*
 * Holds two SubMenuBean lists in static fields so that different screens can share them for the
 * life of the process. Both start empty, and the setters replace the list reference.
 */
package cn.com.torlario.yuoa.applet.util;

import cn.com.torlario.yuoa.applet.bean.SubMenuBean;

import java.util.ArrayList;
import java.util.List;

public class AppletMeunDataUtil {
    private static List<SubMenuBean> subMenuList1 = new ArrayList<SubMenuBean>();
    private static List<SubMenuBean> subMenuList2 = new ArrayList<SubMenuBean>();

    /**
     * The caller's list becomes the shared one itself, so later edits the caller makes are seen by
     * everyone who reads it.
     */
    public static void setSubMenuList1(List<SubMenuBean> subMenuList1) {
        AppletMeunDataUtil.subMenuList1 = subMenuList1;
    }

    public static void setSubMenuList2(List<SubMenuBean> subMenuList2) {
        AppletMeunDataUtil.subMenuList2 = subMenuList2;
    }

    /**
     * This returns the live shared list, not a copy, so changes made through it reach all readers.
     */
    public static List<SubMenuBean> getSubMenuList1() {
        return subMenuList1;
    }

    public static List<SubMenuBean> getSubMenuList2() {
        return subMenuList2;
    }
}
