/*
 * Exposes the device address book to JS. call first asks for READ_CONTACTS, and only a granted
 * request reaches invoke. invoke reads every contact through BaseContactAccessorImpl and reshapes
 * each into a flat entry with id, name, nickname, displayName and a list of phone numbers. A
 * refusal and any failure during reading are each mapped to their own GlobalCode.Contact code.
 */
package fox.core.proxy.system.natives;

import android.Manifest;
import android.content.Context;

import com.mini.proxy.R;
import com.obnozo.framework.callback.ICallback;
import com.obnozo.framework.facade.INative;

import fox.core.Platform;
import fox.core.cons.GlobalCode;
import fox.core.proxy.contacts.BaseContactAccessorImpl;
import fox.core.util.LogHelper;
import fox.core.util.ResourseUtil;
import fox.core.util.permission.PermissionCallback;
import fox.core.util.permission.PermissionHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 联系人相关的native实现
 */
public class ContactsNative implements INative {

    @Override
    public void init(Context context) {

    }

    /**
     * native调用的入口方法
     * @param action native方法
     * @param param 参数集合
     * @param callback native回调，结果返回JS层
     */
    @Override
    public void call(final String action, final String param, final ICallback callback) {


       // No action is checked before the permission request, so even an unknown action triggers
       // the READ_CONTACTS prompt.
       PermissionCallback permissionCallback = new PermissionCallback() {
            @Override
            public void onPermissionGranted(String[] permissions) {
                invoke(action,param,callback);
            }

            @Override
            public void onPermissionDeclined(String[] permissions) {
                callback.run(GlobalCode.Contact.CONTACT_PERMISSION_IS_NOT_ENABLED, GlobalCode.Contact.getMsgByCode(GlobalCode.Contact.CONTACT_PERMISSION_IS_NOT_ENABLED), "");
            }
        };

        PermissionHelper.requestPermissions(new String[]{Manifest.permission.READ_CONTACTS},
                new String[]{ResourseUtil.getStringById(R.string.contact)},
                permissionCallback);

    }

    /**
     * Does the actual work without checking the permission itself, so callers outside call must
     * ensure READ_CONTACTS is already granted.
     */
    public void invoke(String action, String param, final ICallback callback){

        final Context context = Platform.getInstance().getContext();

        try {
            if ("getAddressBook".equalsIgnoreCase(action)) {
                // The search result is read as an array of contact objects, each with a numeric
                // "id" and optional name, nickname, displayName and phoneNumbers.
                JSONArray contacts = new BaseContactAccessorImpl(context).search(new JSONArray(), null);
                JSONArray result = new JSONArray();
                int len = contacts.length();
                for (int i = 0; i < len; i++) {
                    JSONObject contact = contacts.getJSONObject(i);
                    JSONObject entry = new JSONObject();
                    // The numeric id is sent as a string, e.g. 42 becomes "42".
                    entry.put("id", String.valueOf(contact.getLong("id")));

                    if (contact.has("name")) {
                        // Only familyName fills "name"; a contact with a name object but no
                        // familyName gets "".
                        JSONObject nameObj = contact.getJSONObject("name");
                        if (nameObj.has("familyName")) {
                            entry.put("name", nameObj.getString("familyName"));
                        } else {
                            entry.put("name", "");
                        }
                    } else {
                        entry.put("name", "");
                    }

                    if (contact.has("nickname")) {
                        entry.put("nickname", contact.getString("nickname"));
                    } else {
                        entry.put("nickname", "");
                    }

                    if (contact.has("displayName")) {
                        entry.put("displayName", contact.getString("displayName"));
                    } else {
                        entry.put("displayName", "");
                    }

                    // Each phone object is reduced to its "value" string, e.g. [{"value":"123"}]
                    // becomes ["123"]; a contact without phoneNumbers gets "" instead of an array.
                    if (contact.has("phoneNumbers")) {
                        JSONArray iphoneNums = new JSONArray();
                        JSONArray phoneNumbers = contact.getJSONArray("phoneNumbers");
                        int phoneLen = phoneNumbers.length();
                        for (int j = 0; j < phoneLen; j++) {
                            JSONObject phoneObj = phoneNumbers.getJSONObject(j);
                            String value = phoneObj.getString("value");
                            iphoneNums.put(value);
                        }
                        entry.put("iphoneNums", iphoneNums);
                    } else {
                        entry.put("iphoneNums", "");
                    }

                    result.put(entry);
                }

                callback.run("0", "", result);

            } else {
                callback.run("2", "unknown action", "");
            }
        } catch (Exception e) {
            LogHelper.err(ContactsNative.class, e.getMessage());
            callback.run(GlobalCode.Contact.CONTACT_GET_FAIL,GlobalCode.Contact.getMsgByCode(GlobalCode.Contact.CONTACT_GET_FAIL),"");
        }
    }

}
