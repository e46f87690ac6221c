/*
 * Verifies a drawn gesture for one user. The user and the expected password come from the "params"
 * extra written by GestureLockManager.openUnlock. The expected value is compared in AES-encoded
 * form: either the gesturePswd passed in params, or the user's saved plain password encoded here.
 * Each finished drawing is mapped to a string, encoded and compared. A match resets the failure
 * count and posts success. A miss increments the saved count through GestureLockManager until the
 * limit posts the error-count event. Every exit finishes the activity, and onDestroy posts
 * LockUnRegisterEvent.
 */
package fox.core.gesturelock.activity

import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.google.gson.JsonObject
import fox.core.base.BaseActivity
import fox.core.cons.GlobalCode
import fox.core.gesturelock.GestureLockManager
import fox.core.gesturelock.R
import fox.core.gesturelock.bean.LockEventBean
import fox.core.gesturelock.bean.LockUnRegisterEvent
import fox.core.gesturelock.lock.GestureLockLayout
import fox.core.security.aes.AESUtils
import fox.core.util.ResourseUtil
import fox.core.util.json.GsonHelper
import org.greenrobot.eventbus.EventBus

/**
 * 验证手势密码
 *
 * 绘制的点编号（从 1 开始）按 DEF_PWD_MAPPING 映射后 AES 加密，与参数中的 gesturePswd（AES 形式；未传时取已保存的明文手势加密后）比较
 */
class GestureLockActivity : BaseActivity() {

    /**
     * Index i holds the character for dot number i+1, so drawn numbers must lie in 1..9, matching
     * the 3×3 grid set below.
     */
    companion object {
        /** 点编号 1..9 对应的默认映射字符 */
        @JvmField
        val DEF_PWD_MAPPING: List<String> = listOf("1", "2", "3", "4", "5", "6", "7", "8", "9")
    }

    private var mGestureLockLayout: GestureLockLayout? = null
    private var mViewTips: TextView? = null
    /**
     * Delays the board reset on the main thread; onDestroy clears it.
     */
    private val mHandler = Handler()

    private var mUserIdentify = ""
    private var mGesturePswd = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.gesture_lock_activity)
        // A missing or unparsable extra becomes an empty object, so userIdentify and the password
        // read as "".
        val params = GsonHelper.toJsonObject(intent.getStringExtra("params"), JsonObject::class.java) ?: JsonObject()
        mUserIdentify = params.get("userIdentify")?.asString ?: ""
        val manager = GestureLockManager.getInstance()!!
        mGesturePswd = params.get("gesturePswd")?.asString ?: ""
        if (mGesturePswd.isEmpty()) {
            mGesturePswd = AESUtils.aesEncode(manager.getGesturePswd(mUserIdentify), "YOUR_AES_KEY_16B") ?: ""
        }

        mViewTips = findViewById(R.id.tv_tips)
        mGestureLockLayout = findViewById(R.id.lockView)
        mGestureLockLayout!!.setIsHidePath(TextUtils.equals(params.get("isHidePath")?.asString, "1"))
        // A 3×3 grid in custom mode fires onDrawFinish for every finished drawing. A minimum of 1
        // dot with 0 turns accepts any non-empty path.
        mGestureLockLayout!!.dotCount = 3
        mGestureLockLayout!!.minCount = 1
        mGestureLockLayout!!.minBreak = 0
        mGestureLockLayout!!.mode = GestureLockLayout.CUSTOM_MODE
        mGestureLockLayout!!.setOnLockCustomListener(object : GestureLockLayout.OnLockCustomListener {
            override fun onConnectCountUnmatched(connectCount: Int, minCount: Int) {
                resetGesture()
            }

            override fun onBreakNotEnough(currentBreakCount: Int, minBreak: Int) {
                resetGesture()
            }

            override fun onDrawFinish(answerList: List<Int>) {
                checkGesture(answerList)
            }
        })

        findViewById<View>(R.id.tv_forget).setOnClickListener {
            postAndFinish(GlobalCode.GestureLock.GESTURE_CODE_EXCEPTION_FORGET_PWD, ResourseUtil.getStringById(R.string.gesture_forget_pwd))
        }
        findViewById<View>(R.id.tv_other_login).setOnClickListener {
            postAndFinish(GlobalCode.GestureLock.GESTURE_CODE_EXCEPTION_OTHER, ResourseUtil.getStringById(R.string.gesture_other_login))
        }
    }

    private fun checkGesture(answerList: List<Int>) {
        // Maps dot numbers through DEF_PWD_MAPPING and joins them; for example, [1, 5, 9] becomes
        // "159".
        val pwd = answerList.joinToString("") { DEF_PWD_MAPPING[it - 1] }
        val manager = GestureLockManager.getInstance()!!
        if (TextUtils.equals(AESUtils.aesEncode(pwd, "YOUR_AES_KEY_16B"), mGesturePswd)) {
            manager.setErrorTimes(mUserIdentify, 0)
            postAndFinish(GlobalCode.BridgeCode.BRIDGE_CALL_SUCCESS, GlobalCode.BridgeCode.getMsgByCode(GlobalCode.BridgeCode.BRIDGE_CALL_SUCCESS))
            return
        }
        // The failure count is saved before comparing with the limit. For example, with a limit of
        // 5 and 3 earlier failures, this becomes 4 and the tip shows 1 attempt left. The fifth
        // failure posts the error-count event and closes the screen.
        val errorTimes = manager.getErrorTimes(mUserIdentify) + 1
        manager.setErrorTimes(mUserIdentify, errorTimes)
        val maxErrorTimes = manager.getMaxErrorTimes(mUserIdentify)
        if (errorTimes >= maxErrorTimes) {
            postAndFinish(GlobalCode.GestureLock.GESTURE_CODE_EXCEPTION_ERROR_COUNTS, ResourseUtil.getStringById(R.string.gesture_msg_error_counts))
            return
        }
        mViewTips!!.text = ResourseUtil.getStringArgsById(R.string.gesture_verify_error, maxErrorTimes - errorTimes)
        resetGesture()
    }

    /**
     * The result event is posted before finish(), so it precedes the LockUnRegisterEvent that
     * onDestroy posts.
     */
    private fun postAndFinish(code: String, msg: String) {
        EventBus.getDefault().post(LockEventBean(code.toInt(), msg))
        finish()
    }

    private fun resetGesture() {
        // The 200 ms delay lets the matched or unmatched dot states show before the board clears.
        mHandler.postDelayed({ mGestureLockLayout!!.resetGesture() }, 200L)
    }

    override fun onDestroy() {
        super.onDestroy()
        // 页面关闭（含返回键）时结束 JS 的监听
        EventBus.getDefault().post(LockUnRegisterEvent())
        // Pending resets are dropped so none runs after the activity is destroyed.
        mHandler.removeCallbacksAndMessages(null)
    }
}
