/*
 * Holder for one clock-in location. Apart from addressRemark, which callers may overwrite, the
 * fields have getters only and keep their defaults (null, or 0 for the ints) unless they are set
 * by reflection. Latitude and longitude stay strings, so callers must parse them before any
 * numeric use.
 */
package cn.com.torlario.yuoa.punch.models;

/**
 * 打卡点（checkUserAndGetCoordinate 返回的 clockAddressList 元素）。经纬度为 bd09ll 文本，radius 为 0 时按默认半径。
 */
public class ClockAddress {
    private String id;
    private String latitude;
    private String longitude;
    private int radius;
    private String addressRemark;
    private int beforClock;//1：默认选中
    private String customerName;
    private String goToWorkTime;
    private String goOffWorkTime;

    public String getId() {
        return id;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public int getRadius() {
        return radius;
    }

    public String getAddressRemark() {
        return addressRemark;
    }

    public void setAddressRemark(String addressRemark) {
        this.addressRemark = addressRemark;
    }

    public int getBeforClock() {
        return beforClock;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getGoToWorkTime() {
        return goToWorkTime;
    }

    public String getGoOffWorkTime() {
        return goOffWorkTime;
    }
}
