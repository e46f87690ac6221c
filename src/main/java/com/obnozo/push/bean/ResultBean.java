/*
 * Outcome of a push call: a success flag and a notification id, which toString renders as JSON
 * through GsonHelper.
 */
package com.obnozo.push.bean;

import androidx.annotation.NonNull;

import fox.core.util.json.GsonHelper;

public class ResultBean {
    public boolean result;
    public String notificationId;

    public ResultBean(boolean result, String notificationId)
    {
        this.result = result;
        this.notificationId = notificationId;
    }

    @NonNull
    @Override
    public String toString() {
        return GsonHelper.toJsonString(this);
    }
}
