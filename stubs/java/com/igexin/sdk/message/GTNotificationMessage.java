package com.igexin.sdk.message;

/**
 * Stand-in for the Getui push SDK: a notification message (title and content).
 */
public class GTNotificationMessage extends GTPushMessage {
    private String title;
    private String content;

    public GTNotificationMessage(String appid, String taskId, String messageId, String pkgName, String clientId,
                                 String title, String content) {
        super(appid, taskId, messageId, pkgName, clientId);
        this.title = title;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
