/*
 * Holder with getters only: it has no setters and no constructor arguments, so its six String
 * fields stay null unless they are filled by reflection, for example by a JSON deserializer.
 */
package cn.com.torlario.yuoa.applet.bean;

/**
 * getResources 返回的 showApp / unShowApp 中的一项
 */
public class YuoaAppBean {
    private String orderNum;
    private String remark;
    private String menuName;
    private String menuNum;
    private String filePath;
    private String url;

    public String getOrderNum() {
        return orderNum;
    }

    public String getRemark() {
        return remark;
    }

    public String getMenuName() {
        return menuName;
    }

    public String getMenuNum() {
        return menuNum;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getUrl() {
        return url;
    }
}
