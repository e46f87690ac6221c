/*
 * Holds a response made of a message and a list of Data records. Their fields have getters but no
 * setters, so they can only be assigned from inside this package or by reflection. Only the list
 * has a getter on the outer class; message has none.
 */
package com.torlario.upgrade.web;

import java.util.ArrayList;

public class ResourceEntity {

    public static class Data {
        String appId;
        String md5;
        String moduleNm;
        String offDesc;
        long offId;
        String offUrl;
        String upgradeFlag;
        int offType;

        public long getOffId(){return offId;}
        public String getOffUrl() {
            return offUrl;
        }
        public String getMd5() {
            return md5;
        }
        public String getModuleNm() {
            return moduleNm;
        }
        public String getUpgradeFlag() {
            return upgradeFlag;
        }
        public String getAppId(){return appId;}
        public String getOffDesc() {
            return offDesc;
        }
        public int getOffType(){return offType;}
    }

    ArrayList<Data> data;
    String message;
    public ArrayList<Data> getData() {
        return data;
    }

}
