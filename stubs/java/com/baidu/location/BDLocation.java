// Stand-in for the Baidu Location SDK (not served by any registry): one location result.
package com.baidu.location;

import android.location.Address;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeServerError = 167;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkLocation = 161;

    private final int locType;
    private final double latitude, longitude;
    private final float radius;
    private final String coorType;
    private final Address address;

    BDLocation(int locType, double latitude, double longitude, float radius, String coorType, Address address) {
        this.locType = locType;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.coorType = coorType;
        this.address = address;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public String getCoorType() {
        return coorType;
    }

    public String getAddrStr() {
        if (address == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            sb.append(address.getAddressLine(i));
        }
        return sb.toString();
    }

    public String getCountry() {
        return address == null ? null : address.getCountryName();
    }

    public String getProvince() {
        return address == null ? null : address.getAdminArea();
    }

    public String getCity() {
        return address == null ? null : address.getLocality();
    }

    public String getDistrict() {
        return address == null ? null : address.getSubLocality();
    }

    public String getStreet() {
        return address == null ? null : address.getThoroughfare();
    }

    /**
     * The description is built from the geocoder's feature name, so it appears whenever an address
     * was fetched; needLocationDescribe is never read. The SDK fills it only after
     * setIsNeedLocationDescribe(true).
     */
    public String getLocationDescribe() {
        return address == null || address.getFeatureName() == null ? null : "在" + address.getFeatureName() + "附近";
    }
}
