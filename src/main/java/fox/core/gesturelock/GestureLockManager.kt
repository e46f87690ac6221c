/*
 * Stores each user's gesture password, failed-attempt count and attempt limit, and opens the
 * gesture screens. All per-user data is one JSON string in an app-private preferences file. Every
 * getter rereads it through getGestureInfo, and every setter rewrites the whole object through
 * saveGestureInfo. openUnlock registers the JS-side subscriber on EventBus and checks the saved
 * state for the verify screen. It then starts the chosen activity with the raw params as a string
 * extra. Results come back as LockEventBean events, posted either here or by the activities.
 * closeUnlock finishes the screens and posts LockUnRegisterEvent so subscribers stop listening.
 */
package fox.core.gesturelock

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.google.gson.JsonObject
import fox.core.Platform
import fox.core.cons.GlobalCode
import fox.core.gesturelock.activity.GestureLockActivity
import fox.core.gesturelock.activity.GestureLockCustomActivity
import fox.core.gesturelock.activity.GestureLockSettingActivity
import fox.core.gesturelock.bean.LockEventBean
import fox.core.gesturelock.bean.LockUnRegisterEvent
import fox.core.gesturelock.lock.ILockCallBack
import fox.core.util.LogHelper
import fox.core.util.ResourseUtil
import fox.core.util.json.GsonHelper
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

/**
 * 手势密码管理：按 userIdentify 保存手势密码、错误次数和最大错误次数，并打开各手势页面
 *
 * unlockType：1 验证，2 设置，3 重置，4 自定义图案
 */
class GestureLockManager private constructor() {

    companion object {
        private const val PREFS_NAME = "fox.core.gesturelock"
        /**
         * The key for a user is this prefix plus userIdentify. An absent userIdentify gives "", so
         * those calls share the single key "gesture_".
         */
        private const val KEY_PREFIX = "gesture_"
        /** 未传 maxErrorTimes 时的最大错误次数 */
        const val DEF_MAX_ERROR_TIMES = 5

        /**
         * Created eagerly, so getInstance never returns null despite its nullable type.
         */
        private val instance = GestureLockManager()

        fun getInstance(): GestureLockManager? {
            return instance
        }
    }

    private val TAG = GestureLockManager::class.java

    /**
     * 打开手势页面；结果通过 EventBus 的 LockEventBean 发给 callBack
     */
    fun openUnlock(callBack: ILockCallBack, params: JSONObject) {
        // EventBus rejects registering the same subscriber twice, so the check lets openUnlock be
        // called repeatedly with one callback.
        if (!EventBus.getDefault().isRegistered(callBack)) {
            EventBus.getDefault().register(callBack)
        }
        val userIdentify = params.optString("userIdentify")
        // optString turns a numeric 1 into "1", so the type may come as a number or a string.
        val target: Class<out Activity>? = when (params.optString("unlockType")) {
            "1" -> GestureLockActivity::class.java
            "2", "3" -> GestureLockSettingActivity::class.java
            "4" -> GestureLockCustomActivity::class.java
            else -> null
        }
        // An unknown or missing type posts the params error and opens nothing. The callback
        // registered above still receives that event.
        if (target == null) {
            post(GlobalCode.GestureLock.GESTURE_CODE_EXCEPTION_PARAMS, GlobalCode.GestureLock.getMsgByCode(GlobalCode.GestureLock.GESTURE_CODE_EXCEPTION_PARAMS))
            return
        }
        if (target == GestureLockActivity::class.java) {
            val info = getGestureInfo(userIdentify)
            // A passed limit is saved before the checks below, so it applies to this check and to
            // later ones. A non-numeric value falls back to 5.
            if (params.has("maxErrorTimes")) {
                info.addProperty("maxErrorTimes", params.optInt("maxErrorTimes", DEF_MAX_ERROR_TIMES))
                saveGestureInfo(userIdentify, info)
            }
            // Verification needs a password either in params or saved for this user.
            if (params.optString("gesturePswd").isEmpty() && getString(info, "gesturePswd").isEmpty()) {
                post(GlobalCode.GestureLock.GESTURE_CODE_EXCEPTION_NO_PWD, ResourseUtil.getStringById(R.string.gesture_msg_no_pwd))
                return
            }
            // The check runs before the screen opens. For example, with 5 saved failures and a
            // limit of 5, the error-count event is posted at once.
            if (getErrorTimes(userIdentify) >= getMaxErrorTimes(userIdentify)) {
                post(GlobalCode.GestureLock.GESTURE_CODE_EXCEPTION_ERROR_COUNTS, ResourseUtil.getStringById(R.string.gesture_msg_error_counts))
                return
            }
        }
        val context: Context = Platform.getInstance().context ?: Platform.getInstance().applicationContext
        val intent = Intent(context, target)
        intent.putExtra("params", params.toString())
        // A non-Activity context, such as the application context, can only start an activity with
        // FLAG_ACTIVITY_NEW_TASK.
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        LogHelper.info(TAG, " openUnlock " + target.simpleName)
        context.startActivity(intent)
    }

    /**
     * 保存设置的手势密码（参数中的 gesturePswd、retryed_count 等）
     */
    fun resetGesturePwd(params: JsonObject) {
        // Replaces the saved password and sets the failure count from params, or 0 when absent.
        // The saved limit changes only when maxErrorTimes is given.
        val userIdentify = getString(params, "userIdentify")
        val info = getGestureInfo(userIdentify)
        info.addProperty("gesturePswd", getString(params, "gesturePswd"))
        info.addProperty("retryed_count", if (params.has("retryed_count")) params.get("retryed_count").asInt else 0)
        if (params.has("maxErrorTimes")) {
            info.addProperty("maxErrorTimes", params.get("maxErrorTimes").asInt)
        }
        saveGestureInfo(userIdentify, info)
    }

    /**
     * 清除该用户的手势信息
     */
    fun clearGestureInfo(params: JsonObject) {
        prefs().edit().remove(KEY_PREFIX + getString(params, "userIdentify")).apply()
    }

    /**
     * 当前手势信息：userIdentify、gesturePswd（未设置时为空）、retryed_count、maxErrorTimes
     */
    fun currentGesture(params: JsonObject): JsonObject {
        // Fields not yet saved come back as defaults: an empty password, 0 failures and a limit of
        // 5.
        val userIdentify = getString(params, "userIdentify")
        val info = getGestureInfo(userIdentify)
        val result = JsonObject()
        result.addProperty("userIdentify", userIdentify)
        result.addProperty("gesturePswd", getString(info, "gesturePswd"))
        result.addProperty("retryed_count", getErrorTimes(userIdentify))
        result.addProperty("maxErrorTimes", getMaxErrorTimes(userIdentify))
        return result
    }

    /**
     * 错误次数清零
     */
    fun clearGestureErrorTimes(params: JsonObject) {
        setErrorTimes(getString(params, "userIdentify"), 0)
    }

    /**
     * 关闭打开的手势页面，并结束监听
     */
    fun closeUnlock() {
        // Finishes the gesture screens from the top of the recorded stack downward and stops at
        // the first non-gesture activity.
        var top = Platform.getInstance().topRecordActivity
        while (top is GestureLockActivity || top is GestureLockSettingActivity || top is GestureLockCustomActivity) {
            top.finish()
            top = Platform.getInstance().topRecordActivity
        }
        EventBus.getDefault().post(LockUnRegisterEvent())
    }

    fun getGesturePswd(userIdentify: String): String {
        return getString(getGestureInfo(userIdentify), "gesturePswd")
    }

    fun getErrorTimes(userIdentify: String): Int {
        val info = getGestureInfo(userIdentify)
        // No stored count means 0 failures.
        return if (info.has("retryed_count")) info.get("retryed_count").asInt else 0
    }

    fun setErrorTimes(userIdentify: String, times: Int) {
        val info = getGestureInfo(userIdentify)
        info.addProperty("retryed_count", times)
        saveGestureInfo(userIdentify, info)
    }

    fun getMaxErrorTimes(userIdentify: String): Int {
        val info = getGestureInfo(userIdentify)
        return if (info.has("maxErrorTimes")) info.get("maxErrorTimes").asInt else DEF_MAX_ERROR_TIMES
    }

    private fun post(code: String, msg: String) {
        // The GlobalCode codes are strings; toInt throws if one is not numeric.
        EventBus.getDefault().post(LockEventBean(code.toInt(), msg))
    }

    private fun getString(json: JsonObject, key: String): String {
        val element = json.get(key)
        // Absent or JSON-null values read as "".
        return if (element == null || element.isJsonNull) "" else element.asString
    }

    private fun getGestureInfo(userIdentify: String): JsonObject {
        // A missing or unparsable entry yields an empty object, so every reader falls back to its
        // default.
        val str = prefs().getString(KEY_PREFIX + userIdentify, null) ?: return JsonObject()
        return GsonHelper.toJsonObject(str, JsonObject::class.java) ?: JsonObject()
    }

    private fun saveGestureInfo(userIdentify: String, info: JsonObject) {
        // Writing userIdentify back keeps the stored object self-describing. apply updates the
        // in-memory preferences at once and writes to disk in the background.
        info.addProperty("userIdentify", userIdentify)
        prefs().edit().putString(KEY_PREFIX + userIdentify, info.toString()).apply()
    }

    private fun prefs() = Platform.getInstance().applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
}
