/*
 * Carries a notification builder, its integer id and its PushMessage together.
 */
package com.obnozo.push.bean;

import androidx.core.app.NotificationCompat;

public class NotificationBean {
    public NotificationCompat.Builder builder;
    public int notificationId;
    public PushMessage pushMessage;
}
