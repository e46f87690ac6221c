/*
 * Turns each network-change broadcast into a JSON status code and posts it on the app event bus.
 * onReceive asks NetworkUtil for the current type and maps it to a status from 0 to 4. It then
 * posts a NET_CHANGE event whose handler passes the JSON to the event's callback with the
 * arguments "1" and "progress".
 */
package fox.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obnozo.framework.callback.ICallback;

import fox.core.event.EventObject;
import fox.core.event.IEventListener;
import fox.core.event.YUEventBus;
import fox.core.event.YUEventType;
import fox.core.util.LogHelper;
import fox.core.util.NetworkUtil;

import org.json.JSONObject;

public class NetworkConnectChangedReceiver extends BroadcastReceiver {
    private final Class TAG = NetworkConnectChangedReceiver.class;

    private final int NET_UNKNOWN = 0;
    private final int NET_NONE = 1;
    private final int NET_MOBILE = 2;
    private final int NET_WIFI = 3;
    private final int NET_OTHER = 4;

    @Override
    public void onReceive(Context context, Intent intent) {
        final int netType = NetworkUtil.getNetType(context);
        LogHelper.info(TAG, " net change nettype " + netType);
        final JSONObject netJsonObject = new JSONObject();
        try {
            //0-未知，1-无网络，2-移动网络，3-wifi,4-other
            switch (netType) {
                case NET_UNKNOWN:
                    netJsonObject.put("status", 0);
                    break;
                case NET_NONE:
                    netJsonObject.put("status",1);
                    break;
                // The raw NetworkUtil value and the status differ: raw 2 is reported as status 3,
                // and raw 5, 6 or 7 as status 2, so a raw 6 yields {"status":2}.
                case 2:
                    netJsonObject.put("status",3);
                    break;
                case 5:
                case 6:
                case 7:
                    netJsonObject.put("status", 2);
                    break;
                // Every other raw value, including 3 and 4, falls through to status 4.
                default:
                    netJsonObject.put("status", 4);
                    break;
            }
            // The JSON object is final and fully filled before posting, so the listener, which may
            // run later, reads the completed status.
            YUEventBus.getInstance().postEvent(YUEventType.NET_CHANGE, new IEventListener() {
                @Override
                public void onEventHandler(EventObject eventObject, ICallback callback) {
                    callback.run("1", "progress", netJsonObject);
                }
            });
            LogHelper.info(TAG,"net changed " + netJsonObject.toString());
        } catch (Exception e) {
            e.getMessage();
        }
    }
}
