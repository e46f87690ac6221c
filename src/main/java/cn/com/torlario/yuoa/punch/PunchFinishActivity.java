/*
 * Shows the outcome of a punch from the intent extras "punchState" and "errMsg", and tells the
 * caller the screen was closed. Both the back and OK buttons call setActResult and then finish.
 */
package cn.com.torlario.yuoa.punch;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.com.torlario.yuoa.R;
import cn.com.torlario.yuoa.utils.StatusBarUtils;

/**
 * 打卡结果页面
 */
public class PunchFinishActivity extends AppCompatActivity implements View.OnClickListener {


    private ImageView mBack;
    private TextView mTitle;

    private ImageView mImgCa;
    private TextView mTip1Ca;
    private TextView mTip2Ca;
    private Button mOk;

    /**
     * 打卡成功
     */
    public static final int PUNCH_STATE_SUCCESS = 0;
    /**
     * 打卡失败
     */
    public static final int PUNCH_STATE_FAIL = 1;
    private String errMsg = "";
    private int punchState = PUNCH_STATE_SUCCESS;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 沉浸式状态栏+ 黑色字体
        StatusBarUtils.setDarkMode(this);
        StatusBarUtils.setColor(this, getResources().getColor(R.color.title_bar_bg));
        setContentView(R.layout.activity_punch_finish);


        Intent intent = getIntent();
        // A missing extra means success. Any value other than PUNCH_STATE_SUCCESS takes the
        // failure branch in initView, but errMsg is only read for PUNCH_STATE_FAIL. For example, a
        // state of 2 shows "失败" with an empty message.
        punchState = intent.getIntExtra("punchState", PUNCH_STATE_SUCCESS);
        if (punchState == PUNCH_STATE_FAIL) {//打卡失败
            errMsg = intent.getStringExtra("errMsg");
        }
        initView();
    }

    private void initView() {
        mBack = findViewById(R.id.back);
        mBack.setOnClickListener(this);
        mTitle = findViewById(R.id.title);

        mTitle.setText("打卡结果");


        mImgCa = findViewById(R.id.ca_img);
        mTip1Ca = findViewById(R.id.ca_tip1);
        mTip2Ca = findViewById(R.id.ca_tip2);
        mOk = findViewById(R.id.ok);
        mOk.setOnClickListener(this);

        if (punchState == PUNCH_STATE_SUCCESS) {//打卡成功
            mTip1Ca.setText("成功");
            mTip1Ca.setTextColor(getResources().getColor(R.color.colorBlue));
        } else {//打卡失败
            mTip1Ca.setText("失败");
            mTip2Ca.setText("" + errMsg);
            mImgCa.setImageResource(R.mipmap.ic_punch_err);
        }

    }


    @Override
    public void onClick(View v) {
        // Both buttons end the screen the same way, reporting a result before finishing.
        switch (v.getId()) {
            case R.id.back:
                setActResult();
                finish();
                break;
            case R.id.ok:
                setActResult();
                finish();
                break;
            default:
                break;
        }
    }

    // 设置返回值
    void setActResult() {
        // The result is RESULT_OK with "result" true whether the punch succeeded or failed, so the
        // caller learns only that the screen was closed through a button.
        Intent intent = new Intent();
        intent.putExtra("result", true);
        setResult(RESULT_OK, intent);
    }
}
