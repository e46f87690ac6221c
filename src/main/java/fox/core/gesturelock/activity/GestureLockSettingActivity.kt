/*
 * Lets the user set or reset a gesture password by drawing the same pattern twice on a
 * GestureLockLayout, then stores it through GestureLockManager and reports the result on EventBus.
 * onCreate runs readParams, initViews and initEvents in that order, and the work is then driven by
 * the layout's reset-listener callbacks. The JSON parameters read from the intent decide how the
 * layout and title are set up. On a match, the same object is extended with the password and
 * handed to the manager. Each failed attempt is cleared through a delayed reset on mHandler, whose
 * pending callbacks are dropped in onDestroy.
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
import fox.core.gesturelock.lock.GestureLockLayout
import fox.core.security.aes.AESUtils
import fox.core.util.LogHelper
import fox.core.util.ResourseUtil
import cn.com.torlario.yuoa.utils.ToastUtil
import fox.core.util.json.GsonHelper
import org.greenrobot.eventbus.EventBus

/**
 * 设置手势密码
 */
class GestureLockSettingActivity : BaseActivity() {

    /**
     * A Class object, not a string, passed as the tag to every LogHelper call here.
     */
    private val TAG = GestureLockSettingActivity::class.java

    private var mGestureLockLayout: GestureLockLayout? = null

    // 提示
    private var mViewTips: TextView? = null

    private var mViewTitle: TextView? = null
    /**
     * Created during construction, so its delayed resets run on the thread that built the
     * activity.
     */
    private val mHandler = Handler()

    /**
     * Filled by readParams; initViews reads it, and a matched password adds fields to it before it
     * is passed to GestureLockManager.
     */
    private var paramsObject: JsonObject? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.gesture_lock_setting_activity)
        // Must come before initViews, which dereferences paramsObject with !! and fails if no
        // object was parsed.
        readParams()
        initViews()
        initEvents()
    }

    private fun readParams() {
        if (intent != null) {
            val paramStr = intent.getStringExtra("params")
            paramsObject = GsonHelper.toJsonObject(paramStr, JsonObject::class.java)
            LogHelper.info(TAG," paramsObject read")
        }
    }

    private fun initViews() {
        mGestureLockLayout = findViewById<GestureLockLayout>(R.id.lockView)

        // True only when the value's string form is exactly "1", so "1" hides the path while "0"
        // or a missing key leaves it shown.
        val isHidePath: Boolean = if(paramsObject!!.has("isHidePath")){
            val isHideElement = paramsObject!!.get("isHidePath")
            TextUtils.equals(isHideElement?.asString,"1")
        }else{
            false
        }
        mGestureLockLayout!!.setIsHidePath(isHidePath)


        mViewTips = findViewById<TextView>(R.id.tv_tips)
        mViewTitle= findViewById(R.id.tv_title)

        mGestureLockLayout!!.dotCount = 3
        //手势设置至少要连接6个点
        mGestureLockLayout!!.minCount = 6
        //设置最小的拐点数

        val limitMinBreak=if (paramsObject!!.has("limitMinBreak")){
            // Read as an int when present; with no "limitMinBreak" key the minimum break count is
            // 4.
            paramsObject!!.get("limitMinBreak").asInt
        }else{
            4
        }


        mGestureLockLayout!!.minBreak = limitMinBreak

        // 设置模式
        mGestureLockLayout!!.mode = 0



        // The "unlockType" key must exist, since asInt on a missing element throws; 3 selects the
        // reset title and any other number the setting title.
        val unlockTypeElement= paramsObject!!.get("unlockType")
        if(unlockTypeElement.asInt==3)
        {
            mViewTitle!!.text=ResourseUtil.getStringById(R.string.reset_gesture_pwd)
        }
        else{
            mViewTitle!!.text=ResourseUtil.getStringById(R.string.setting_gesture_pwd)
        }
    }

    private fun initEvents() {
        mGestureLockLayout!!.setOnLockResetListener(object : GestureLockLayout.OnLockResetListener {

            override fun onConnectCountUnmatched(connectCount: Int, minCount: Int) {
                // For example, a 4-dot drawing with minCount 6 shows the toast with 6, then clears
                // the pattern.
                ToastUtil.showLongToast(this@GestureLockSettingActivity,ResourseUtil.getStringArgsById(R.string.tips_gesture_min_count,minCount))
                resetGesture()
            }

            override fun onFirstPasswordFinished(answerList: List<Int>?) {
                // 第一次绘制密码成功回调
                mViewTips!!.text = ResourseUtil.getStringById(R.string.draw_lock_confirm)
                // The first drawing is copied into answer so the layout can compare the second
                // drawing against it.
                mGestureLockLayout!!.answer=answerList!!.toList()
                // 重置手势
                resetGesture()
            }

            override fun onBreakNotEnough(currentBreakCount:Int,minBreak:Int) {
                // The toast shows the required minimum, for example 4 when no limitMinBreak was
                // given.
                ToastUtil.showLongToast(this@GestureLockSettingActivity,ResourseUtil.getStringArgsById(R.string.tips_gesture_min_break_count,minBreak))
                resetGesture()
            }

            override fun onSetPasswordFinished(isMatched: Boolean, answerList: List<Int>?) {
                if (isMatched) {
                    // Dot numbers (1-based, as GestureLockLayout reports them) are joined with no
                    // separator, e.g. [1, 5, 9, 6, 3, 2] gives "159632".
                    var pwd = ""
                    answerList!!.forEach {
                        pwd += it.toString()
                    }

                    LogHelper.info(TAG," pwd = ******")
                    // These fields are added to the shared paramsObject, and retryed_count starts
                    // at 0 for the new password.
                    paramsObject!!.addProperty("gesturePswd",pwd)
                    paramsObject!!.addProperty("retryed_count",0)
                    val gestureLockManager = GestureLockManager.getInstance()!!
                    gestureLockManager.resetGesturePwd(paramsObject!!)

                    val resultBean= LockEventBean(GlobalCode.BridgeCode.BRIDGE_CALL_SUCCESS.toInt(), GlobalCode.BridgeCode.getMsgByCode(GlobalCode.BridgeCode.BRIDGE_CALL_SUCCESS))
                    // Subscribers receive the success code with the pattern string encoded by
                    // AESUtils, not the plain digits.
                    resultBean.gesturePswd= AESUtils.aesEncode(pwd, "YOUR_AES_KEY_16B")

                    AESUtils.aesDecode(resultBean.gesturePswd, "YOUR_AES_KEY_16B")
                    EventBus.getDefault().post(resultBean)

                    finish()
                } else {
                    // 两次密码不一致
                    mViewTips!!.text = ResourseUtil.getStringById(R.string.text_diff_two_pwd)
                    // 重置手势
                    resetGesture()
                }
            }
        })

        findViewById<View>(R.id.tv_cancel).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // Cancelling posts the cancel code and closes without storing anything.
                EventBus.getDefault().post(LockEventBean(GlobalCode.BridgeCode.BRIDGE_GENERAL_CANCEL.toInt(), GlobalCode.BridgeCode.getMsgByCode(GlobalCode.BridgeCode.BRIDGE_GENERAL_CANCEL)))
                finish()
            }

        })
    }

    private fun resetGesture() {
        // 重置手势
        mHandler.postDelayed(object : Runnable {
            override fun run() {
                mGestureLockLayout!!.resetGesture()
            }
        }, 200L)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops queued resets so none touches the layout after the activity is destroyed.
        mHandler.removeCallbacksAndMessages(null)
    }
}
