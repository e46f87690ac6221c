/*
 * Describes a notification to create: content, a payload and display options. Both the message and
 * its options serialize themselves to JSON through GsonHelper.
 */
package com.obnozo.push.bean;

import androidx.annotation.NonNull;

import fox.core.util.json.GsonHelper;

public class CreateMessageBean {
    public String content;
    /**
     * Starts as an empty string, so the payload is not null unless a caller sets it to null.
     */
    public String payload = "";
    public MessageOptions options;
    public boolean isOnline;
    public boolean isPushMessage;

    @NonNull
    @Override
    public String toString() {
        return GsonHelper.toJsonString(this);
    }

    public static class MessageOptions{
        public String icon = "";
        public String title = "";
        public String subtitle = "";
        public String sound = "system";
        public String appid = "";
        /**
         * Filled in when the options object is constructed, so it holds the creation time unless
         * overwritten.
         */
        public long when = System.currentTimeMillis();
        public boolean cover = false;
        public int delay = 0;

        @NonNull
        @Override
        public String toString() {
            return GsonHelper.toJsonString(this);
        }
    }
}
