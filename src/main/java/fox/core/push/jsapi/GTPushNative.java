/*
 * Routed bridge that serves the push native API through the local push manager. It reports client
 * info as a one-element list, binds an alias, and unbinds an alias named in a JSON option string.
 * Init and the overload of deleteAlias with no option do nothing.
 */
package fox.core.push.jsapi;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.reflect.TypeToken;
import com.obnozo.push.bean.ClientInfoBean;
import com.obnozo.push.jsapi.PushInfo;
import com.obnozo.push.jsapi.PushNative;

import fox.core.push.bussiness.LocalePushManager;
import fox.core.util.LogHelper;
import fox.core.util.json.GsonHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Route(path = "/obnozo_push/GTPushNative")
public class GTPushNative extends PushNative {

    private final Class TAG = GTPushNative.class;

    @Override
    protected List<ClientInfoBean> getClientInfo(Context context) {
        // The bean is turned into a JSON object and put at index 0 of an array. The array's text
        // is then parsed back by Gson into a typed list, so a successful call returns exactly one
        // bean.
        Object getuipushInfo = LocalePushManager.getInstance().getClientInfo(context).toJsonObject();
        JSONArray jsonArray = new JSONArray();
        try {
            jsonArray.put(0, getuipushInfo);
            String s = jsonArray.toString();
            LogHelper.info(PushInfo.class, " jsonarray " + s);
        } catch (JSONException e) {
            e.printStackTrace();
            // A failure to put the element yields an empty list rather than null.
            return new ArrayList<>();
        }
        List<ClientInfoBean> clientInfos = (List) GsonHelper.toJsonObject(jsonArray.toString(), new TypeToken<List<ClientInfoBean>>() {
        }.getType());
        return clientInfos;
    }

    @Override
    public void init(Context context) {

    }

    @Override
    protected void setAlias(Context context, String alias) {
        LocalePushManager.getInstance().setAlias(context, alias);
    }

    @Override
    protected boolean deleteAlias(Context context, String option) {
        JSONObject jsonObject = null;
        String alias = null;
        try {
            // The option must be a JSON object with a string "alias", such as {"alias":"u1"}. A
            // parse error, a missing key or any exception from the unbind call returns false;
            // otherwise the method returns true.
            jsonObject = new JSONObject(option);
            alias = jsonObject.getString("alias");
            LocalePushManager.getInstance().delAlias(context, alias);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    @Override
    protected void deleteAlias(Context context) {
    }
}
