/*
 * Carries the fields of a clock-in request as plain strings, including coordinates and flag-like
 * values. Each field has one getter and one setter, with no validation, defaults or conversion.
 */
package cn.com.torlario.yuoa.punch.models;

public class PunchRequest {

    /**
     * Every field starts null, and any field the caller never sets is still null when the request
     * is read.
     */
    private String clockAddressId;
    private String clockAddress;
    private String longitude;
    private String latitude;
    /**
     * The flag-like fields are strings, so senders and readers must agree on the exact text of
     * each value; nothing here restricts what is stored.
     */
    private String goToOffWork;
    private String hasClockAddress;
    private String isOrderClock;
    /**
     * Free remark text with no length limit or trimming applied in this class.
     */
    private String orderClockRemark;


    public String getClockAddressId() {
        return clockAddressId;
    }

    public void setClockAddressId(String clockAddressId) {
        this.clockAddressId = clockAddressId;
    }

    public String getClockAddress() {
        return clockAddress;
    }

    public void setClockAddress(String clockAddress) {
        this.clockAddress = clockAddress;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getGoToOffWork() {
        return goToOffWork;
    }

    public void setGoToOffWork(String goToOffWork) {
        this.goToOffWork = goToOffWork;
    }

    public String getHasClockAddress() {
        return hasClockAddress;
    }

    public void setHasClockAddress(String hasClockAddress) {
        this.hasClockAddress = hasClockAddress;
    }

    public String getIsOrderClock() {
        return isOrderClock;
    }

    public void setIsOrderClock(String isOrderClock) {
        this.isOrderClock = isOrderClock;
    }

    public String getOrderClockRemark() {
        return orderClockRemark;
    }

    public void setOrderClockRemark(String orderClockRemark) {
        this.orderClockRemark = orderClockRemark;
    }
}
