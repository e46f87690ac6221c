package cn.com.torlario.yuoa.common;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 应用内原生界面的基类
 */
public class MyBaseActivity extends AppCompatActivity {
}
