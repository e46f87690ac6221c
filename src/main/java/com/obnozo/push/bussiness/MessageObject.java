/*
 * Holds a message's title, body, subtitle, type and app status, plus a Gson JsonObject for extra
 * data.
 */
package com.obnozo.push.bussiness;

import com.google.gson.JsonObject;

public class MessageObject {
    public String title;
    public String body;
    public String messageType;
    public JsonObject messageData;
    public String subtitle;
    public String appStatus;

    public MessageObject(String appStatus)
    {
        // Starts with an empty JsonObject, so callers can add properties without a null check.
        this.messageData = new JsonObject();
        this.appStatus = appStatus;
    }
}
