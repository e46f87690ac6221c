/*
 * Drives GestureLockManager by hand from a test screen: each tapped TextView builds a small
 * parameter object and calls one manager method with it. The lock buttons fill an org.json
 * JSONObject with unlockType, gesturePswd, maxErrorTimes and userIdentify, then pass it to
 * openUnlock together with an ILockCallBack whose EventBus subscriber logs the LockEventBean it
 * receives. The clean, clean-times and get buttons send only userIdentify, converted to a Gson
 * JsonObject, to clearGestureInfo, clearGestureErrorTimes or currentGesture. onCreate must inflate
 * the layout before setListener runs, because every listener is attached by looking up an id in
 * that layout.
 */
package fox.core.gesturelock.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.google.gson.JsonObject

import fox.core.base.BaseActivity
import fox.core.gesturelock.GestureLockManager
import fox.core.gesturelock.R
import fox.core.gesturelock.bean.LockEventBean
import fox.core.gesturelock.lock.ILockCallBack
import fox.core.util.LogHelper
import fox.core.util.json.GsonHelper

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

/**
 * Holds no state of its own beyond TAG; every action is started by a click and finishes inside
 * GestureLockManager or in a log line.
 */
class GestureLockTestActivity : BaseActivity() {

    /**
     * Log tag passed to LogHelper.info by the get branches; the custom getter just returns the
     * backing field, so it behaves like a plain val.
     */
    val TAG: Class<GestureLockTestActivity> = GestureLockTestActivity::class.java
        get() = field

    /**
     * Builds one shared click listener and attaches it to every button, so the when on the view id
     * is the only place that decides which manager call a tap makes.
     */
    fun setListener() {
        // A single object serves all buttons; adding a button means adding both a when branch here
        // and a setOnClickListener call below.
        val onClickListener = object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The view is declared nullable, so !! throws if onClick is ever called with null;
                // a click from the framework passes the tapped view. An id with no matching branch
                // falls through the when and does nothing.
                when (v!!.id) {
                    // Each openUnlock branch builds a fresh JSONObject per click, so no parameters
                    // carry over between taps; this one sends unlockType 2, a five-character
                    // password and a limit of 5 errors.
                    R.id.tv_setting -> {
                        val parObject = JSONObject()
                        parObject.put("unlockType",2)
                        parObject.put("gesturePswd", "12345")
                        parObject.put("maxErrorTimes",5)
                        parObject.put("userIdentify","1233445")
                        // getInstance() is forced with !!, so a null manager instance throws here
                        // before openUnlock is reached.
                        GestureLockManager.getInstance()!!.openUnlock(object : ILockCallBack() {
                            // ThreadMode.MAIN makes EventBus deliver the LockEventBean on the main
                            // thread, so this handler may touch UI; the same handler is repeated
                            // in every openUnlock branch.
                            @Subscribe(threadMode = ThreadMode.MAIN)
                            fun onMessageEvent(event: LockEventBean) {
                                val jsonStr: String = event.toString()
                                LogHelper.info(GestureLockTestActivity::class.java, " onMessage $jsonStr")
                                // Unregistering right after the first logged event means each
                                // callback object handles one event and stops receiving; a new
                                // click creates a new callback.
                                EventBus.getDefault().unregister(this)
                            }
                        }, parObject)

                    }
                    // Same shape as the branch above, but with unlockType 3 and a six-character
                    // password for the same user identifier.
                    R.id.tv_updatelock -> {
                        val parObject = JSONObject()
                        parObject.put("unlockType",3)
                        parObject.put("gesturePswd", "123456")
                        parObject.put("maxErrorTimes",5)
                        parObject.put("userIdentify","1233445")
                        GestureLockManager.getInstance()!!.openUnlock(object : ILockCallBack() {
                            @Subscribe(threadMode = ThreadMode.MAIN)
                            fun onMessageEvent(event: LockEventBean) {
                                val jsonStr: String = event.toString()
                                LogHelper.info(GestureLockTestActivity::class.java, " onMessage $jsonStr")
                                EventBus.getDefault().unregister(this)
                            }
                        }, parObject)

                    }
                    // The three useridt branches share unlockType 1, password and the second user
                    // identifier, and differ only in maxErrorTimes: 5 here, 3 in the next branch,
                    // 0 in the one after, so their outcomes can be compared for a single user.
                    R.id.tv_unlock_useridt1 -> {
                        val parObject = JSONObject()
                        parObject.put("unlockType",1)
                        parObject.put("gesturePswd", "1234")
                        parObject.put("maxErrorTimes",5)
                        parObject.put("userIdentify","1233445user2")
                        GestureLockManager.getInstance()!!.openUnlock(object : ILockCallBack() {
                            @Subscribe(threadMode = ThreadMode.MAIN)
                            fun onMessageEvent(event: LockEventBean) {
                                val jsonStr: String = event.toString()
                                LogHelper.info(GestureLockTestActivity::class.java, " onMessage $jsonStr")
                                EventBus.getDefault().unregister(this)
                            }
                        }, parObject)

                    }
                    // maxErrorTimes is 3 here, the only value that differs from the branch above.
                    R.id.tv_unlock_useridt2 -> {
                        val parObject = JSONObject()
                        parObject.put("unlockType",1)
                        parObject.put("gesturePswd", "1234")
                        parObject.put("maxErrorTimes",3)
                        parObject.put("userIdentify","1233445user2")
                        GestureLockManager.getInstance()!!.openUnlock(object : ILockCallBack() {
                            @Subscribe(threadMode = ThreadMode.MAIN)
                            fun onMessageEvent(event: LockEventBean) {
                                val jsonStr: String = event.toString()
                                LogHelper.info(GestureLockTestActivity::class.java, " onMessage $jsonStr")
                                EventBus.getDefault().unregister(this)
                            }
                        }, parObject)
                    }
                    // maxErrorTimes is 0 here; the other three keys match the two branches above.
                    R.id.tv_unlock_useridt3 -> {
                        val parObject = JSONObject()
                        parObject.put("unlockType",1)
                        parObject.put("gesturePswd", "1234")
                        parObject.put("maxErrorTimes",0)
                        parObject.put("userIdentify","1233445user2")
                        GestureLockManager.getInstance()!!.openUnlock(object : ILockCallBack() {
                            @Subscribe(threadMode = ThreadMode.MAIN)
                            fun onMessageEvent(event: LockEventBean) {
                                val jsonStr: String = event.toString()
                                LogHelper.info(GestureLockTestActivity::class.java, " onMessage $jsonStr")
                                EventBus.getDefault().unregister(this)
                            }
                        }, parObject)
                    }

                    // The userid branches target the first user identifier; this one sends an
                    // empty gesturePswd with maxErrorTimes 20, while the next two send the same
                    // four-character password with limits 3 and 0.
                    R.id.tv_unlock_userid1 -> {
                        val parObject = JSONObject()
                        parObject.put("unlockType",1)
                        parObject.put("gesturePswd", "")
                        parObject.put("maxErrorTimes",20)
                        parObject.put("userIdentify","1233445")
                        GestureLockManager.getInstance()!!.openUnlock(object : ILockCallBack() {
                            @Subscribe(threadMode = ThreadMode.MAIN)
                            fun onMessageEvent(event: LockEventBean) {
                                val jsonStr: String = event.toString()
                                LogHelper.info(GestureLockTestActivity::class.java, " onMessage $jsonStr")
                                EventBus.getDefault().unregister(this)
                            }
                        }, parObject)
                    }

                    // Same keys as the branch above except gesturePswd is non-empty and
                    // maxErrorTimes is 3.
                    R.id.tv_unlock_userid2 -> {
                        val parObject = JSONObject()
                        parObject.put("unlockType",1)
                        parObject.put("gesturePswd", "1234")
                        parObject.put("maxErrorTimes",3)
                        parObject.put("userIdentify","1233445")
                        GestureLockManager.getInstance()!!.openUnlock(object : ILockCallBack() {
                            @Subscribe(threadMode = ThreadMode.MAIN)
                            fun onMessageEvent(event: LockEventBean) {
                                val jsonStr: String = event.toString()
                                LogHelper.info(GestureLockTestActivity::class.java, " onMessage $jsonStr")
                                EventBus.getDefault().unregister(this)
                            }
                        }, parObject)
                    }
                    // Differs from the branch above only in maxErrorTimes, which is 0 here.
                    R.id.tv_unlock_userid3 -> {
                        val parObject = JSONObject()
                        parObject.put("unlockType",1)
                        parObject.put("gesturePswd", "1234")
                        parObject.put("maxErrorTimes",0)
                        parObject.put("userIdentify","1233445")
                        GestureLockManager.getInstance()!!.openUnlock(object : ILockCallBack() {
                            @Subscribe(threadMode = ThreadMode.MAIN)
                            fun onMessageEvent(event: LockEventBean) {
                                val jsonStr: String = event.toString()
                                LogHelper.info(GestureLockTestActivity::class.java, " onMessage $jsonStr")
                                EventBus.getDefault().unregister(this)
                            }
                        }, parObject)
                    }

                    // The clean, clean-times and get branches send only userIdentify, so each acts
                    // on the stored data of one user; which user depends on the identifier string,
                    // not on the button's position.
                    R.id.tv_unlock_useridt3_clean -> {
                        val parObject = JSONObject()
                        parObject.put("userIdentify","1233445user2")
                        // The org.json object is serialized and reparsed by GsonHelper into a Gson
                        // JsonObject, because these three manager calls are given that type, while
                        // openUnlock is given the org.json object itself.
                        GestureLockManager.getInstance()!!.clearGestureInfo(GsonHelper.toJsonObject(parObject.toString(),JsonObject::class.java))
                    }
                    R.id.tv_unlock_userid_clean -> {
                        val parObject = JSONObject()
                        parObject.put("userIdentify","1233445")
                        GestureLockManager.getInstance()!!.clearGestureInfo(GsonHelper.toJsonObject(parObject.toString(),JsonObject::class.java))
                    }
                    // Same conversion as the clean branches, but calls clearGestureErrorTimes,
                    // which takes the same single-key JsonObject.
                    R.id.tv_unlock_useridt3_clean_times -> {
                        val parObject = JSONObject()
                        parObject.put("userIdentify","1233445user2")
                        GestureLockManager.getInstance()!!.clearGestureErrorTimes(GsonHelper.toJsonObject(parObject.toString(),JsonObject::class.java))
                    }
                    R.id.tv_unlock_userid_clean_times -> {
                        val parObject = JSONObject()
                        parObject.put("userIdentify","1233445")
                        GestureLockManager.getInstance()!!.clearGestureErrorTimes(GsonHelper.toJsonObject(parObject.toString(),JsonObject::class.java))
                    }
                    // The get branches read currentGesture synchronously and only log it; the
                    // returned value is not shown on screen or kept anywhere.
                    R.id.tv_unlock_useridt3_clean_get -> {
                        val parObject = JSONObject()
                        parObject.put("userIdentify","1233445user2")
                        // The result is interpolated straight into the log message, so a null
                        // return shows up in the log as the text null.
                        val  currentGesture = GestureLockManager.getInstance()!!.currentGesture(GsonHelper.toJsonObject(parObject.toString(),JsonObject::class.java))
                        LogHelper.info(TAG," currentgesture 1233445user2 $currentGesture")
                    }
                    R.id.tv_unlock_userid_get -> {
                        val parObject = JSONObject()
                        parObject.put("userIdentify","1233445")
                        val  currentGesture = GestureLockManager.getInstance()!!.currentGesture(GsonHelper.toJsonObject(parObject.toString(),JsonObject::class.java))
                        LogHelper.info(TAG," currentgesture 1233445 $currentGesture")
                    }
                }
            }

        }


        // findViewById returns null when the id is missing from the inflated layout, and calling
        // setOnClickListener on it would throw, so every id listed here must exist in
        // gesture_test_activity.
        findViewById<TextView>(R.id.tv_setting).setOnClickListener(onClickListener)
        findViewById<TextView>(R.id.tv_updatelock).setOnClickListener(onClickListener)
        // tv_getlock is given the listener like the rest, but the when above has no branch for its
        // id, so a tap on it leaves the manager untouched.
        findViewById<TextView>(R.id.tv_getlock).setOnClickListener(onClickListener)

        // The three userid buttons and the three useridt buttons each map to one openUnlock branch
        // with its own maxErrorTimes.
        findViewById<TextView>(R.id.tv_unlock_userid1).setOnClickListener(onClickListener)
        findViewById<TextView>(R.id.tv_unlock_userid2).setOnClickListener(onClickListener)
        findViewById<TextView>(R.id.tv_unlock_userid3).setOnClickListener(onClickListener)
        findViewById<TextView>(R.id.tv_unlock_useridt1).setOnClickListener(onClickListener)
        findViewById<TextView>(R.id.tv_unlock_useridt2).setOnClickListener(onClickListener)
        findViewById<TextView>(R.id.tv_unlock_useridt3).setOnClickListener(onClickListener)

        // The clean buttons, the clean-times buttons and the get buttons below each come as a
        // pair, one per user identifier.
        findViewById<TextView>(R.id.tv_unlock_userid_clean).setOnClickListener(onClickListener)
        findViewById<TextView>(R.id.tv_unlock_useridt3_clean).setOnClickListener(onClickListener)

        findViewById<TextView>(R.id.tv_unlock_userid_clean_times).setOnClickListener(onClickListener)
        findViewById<TextView>(R.id.tv_unlock_useridt3_clean_times).setOnClickListener(onClickListener)

        findViewById<TextView>(R.id.tv_unlock_userid_get).setOnClickListener(onClickListener)
        findViewById<TextView>(R.id.tv_unlock_useridt3_clean_get).setOnClickListener(onClickListener)


    }

    /**
     * Nothing is restored from savedInstanceState; the screen rebuilds its listeners from scratch
     * each time it is created.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.gesture_test_activity)
        // Must follow setContentView, since setListener looks up every button in the layout set on
        // the line above.
        setListener()
    }

}
