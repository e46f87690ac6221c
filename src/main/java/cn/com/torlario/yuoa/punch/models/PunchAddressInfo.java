/*
 * Plain data holder for an address-lookup result: a time string, two integer clock-in flags and a
 * list of ClockAddress entries, with only getters, setters and toString.
 */
package cn.com.torlario.yuoa.punch.models;

import java.util.List;

public class PunchAddressInfo {
    private String systemTime;
    private int isGoToWorkClock;
    private int isGoOffWorkClock;
    /**
     * Stays null until setClockAddressList is called; nothing here creates an empty list.
     */
    private List<ClockAddress> clockAddressList;

    public String getSystemTime() {
        return systemTime;
    }

    public void setSystemTime(String systemTime) {
        this.systemTime = systemTime;
    }

    public int getIsGoToWorkClock() {
        return isGoToWorkClock;
    }

    public void setIsGoToWorkClock(int isGoToWorkClock) {
        this.isGoToWorkClock = isGoToWorkClock;
    }

    public int getIsGoOffWorkClock() {
        return isGoOffWorkClock;
    }

    public void setIsGoOffWorkClock(int isGoOffWorkClock) {
        this.isGoOffWorkClock = isGoOffWorkClock;
    }

    public List<ClockAddress> getClockAddressList() {
        return clockAddressList;
    }

    public void setClockAddressList(List<ClockAddress> clockAddressList) {
        this.clockAddressList = clockAddressList;
    }

    @Override
    public String toString() {
        // The integer flags are printed inside single quotes like the string field, so a value of
        // 1 renders as isGoToWorkClock='1'.
        return "PunchAddressInfo{" +
                "systemTime='" + systemTime + '\'' +
                ", isGoToWorkClock='" + isGoToWorkClock + '\'' +
                ", isGoOffWorkClock='" + isGoOffWorkClock + '\'' +
                ", clockAddressList=" + clockAddressList +
                '}';
    }
}
