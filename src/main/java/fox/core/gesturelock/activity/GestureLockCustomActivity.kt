/*
 * Shows a gesture-pattern screen and turns each accepted drawing into an encoded password string
 * that is sent out on the default EventBus. Options come from a JSON "params" intent extra:
 * display name, avatar, background, the minimum dot and turn counts, the encryption type and a
 * dot-to-string mapping. When a drawing finishes, each dot number is mapped to a string and the
 * strings are joined. The result is then MD5-hashed or AES-encoded and posted inside a
 * LockEventBean. Drawings that break the minimum rules show a toast, and every outcome resets the
 * grid 200 ms later through mHandler.
 */
package fox.core.gesturelock.activity

import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.google.gson.JsonObject
import fox.core.base.BaseActivity
import fox.core.cons.GlobalCode
import fox.core.gesturelock.R
import fox.core.gesturelock.bean.LockEventBean
import fox.core.gesturelock.bean.LockUnRegisterEvent
import fox.core.gesturelock.lock.GestureLockLayout
import fox.core.security.aes.AESUtils
import fox.core.security.sign.MD5Util
import fox.core.util.ResourseUtil
import cn.com.torlario.yuoa.utils.ToastUtil
import fox.core.util.json.GsonHelper
import org.greenrobot.eventbus.EventBus

/** 自定义图案手势
 * */
class GestureLockCustomActivity : BaseActivity() {

    private val TAG = GestureLockCustomActivity::class.java

    private var mMoreBtn: View? = null

    // 手势验证提示
    private var mViewtips: TextView? = null

    private var mGestureLockLayout: GestureLockLayout? = null

    private var mNickName: String? = null
    private var mAvatar: String? = null

    /** 最小连接绑定数
     * 默认5个
     * */
    private var mMinCount = 5

    /** 最小拐点数
     * 默认1个
     * */
    private var mMinBreak = 1

    /**
     * Only the exact, case-sensitive value "md5" selects hashing in onDrawFinish, so "MD5" or any
     * unknown type falls back to AES.
     */
    private var mEncryptionType: String = "aes"

    /**
     * Drawable resource id for the root layout; null keeps the layout's own background.
     */
    private var mBackgroundId: Int? = null

    /**
     * 图案密码映射关系，优先取参数中的pwdMapping，否则使用默认映射
     */
    private var mPwdMapping: List<String> = GestureLockActivity.DEF_PWD_MAPPING

    /**
     * Delayed grid resets are queued here so onDestroy can drop any that are still pending.
     */
    private val mHandler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.gesture_lock_draw_activity)
        // readParams must run before initViews, because initViews applies the counts, background,
        // name and avatar that readParams fills in.
        readParams()
        initViews()
    }

    private fun initViews() {
        mMoreBtn = findViewById<View>(R.id.tv_more)

        //得到手势解锁View
        mGestureLockLayout = findViewById(R.id.lockView) as GestureLockLayout?
        mGestureLockLayout!!.setDotCount(3)//点数量
        mGestureLockLayout!!.setMinCount(mMinCount)
        mGestureLockLayout!!.setMinBreak(mMinBreak)
        //手势模式
        mGestureLockLayout!!.setMode(2)
        if (mBackgroundId != null) {
            val root_layout = findViewById<View>(R.id.root_layout)
            root_layout.setBackgroundResource(mBackgroundId!!)
        }
        if (mNickName != null) {
            val tv_nickName = findViewById(R.id.tv_nickName) as TextView
            tv_nickName.setText(mNickName)
        }
        if (mAvatar != null) {
            val iv_avatar = findViewById(R.id.iv_avatar) as ImageView
            Glide.with(this)
                    .load(mAvatar)
                    .into(iv_avatar)
        }
        setListener()
    }

    private fun setListener() {
        // Posts the "other" exception code with an empty message and setCancelListener(false); the
        // activity itself is not finished here.
        mMoreBtn?.setOnClickListener {
            EventBus.getDefault()
                    .post(LockEventBean(GlobalCode.GestureLock.GESTURE_CODE_EXCEPTION_OTHER.toInt(), "").apply { setCancelListener(false) })
        }

        mGestureLockLayout!!.setOnLockCustomListener(object : GestureLockLayout.OnLockCustomListener {
            override fun onConnectCountUnmatched(connectCount: Int, minCount: Int) {
                // 连接点数不足
                ToastUtil.showLongToast(this@GestureLockCustomActivity, ResourseUtil.getStringArgsById(R.string.tips_gesture_min_count, minCount))
                resetGesture()
            }

            override fun onBreakNotEnough(currentBreakCount: Int, minBreak: Int) {
                // 拐点数不足
                ToastUtil.showLongToast(this@GestureLockCustomActivity, ResourseUtil.getStringArgsById(R.string.tips_gesture_min_break_count, minBreak))
                resetGesture()
            }

            override fun onDrawFinish(answerList: List<Int>) {
                // 把手势密码由数字转换为映射字符
                var pwdMapList = answerList.map {
                    // Dot numbers are 1-based, so dot 1 reads mPwdMapping[0]. For example, answer
                    // [1, 5, 9] joins mapping[0], mapping[4] and mapping[8]. A mapping shorter
                    // than the highest dot number throws IndexOutOfBoundsException.
                    mPwdMapping[it.minus(1)]
                }

                var pwdStr: String = ""
                pwdMapList.forEach {
                    pwdStr += it
                }

                if (mEncryptionType == "md5") {
                    pwdStr = MD5Util.digestMD5(pwdStr.toByteArray())
                } else {
                    pwdStr = AESUtils.aesEncode(pwdStr, "YOUR_AES_KEY_16B")
                }

                // The success event carries the encoded pattern as its gesture password, and the
                // grid is then reset so another drawing can be made.
                EventBus.getDefault()
                        .post(
                                LockEventBean(GlobalCode.BridgeCode.BRIDGE_CALL_SUCCESS.toInt(), GlobalCode.BridgeCode.getMsgByCode(GlobalCode.BridgeCode.BRIDGE_CALL_SUCCESS))
                                        .apply {
                                            setCancelListener(false)
                                            setGesturePswd(pwdStr)
                                        })
                resetGesture()
            }
        })
    }


    private fun readParams() {
        // Without the extra, every field keeps its default: AES, 5 dots, 1 turn and the default
        // mapping.
        val paramsStr = intent.getStringExtra("params") ?: return
        val params = GsonHelper.toJsonObject(paramsStr, JsonObject::class.java)
        mNickName = params["nickName"]?.asString
        mAvatar = params["avatar"]?.asString
        mEncryptionType = params["encryptionType"]?.asString ?: "aes"
        // Missing keys fall back to the defaults, but a present value that is not numeric makes
        // asInt throw.
        mMinCount = params["min_count"]?.asInt ?: 5
        mMinBreak = params["min_break"]?.asInt ?: 1
        mBackgroundId = params["background_id"]?.asInt
        val pwdMapping = params["pwdMapping"]?.asJsonArray
        // A supplied pwdMapping replaces the default list entirely rather than merging with it.
        mPwdMapping = pwdMapping?.map {
            it.asString
        } ?: GestureLockActivity.DEF_PWD_MAPPING
    }

    private fun resetGesture() {
        // Each call queues its own reset 200 ms later, so calls in quick succession lead to
        // several resets.
        mHandler.postDelayed({
            mGestureLockLayout!!.resetGesture()
        }, 200)
    }

    override fun onDestroy() {
        super.onDestroy()
        // A LockUnRegisterEvent is posted on every destroy, and then any queued resets are removed
        // so none run against the destroyed layout.
        EventBus.getDefault().post(LockUnRegisterEvent())
        mHandler.removeCallbacksAndMessages(null)
    }
}
