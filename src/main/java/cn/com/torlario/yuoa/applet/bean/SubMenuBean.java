/*
 * Mutable holder for one menu entry. Every field is a String that starts as null and is filled
 * through its setter; all fields except orderNum can be read back through a getter.
 */
package cn.com.torlario.yuoa.applet.bean;

/**
 * 应用菜单项（首页应用宫格及编辑页使用）
 */
public class SubMenuBean {
    private String orderNum;
    private String desc;
    private String name;
    /**
     * 菜单编号 menuNum
     */
    private String id;
    private String icon;
    private String url;

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
