/*
 * Row model for an address picker. The title, address and time range are fixed at construction,
 * and only the checked flag can change; it starts as false.
 */
package cn.com.torlario.yuoa.punch.bean;

/**
 * 底部弹框中的一行打卡地址
 */
public class PunchAddress {
    private String tittle;
    private String address;
    private String timeRange;
    /**
     * Nothing in this class limits how many rows can be checked at once.
     */
    private boolean checked;

    public PunchAddress(String tittle, String address, String timeRange) {
        this.tittle = tittle;
        this.address = address;
        this.timeRange = timeRange;
    }

    public String getTittle() {
        return tittle;
    }

    public String getAddress() {
        return address;
    }

    public String getTimeRange() {
        return timeRange;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
