/*
 * Holds a push client's identifiers and token, and turns part of them into an org.json JSONObject.
 */
package com.obnozo.push.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientInfoBean {
    public String id;
    public String appid;
    public String appkey;
    public String clientid;
    public String systemName;
    public String token;

    /**
     * Only id, appid, appkey and clientid are written; systemName and token are left out. A null
     * field leaves its key absent, because JSONObject.put with a null value removes the key. The
     * declared return type is Object, so callers must cast it.
     */
    public Object toJsonObject()
    {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", this.id);
            jsonObject.put("appid", this.appid);
            jsonObject.put("appkey", this.appkey);
            jsonObject.put("clientid", this.clientid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
