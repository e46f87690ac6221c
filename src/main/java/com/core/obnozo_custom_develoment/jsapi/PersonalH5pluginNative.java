/*
 * Routes bridge calls from H5 pages to pluggable H5Plugin objects kept in one static list that
 * every instance shares. A register action instantiates the named class and stores it, replacing
 * any plugin with the same nickname. An unregister action drops plugins by nickname. Every other
 * action is parsed as JSON and forwarded to the plugin whose nickname matches, and a module or
 * data error is reported through the callback otherwise.
 */
package com.core.obnozo_custom_develoment.jsapi;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.obnozo.framework.callback.ICallback;
import com.obnozo.framework.exception.YUParamsException;
import com.obnozo.framework.facade.INative;

import fox.core.cons.GlobalCode;
import fox.core.plugin.H5Plugin;
import fox.core.util.LogHelper;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Route(path = "/obnozo_custom_development/DevelopmentNative")
public class PersonalH5pluginNative implements INative {
    private final Class TAG = PersonalH5pluginNative.class;
    private static List<H5Plugin> h5Plugins = new ArrayList<>();
    final String REGISTER_PERSONAL_CLASS = "register_personal_class";
    final String UNREGISTER_PERSONAL_CLASS = "unregister_personal_class";

    @Override
    public void init(Context context) {
    }

    @Override
    public void call(String action, String param, ICallback callback) throws YUParamsException {
        LogHelper.info(TAG, " action " + action + " param " + param);
        if (TextUtils.equals(REGISTER_PERSONAL_CLASS, action)) {
            try {
                // initialize is false, so static initializers run only when the constructor is
                // invoked below. asSubclass throws ClassCastException for a class that is not an
                // H5Plugin, and getConstructor needs a public no-argument constructor.
                Class<?> clz = Class.forName(param, false, PersonalH5pluginNative.class.getClassLoader());
                Constructor<? extends H5Plugin> constructor = clz.asSubclass(H5Plugin.class).getConstructor();
                H5Plugin h5Plugin = constructor.newInstance();
                Iterator<H5Plugin> it = h5Plugins.iterator();
                while (it.hasNext()){
                    if(TextUtils.equals(it.next().getNickName(),h5Plugin.getNickName())) {
                        it.remove();
                    }
                }
                h5Plugins.add(h5Plugin);
            } catch (Exception e) {
                throw new YUParamsException("-1", "the class not the children of H5Plugin class");
            }
        } else if (TextUtils.equals(UNREGISTER_PERSONAL_CLASS, action)){
            // Removes all plugins whose nickname equals param. No callback is invoked, even when
            // nothing matched.
            Iterator<H5Plugin> it = h5Plugins.iterator();
            while (it.hasNext()){
                if(TextUtils.equals(it.next().getNickName(),param)) {
                    it.remove();
                }
            }
        } else {//H5请求的nativeExecution
            try {
                JSONObject jsonObject = new JSONObject(param);
                boolean found = false;
                for (H5Plugin h5Plugin : h5Plugins){
                    // nickName is read once per plugin. With an empty list the key is never read,
                    // so a missing key yields the module error instead of the data error.
                    if(TextUtils.equals(h5Plugin.getNickName(),jsonObject.getString("nickName"))){
                        found = true;
                        h5Plugin.call(action,jsonObject.getString("param"),callback);
                    }
                }
                if (!found) {//没有该昵称的插件
                    callback.run(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_MODULE,
                            GlobalCode.BridgeCode.getMsgByCode(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_MODULE),"{}");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                callback.run(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_DATA,
                        GlobalCode.BridgeCode.getMsgByCode(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_DATA),"{}");
            }
        }
    }
}
