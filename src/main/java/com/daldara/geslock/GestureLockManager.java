/*
 * Single entry point for the gesture screen. set, verify and change call show with modes 0, 1 and
 * 2 and with fixed button settings. hide and refresh send package-scoped broadcasts that the open
 * screen's receiver handles. setResultCallBack stores the callback the screen reads once, when it
 * is created, so it must be registered before launching.
 */
package com.daldara.geslock;

import android.content.Context;
import android.content.Intent;

import com.daldara.geslock.listener.OnGesLockCallBack;

public class GestureLockManager {

    private OnGesLockCallBack callBack;

    /**
     * volatile, so the double-checked locking in getInstance publishes the fully built instance to
     * other threads.
     */
    private static volatile GestureLockManager instance ;

    private GestureLockManager(){

    }

    public static GestureLockManager getInstance(){
        if(instance == null){
            synchronized (GestureLockManager.class){
                if (instance == null){
                    instance = new GestureLockManager();
                }
            }
        }

        return instance;
    }



    public void set(Context context,String tips1,String tips2,String imgRes){
        // No old pattern is passed; the more button is hidden and the next button is shown.
        show(context,0,null,tips1,tips2,imgRes,false,"跳过");

    };

    public void verify(Context context,String oldGesPwd,String tips1,String tips2,String imgRes){
        // Shows the more button, so the next button and its caption stay hidden.
        show(context,1,oldGesPwd,tips1,tips2,imgRes,true,"取消");
    }

    public void change(Context context,String oldGesPwd,String tips1,String tips2,String imgRes){
        show(context,2,oldGesPwd,tips1,tips2,imgRes,false,"取消");
    }

    public void show(Context context,int action,String oldGesPwd, String tips1,String tips2,String imgRes,boolean showBtn,String nextBtnName){
        Intent intent = new Intent(context, GesLockActivity.class);
        // Needed so the screen can be started from a Context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("gesActionType",action);
        intent.putExtra("oldGesPwd",oldGesPwd);
        intent.putExtra("tips1",tips1);
        intent.putExtra("tips2",tips2);
        intent.putExtra("imgRes",imgRes);
        intent.putExtra("showMoreBtn",showBtn);
        intent.putExtra("nextBtnName",nextBtnName);
        context.startActivity(intent);
    }

    public void hide(Context context){
        Intent intent = new Intent(ACTION_FINISH_GES_ACTIVITY);
        // Limits delivery to this app, matching the receiver registered as not exported.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }



    public static final String ACTION_GES_INFO = "action_ges_info";
    public static final String ACTION_FINISH_GES_ACTIVITY = "action_finish_ges_act";

    public void refresh(Context context, String  tips,boolean isErrorMsg){
        Intent intent = new Intent(ACTION_GES_INFO);
        intent.setPackage(context.getPackageName());
        // A null tips is sent as an empty string.
        intent.putExtra("tips2",tips == null ? "" : tips);
        intent.putExtra("isErrorMsg",isErrorMsg);
        context.sendBroadcast(intent);
    }

    public OnGesLockCallBack getGesCallBack() {
        return callBack;
    }

    public void setResultCallBack(OnGesLockCallBack onGesLockCallBack){
        // Replaces any earlier callback; a screen that is already open keeps the one it read when
        // it was created.
        callBack = onGesLockCallBack;
    }
}
