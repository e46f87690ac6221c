// Stand-in for the Baidu Location SDK (not served by any registry). Positioning is the host's:
// each scan span the client reads the newest fix of the platform LocationManager (GPS, then
// network provider), taken as given in the asked coordinate type (no datum shift), and the
// address from the platform Geocoder when the option asks for it. Results arrive on the main
// thread: 61 GPS / 161 network fix, 62 no fix yet, 167 location permission missing.
package com.baidu.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class LocationClient {
    private static boolean agreePrivacy;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable scan = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation location = locate();
            for (BDAbstractLocationListener l : new ArrayList<>(listeners)) {
                l.onReceiveLocation(location);
            }
            if (started && option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) throws Exception {
        if (!agreePrivacy) {
            throw new Exception("not agree privacyMode, please call setAgreePrivacy first");
        }
        this.context = context.getApplicationContext();
    }

    public static void setAgreePrivacy(boolean agree) {
        agreePrivacy = agree;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        if (!started) {
            started = true;
            handler.post(scan);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(scan);
    }

    private BDLocation locate() {
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return noFix(BDLocation.TypeServerError);
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location fix = null;
        int type = BDLocation.TypeGpsLocation;
        // The option's location mode is not read: GPS is tried whenever openGps is set, with the
        // network provider as fallback. In the SDK, Battery_Saving uses no GPS and Device_Sensors
        // uses GPS alone.
        if (option.openGps && lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            fix = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        if (fix == null && lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            fix = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            type = BDLocation.TypeNetWorkLocation;
        }
        if (fix == null) {
            return noFix(BDLocation.TypeCriteriaException);
        }
        Address address = null;
        if (option.needAddress && Geocoder.isPresent()) {
            try {
                List<Address> found = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    address = found.get(0);
                }
            } catch (Exception ignored) {
                // no address for this fix
            }
        }
        return new BDLocation(type, fix.getLatitude(), fix.getLongitude(), fix.hasAccuracy() ? fix.getAccuracy() : 0f,
                option.coorType, address);
    }

    private BDLocation noFix(int type) {
        return new BDLocation(type, Double.MIN_VALUE, Double.MIN_VALUE, 0f, option.coorType, null);
    }
}
