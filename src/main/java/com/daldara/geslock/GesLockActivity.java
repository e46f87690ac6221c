/*
 * Shows a full-screen pad for drawing a gesture pattern, and the mode passed in the launching
 * Intent decides what a draw means. Mode 0 records a new pattern, which must be drawn twice. Mode
 * 1 checks a draw against an optional old pattern. Mode 2 checks the old pattern and then records
 * a new one twice. Each completed draw reaches onComplete through the lock view's listener, which
 * updates the second prompt and, on success, passes the pattern to the callback held by the
 * GestureLockManager singleton. While the screen is open, a receiver handles package-local
 * broadcasts that close it or replace the second prompt.
 */
package com.daldara.geslock;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.daldara.geslock.listener.OnGesLockCallBack;
import com.daldara.geslock.listener.OnGestureLockListener;
import com.daldara.geslock.painter.JDFinancePainter;
import com.daldara.geslock.view.GesCircleImageView;

public class GesLockActivity extends Activity implements View.OnClickListener{

    /**
     * 0 设置手势密码,需两次输入一致后通过回调返回结果
     * 1 验证手势密码，传入原密码时与其比对，否则直接通过OnGesLockCallBack回调返回结果
     * 2 修改手势密码，会先输入原先的密码然后再次输入新的密码进而完成密码修改
     */
    private int gesActionType = 1;
    private GesLockRecevier mRecevier ;
    private GestureLockView mGestureLockView;
    private OnGesLockCallBack gesCallBack;
    /*手势密码结果提示框*/
    private TextView mTips1,mTips2;
    private GesCircleImageView mLogo;
    private TextView mTvNext;
    private TextView mBtnMore;

    /*当前输入结果*/
    private String tempGesText = "";

    /*手势至少需要几个点连接*/
    private int minPointCount = 4;

    private static String TAG = "ges";
    /*提示文字*/
    private String tips1;
    private String tips2="";
    private String nextBtnName="";
    /**
     * Used only in mode 2, where it is set once the old pattern matches and is not reset
     * afterwards.
     */
    private boolean isVerified = false;

    /*当前输入次数*/
    private int inputCount;

    /**
     * Read from resources in initView and used for error prompts here and in the receiver.
     */
    private int defultErrColor = 0;

    private boolean showMoreBtn = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN , WindowManager.LayoutParams.FLAG_FULLSCREEN);




        setContentView(R.layout.activity_ges);


        String gesStr = getIntent().getStringExtra("oldGesPwd");
        // Copied only when non-empty, so tempGesText stays empty otherwise, which in mode 1 means
        // any valid draw is accepted.
        if(!TextUtils.isEmpty(gesStr)){
            tempGesText = gesStr;
        }
        gesActionType = getIntent().getIntExtra("gesActionType",0);
        tips1 = getIntent().getStringExtra("tips1");
        if(TextUtils.isEmpty(tips1)){
            tips1 = "";
        }
        tips2 = getIntent().getStringExtra("tips2");
        if(TextUtils.isEmpty(tips2)){
            tips2 = "";
        }
        nextBtnName = getIntent().getStringExtra("nextBtnName");
        if(TextUtils.isEmpty(nextBtnName)){
            nextBtnName = "跳过";
        }
        showMoreBtn =  getIntent().getBooleanExtra("showMoreBtn",true);
        // initView runs before the receiver is registered, so the views a broadcast updates
        // already exist.
        initView();

         registerReciver();

    }

    private void registerReciver() {
        mRecevier = new GesLockRecevier();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(GestureLockManager.ACTION_FINISH_GES_ACTIVITY);
        intentFilter.addAction(GestureLockManager.ACTION_GES_INFO);
        // The overload that takes the not-exported flag exists only from API 33; older releases
        // use the plain overload. The broadcasts sent by GestureLockManager are addressed to this
        // package.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mRecevier,intentFilter,Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mRecevier,intentFilter);
        }
    }

    private void initView() {
        defultErrColor = getResources().getColor(R.color.colorGesErrorColor);
        mLogo = (GesCircleImageView) findViewById(R.id.ges_iv_logo);


        mLogo.setImageResource(R.drawable.ges_icon);

        mTips1= (TextView) findViewById(R.id.ges_tv_tips1);
        mTips2= (TextView) findViewById(R.id.ges_iv_tips2);
        mTips1.setText(tips1);
        mTips2.setText(tips2);

        mGestureLockView = (GestureLockView) findViewById(R.id.ges_lock_view);
        mBtnMore = (TextView) findViewById(R.id.more_btn);
        mBtnMore.setOnClickListener(this);

        mGestureLockView.setPainter(new JDFinancePainter());

        mGestureLockView.setGestureLockListener(new OnGestureLockListener(){
            @Override
            public void onStarted() {
                // Resets the prompt colour at the start of each draw, so a red error from the last
                // attempt does not carry over.
                mTips2.setTextColor(getResources().getColor(R.color.colorGesTxtBlack1));
            }

            @Override
            public void onProgress(String s) {

            }

            @Override
            public void onComplete(String result) {
                if(TextUtils.isEmpty(result)){
                    return;
                }
                // Compares the length of the result string; a result shorter than minPointCount
                // clears the view without changing inputCount, isVerified or tempGesText.
                if(result.length() < minPointCount){
                    mTips2.setText("至少连接4个点");
                    mTips2.setTextColor(defultErrColor);
                    mGestureLockView.clearView();
                    return;
                }
                // Mode 0: the first draw is stored and the second must match it. After a mismatch
                // the count starts over, so the next draw is a new first pattern.
                if (gesActionType == 0) {
                    inputCount  ++;
                    // For example, drawing the same pattern twice gives count 1 (stored) and then
                    // count 2 (equal), so setResult is called.
                    if(inputCount == 1){
                        mTips2.setText("请再次绘制解锁图案");
                        tempGesText = result;
                    }else{
                        if (result.equals(tempGesText)) {
                            mTips2.setText("设置成功");
                            setResult(result);

                        } else {
                            mTips2.setText("两次手势输入不一致，请重新输入");
                            mTips2.setTextColor(defultErrColor);
                            inputCount = 0;
                        }
                    }

                    mGestureLockView.clearView();

                } else if (gesActionType == 1) {
                    // There is no attempt counter in this mode: a mismatch only shows the error,
                    // and the cleared view waits for another draw.
                    if(TextUtils.isEmpty(tempGesText)){
                        setResult(result);
                    }else{
                        if (result.equals(tempGesText)) {
                            setResult(result);

                        } else {
                            mTips2.setText("手势解锁失败，请再试一次");
                            mTips2.setTextColor(defultErrColor);
                        }
                    }

                    mGestureLockView.clearView();
                }else if(gesActionType == 2){

                    if(!isVerified){
                        // On a match, tempGesText still holds the old pattern until the first new
                        // draw overwrites it when inputCount reaches 1.
                        if (result.equals(tempGesText)) {
                            isVerified = true;
                            mTips2.setVisibility(View.VISIBLE);
                            mTips2.setText("请输入新的手势密码");

                        } else {
                            mTips2.setText("手势解锁失败，请再试一次");
                            mTips2.setTextColor(defultErrColor);
                        }
                    }else{

                        // Same two-draw entry as mode 0; isVerified stays true after a mismatch,
                        // so the old pattern is not asked for again.
                        inputCount  ++;
                        if(inputCount == 1){
                            mTips2.setText("请再次输入手势密码");
                            tempGesText = result;
                        }else{
                            if (result.equals(tempGesText)) {
                            setResult(result);

                            } else {
                                mTips2.setText("两次手势输入不一致，请重新输入");
                                mTips2.setTextColor(defultErrColor);
                                inputCount = 0;
                            }
                        }

                    }
                    mGestureLockView.clearView();
                }
            }
        });

        // Called after the listener is attached; it fetches the callback that setResult and
        // onClick use.
        configGestureLock();





        mTvNext = (TextView) findViewById(R.id.next_tv);
        mTvNext.setOnClickListener(this);


        // Exactly one of the two buttons is shown: the more button when showMoreBtn is true,
        // otherwise the next button with its caption.
        if(showMoreBtn){
            mBtnMore.setVisibility(View.VISIBLE);
            mTvNext.setVisibility(View.GONE);
        }else{
            mBtnMore.setVisibility(View.GONE);
            mTvNext.setVisibility(View.VISIBLE);
        }


        mTvNext.setText(nextBtnName);
    }

    private void configGestureLock() {
        // Read once here. If it is null, the colours, animation and line thickness are not
        // applied, the logo is not loaded, and results and clicks reach no one.
        gesCallBack = GestureLockManager.getInstance().getGesCallBack();

        if (gesCallBack == null){
            Log.e(TAG,"callback can not be NULL");
            return;
        }
        mGestureLockView.setNormalColor(getResources().getColor(R.color.colorGesNormalColor));
        mGestureLockView.setPressColor(getResources().getColor(R.color.colorGesPressColor));
        mGestureLockView.setErrorColor(getResources().getColor(R.color.colorGesErrorColor));
        mGestureLockView.setUseAnim(true);
        mGestureLockView.setLineThickness(3);
        gesCallBack.onLoadIcon(mLogo);
    }


    /**
     * 设置解锁结果
     * @param result 手势结果
     */
    private void setResult(String result) {
        // Empties the stored pattern before notifying. The activity does not finish itself here,
        // so closing it is left to the callback or a hide broadcast.
        tempGesText = "";
        if (gesCallBack != null){
            gesCallBack.onResult(gesActionType,result);
        }
        if(mGestureLockView != null){
            mGestureLockView.postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            },500);
        }



    }

    @Override
    public void onClick(View v) {
        // Both buttons are forwarded to the same callback method, told apart by the tag "more" or
        // "next".
        if (v.getId() == R.id.more_btn){
            if(gesCallBack != null){
                gesCallBack.onClick(v,"more");
            }

        } else if(v.getId() == R.id.next_tv){
            if(gesCallBack != null){
                gesCallBack.onClick(v,"next");
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; mRecevier is only null if onCreate did not
        // reach registration.
        if(mRecevier != null){
            unregisterReceiver(mRecevier);
        }

        super.onDestroy();
    }

    private class GesLockRecevier extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Sent by GestureLockManager.hide.
            if(GestureLockManager.ACTION_FINISH_GES_ACTIVITY.equals(intent.getAction())){
                finish();
            }else if(GestureLockManager.ACTION_GES_INFO.equals(intent.getAction())){
                if(intent != null){
                    // Sent by GestureLockManager.refresh, which replaces a null text with an empty
                    // string; the colour is the error colour when isErrorMsg is set, otherwise the
                    // normal text colour.
                    String newTips = intent.getStringExtra("tips2");
                    boolean isErrorMsg = intent.getBooleanExtra("isErrorMsg",false);
                    if(mTips2 != null){
                        mTips2.setText(newTips);
                        if(isErrorMsg){
                            mTips2.setTextColor(defultErrColor);
                        }else{
                            mTips2.setTextColor(getResources().getColor(R.color.colorGesTxtBlack1));
                        }
                    }
                }
            }
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key keeps it from closing the screen; other keys go to the default
        // handling.
        if (keyCode == event.KEYCODE_BACK) { //拦截手机返回键
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
