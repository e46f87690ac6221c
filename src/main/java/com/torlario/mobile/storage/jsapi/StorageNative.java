/*
 * Routes a named storage action (getItem, setItem, removeItem or clear, matched
 * case-insensitively) to the local storage from StorageFactory, and answers through the callback
 * with a code, a message and a value. Every success path reports code "0" with an empty message,
 * and an unmatched action gets "2". An exception escaping any action is logged and reported with
 * the operate-fail code. init does nothing, so call needs no earlier setup.
 */
package com.torlario.mobile.storage.jsapi;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.obnozo.framework.callback.ICallback;
import com.obnozo.framework.facade.INative;
import com.torlario.mobile.storage.StorageFactory;

import fox.core.cons.GlobalCode;
import fox.core.util.LogHelper;
import fox.core.util.json.JsonHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONObject;

@Route(path = "/obnozo_storage/StorageNative")
public class StorageNative implements INative {
    @Override
    public void call(String type, String params, ICallback callback) {
        try {
            if ("getItem".equalsIgnoreCase(type)) {
                // For getItem the whole params string is the key, and an empty or null key is
                // rejected before storage is touched.
                if (TextUtils.isEmpty(params)) {
                    callback.run(GlobalCode.Storage.STORAGE_IS_EMPTY_PARAMS, GlobalCode.Storage.getMsgByCode(GlobalCode.Storage.STORAGE_IS_EMPTY_PARAMS), "");
                } else {
                    String value = StorageFactory.getInstance().getLocalStorage().get(params);
                    callback.run("0", "", value);
                }
            } else if ("setItem".equalsIgnoreCase(type)) {
                try {
                    // For setItem, params must be a JSON object; for example {"a":"1","b":"2"}
                    // stores two entries. A parse error lands in the inner catch and is reported
                    // as unsupported params.
                    JSONObject jsonObject = TextUtils.isEmpty(params) ? new JSONObject() : new JSONObject(params);
                    // Both an empty string and {} count as empty params.
                    if (TextUtils.isEmpty(params) || jsonObject.length() == 0) {
                        callback.run(GlobalCode.Storage.STORAGE_IS_EMPTY_PARAMS, GlobalCode.Storage.getMsgByCode(GlobalCode.Storage.STORAGE_IS_EMPTY_PARAMS), "");
                    } else {
                        HashMap<String, String> map = JsonHelper.toMap(jsonObject);
                        Set<String> set = map.keySet();
                        // Entries are written one at a time, so a failure partway leaves the
                        // earlier keys stored while the inner catch still reports unsupported
                        // params.
                        for (Iterator iterator = set.iterator(); iterator.hasNext(); ) {
                            String key = iterator.next().toString();
                            String value = map.get(key);
                            StorageFactory.getInstance().getLocalStorage().set(key, value);
                        }
                        callback.run("0", "", "");
                    }
                } catch (Exception e) {
                    callback.run(GlobalCode.Storage.STORAGE_NOT_SUPPORT_PARAMS, GlobalCode.Storage.getMsgByCode(GlobalCode.Storage.STORAGE_NOT_SUPPORT_PARAMS), "");
                }
            } else if ("removeItem".equalsIgnoreCase(type)) {
                // For removeItem the whole params string is the key to delete.
                if (TextUtils.isEmpty(params)) {
                    callback.run(GlobalCode.Storage.STORAGE_IS_EMPTY_PARAMS, GlobalCode.Storage.getMsgByCode(GlobalCode.Storage.STORAGE_IS_EMPTY_PARAMS), "");
                } else {
                    StorageFactory.getInstance().getLocalStorage().remove(params);
                    callback.run("0", "", "");
                }
            } else if ("clear".equalsIgnoreCase(type)) {
                // clear ignores params entirely.
                StorageFactory.getInstance().getLocalStorage().clear();
                callback.run("0", "", "");
            } else {
                callback.run("2", "unknown action", "");
            }
        } catch (Exception e) {
            LogHelper.err(StorageNative.class, e.getMessage());
            callback.run(GlobalCode.Storage.STORAGE_OPERATE_FAIL, GlobalCode.Storage.getMsgByCode(GlobalCode.Storage.STORAGE_OPERATE_FAIL), "");
        }
    }

    @Override
    public void init(Context context) {

    }
}
