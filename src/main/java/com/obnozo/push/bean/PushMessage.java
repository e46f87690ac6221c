/*
 * Holder for a push message's id, title, content and payload, all as strings.
 */
package com.obnozo.push.bean;

public class PushMessage {
    public String notificationId;
    public String title;
    public String content;
    public String payload;
}
