/*
 * Holds a named check-in point whose longitude and latitude are kept as decimal strings, plus a
 * static factory that returns fixed sample points.
 */
package cn.com.torlario.yuoa.punch.bean;

import java.util.ArrayList;
import java.util.List;

public class PunchCard {

    private String name;
    private String longitude;
    private String latitude;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    /**
     * Argument order is name, longitude, latitude. Both coordinates are plain strings, so swapping
     * them compiles without complaint.
     */
    public PunchCard(String name, String longitude, String latitude) {
        this.name = name;
        this.longitude = longitude;
        this.latitude = latitude;
    }

    /**
     * Builds a fresh list of nine hard-coded points on every call, so changes one caller makes to
     * its list never reach another call's list. Each entry passes longitude before latitude to
     * match the constructor.
     */
    public static List<PunchCard> getTestData() {
        List<PunchCard> pList = new ArrayList<>();
        pList.add(new PunchCard("将台地铁站打卡点","116.49652353245041","39.976887418071975"));
        pList.add(new PunchCard("798艺术中心打卡点","116.50215363004807","39.99101656643896"));
        pList.add(new PunchCard("中石油打卡点","116.5065200195225","39.98013558267983"));
        pList.add(new PunchCard("京客隆打卡点","116.50873944997177","39.97694726688586"));

        pList.add(new PunchCard("牡丹集团打卡点","116.507282","39.98203"));
        pList.add(new PunchCard("电子城发展大厦打卡点","116.504852","39.982293"));
        pList.add(new PunchCard("电子城A2打卡点","116.505247","39.981728"));
        pList.add(new PunchCard("自如总部","116.505473","39.979685"));
        pList.add(new PunchCard("首信大厦","116.50327","39.978271"));
        return pList;
    }
}
