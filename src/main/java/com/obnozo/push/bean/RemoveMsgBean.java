/*
 * Result of a notification removal: one success flag, which toString serializes to JSON through
 * GsonHelper.
 */
package com.obnozo.push.bean;

import androidx.annotation.NonNull;

import fox.core.util.json.GsonHelper;

public class RemoveMsgBean {
    public boolean result;

    public RemoveMsgBean(boolean result)
    {
        this.result = result;
    }

    @NonNull
    @Override
    public String toString() {
        return GsonHelper.toJsonString(this);
    }
}
