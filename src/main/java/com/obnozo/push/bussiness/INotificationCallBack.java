/*
 * Reports success or failure of a notification request, each with code, message and data strings.
 */
package com.obnozo.push.bussiness;

public interface INotificationCallBack {
    void onSuccess(String code, String msg, String data);
    void onFaild(String code, String msg, String data);
}
