package com.igexin.sdk.message;

/**
 * Stand-in for the Getui push SDK: a pass-through message with its payload bytes.
 */
public class GTTransmitMessage extends GTPushMessage {
    private byte[] payload;

    public GTTransmitMessage(String appid, String taskId, String messageId, String pkgName, String clientId, byte[] payload) {
        super(appid, taskId, messageId, pkgName, clientId);
        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }
}
