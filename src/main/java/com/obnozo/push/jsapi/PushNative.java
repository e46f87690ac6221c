/*
 * Bridge entry point that maps an action name and a parameter string to push operations and
 * reports the outcome through an ICallback as code, message and data. Notification actions go
 * through PushInfo. Alias and client-info actions go to abstract methods that a subclass
 * implements. Success uses "0" and "OK"; failures use GlobalCode.Push or bridge codes. Action
 * names match case-insensitively, except getAllMessage, which must match exactly.
 */
package com.obnozo.push.jsapi;

import android.content.Context;

import com.obnozo.framework.callback.ICallback;
import com.obnozo.framework.facade.INative;
import com.obnozo.push.base.R;
import com.obnozo.push.bean.ClientInfoBean;
import com.obnozo.push.bean.RemoveMsgBean;
import com.obnozo.push.bean.ResultBean;
import com.obnozo.push.bussiness.INotificationCallBack;

import fox.core.Platform;
import fox.core.cons.GlobalCode;
import fox.core.util.LogHelper;
import fox.core.util.ResourseUtil;
import fox.core.util.json.GsonHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PushNative implements INative {
    private final Class TAG = PushNative.class;
    /**
     * Does no setup; call fetches the Context from Platform each time instead of keeping one from
     * here.
     */
    @Override
    public void init(final Context context) {
    }

    @Override
    public void call(String action, String params, ICallback callback) {
        Context context = Platform.getInstance().getContext();
        if("clear".equalsIgnoreCase(action))
        {
            // Receives clean's JSON string {"result":true}, which is sent as the callback data.
            String path =PushInfo.clean(context);
            callback.run("0", "OK", path);
        }
        else if ("createMessage".equalsIgnoreCase(action))
        {
            // Both outcomes pass code, message and data through unchanged, so the notification
            // manager decides what the bridge caller receives.
            PushInfo.createMessage(context, params, new INotificationCallBack() {
                @Override
                public void onSuccess(String code, String msg, String data) {
                    callback.run(code, msg, data);
                }

                @Override
                public void onFaild(String code, String msg, String data) {
                    callback.run(code, msg, data);
                }
            });
        }
        else if ("getClientInfo".equalsIgnoreCase(action))
        {
            // Serializes the subclass's list through GsonHelper, not ClientInfoBean.toJsonObject,
            // which writes only four fields.
            String result = GsonHelper.toJsonString(getClientInfo(context));
            LogHelper.info(TAG, result);
            callback.run("0", "OK", result);
        }
        else if("setAutoNotification".equalsIgnoreCase(action))
        {
            // Starts as success; only the JSONException branch sets result to false before it is
            // serialized into the failure data.
            ResultBean resultBean = new ResultBean(true, "");
            try {
                PushInfo.setAutoNotification(context, params);
                callback.run("0", "OK", resultBean.toString());
            } catch (JSONException e) {
                resultBean.result = false;
                callback.run(GlobalCode.Push.PUSH_EXCEPTION_PARAMS+"",
                        GlobalCode.Push.getMsgByCode(GlobalCode.Push.PUSH_EXCEPTION_PARAMS), resultBean.toString());
            }
        }
        else if("remove".equalsIgnoreCase(action))
        {
            RemoveMsgBean resultBean = new RemoveMsgBean(true);
            try {
                PushInfo.remove(context, params);
                callback.run("0", "OK", resultBean.toString());
            } catch (NumberFormatException e) {
                resultBean.result = false;
                callback.run(GlobalCode.Push.PUSH_EXCEPTION_PARAMS+"",
                        GlobalCode.Push.getMsgByCode(GlobalCode.Push.PUSH_EXCEPTION_PARAMS), "");
            } catch (Exception e) {
                resultBean.result = false;
                // Tells a missing notification apart from other failures by checking whether the
                // exception message contains the localized push_exception_no_notification string;
                // any other message text produces the parameter error code.
                if (e.getMessage().contains(ResourseUtil.getStringById(R.string.push_exception_no_notification)))
                {
                    callback.run(GlobalCode.Push.PUSH_EXCEPTION_NO_NOTIFICATION+"",
                            GlobalCode.Push.getMsgByCode(GlobalCode.Push.PUSH_EXCEPTION_NO_NOTIFICATION), "");
                }
                else {

                    callback.run(GlobalCode.Push.PUSH_EXCEPTION_PARAMS+"",
                            GlobalCode.Push.getMsgByCode(GlobalCode.Push.PUSH_EXCEPTION_PARAMS), "");
                }
            }
        }
        else if ("getAllMessage".equals(action))
        {
            String value = PushInfo.getAllMessage();
            LogHelper.info(TAG, " getAllMessage result = "+ value);
            callback.run("0", "OK", value);
        }

        else if("setAlias".equalsIgnoreCase(action))
        {
            try {
                LogHelper.info(TAG, "call setAlias with params "+params);
                // params must be a JSON object with a string alias, such as {"alias":"a1"}. Bad
                // JSON, a missing key, or any exception from setAlias is reported with
                // PUSH_EXCEPTION_ALAIS.
                String alias = new JSONObject(params).getString("alias");
                setAlias(context, alias);
                callback.run("0", "OK", "");
            } catch (Exception e) {
                e.printStackTrace();
                callback.run(GlobalCode.Push.PUSH_EXCEPTION_ALAIS, GlobalCode.Push.getMsgByCode(GlobalCode.Push.PUSH_EXCEPTION_ALAIS), "");
            }
        }

        else if ("deleteAlias".equalsIgnoreCase(action))
        {
            LogHelper.info(TAG, "call deleteAlias with params "+params);
            // Passes the raw params string as the alias, unlike setAlias, which reads it from
            // JSON.
            boolean value = deleteAlias(context, params);
            if (value) {
                callback.run("0", "OK","");
            }
            else
            {
                callback.run(GlobalCode.Push.PUSH_EXCEPTION_PARAMS,
                             GlobalCode.Push.getMsgByCode(GlobalCode.Push.PUSH_EXCEPTION_PARAMS),
                             "");
            }
        }
        else
        {
            // Any action not matched above gets the bridge's action error code and empty data.
            callback.run(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_ACTION, GlobalCode.BridgeCode.getMsgByCode(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_ACTION),  "");
        }
    }

    /**
     * Subclass hook that receives the alias read from the JSON params; any exception it throws
     * becomes the alias error code.
     */
    protected abstract void setAlias(Context context, String alias);
    /**
     * Subclass hook whose returned list becomes the getClientInfo result data.
     */
    protected abstract List<ClientInfoBean> getClientInfo(Context context);
    protected abstract void deleteAlias(Context context);
    /**
     * Subclass hook given the raw params string: a true return sends "0" and "OK", and false sends
     * PUSH_EXCEPTION_PARAMS.
     */
    protected abstract boolean deleteAlias(Context context, String alias);
}
