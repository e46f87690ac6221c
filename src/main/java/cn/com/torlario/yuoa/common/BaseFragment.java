package cn.com.torlario.yuoa.common;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * 基础的fragment
 */
public abstract class BaseFragment extends Fragment {

    /**
     * 事件监听回调
     */
    public abstract void onMessage(Bundle data);

}
