/*
 * Shows the splash screen while the boot engine loads on a worker thread, then waits for the web
 * page before handing over. onViewCreated records the start time and calls boot, which reads the
 * returned statuses and either closes the activity, restarts the app or moves on to polling.
 * Polling rechecks the WebViewFragment every 100 ms, keeping the splash between 2 and 4 seconds,
 * then notifies the listener and removes the fragment. The WebViewFragment and listener set
 * through the setters are read only when polling runs; a missing WebViewFragment counts as a
 * finished page.
 */
package fox.app.startup.splash;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.obnozo.framework.facade.engine.IBootManager;
import com.obnozo.framework.facade.engine.Status;

import fox.app.MainTabActivity;
import fox.app.R;
import fox.app.startup.FragmentFinishListener;
import fox.core.Platform;
import fox.core.interfaces.ModuleRouterManager;
import fox.core.threadpool.YuExecutors;
import fox.core.util.LogHelper;
import fox.core.view.WebViewFragment;

/**
 * 闪屏 Fragment
 */
public class SplashFragment extends Fragment {
    protected FragmentFinishListener mListener;
    private static final String TAG = "SplashFragment";
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment;
     * polling and the delayed removal run there.
     */
    private Handler mHander = new Handler();
    private long startTime;
    private static final long MIN_STAY_DURATION = 2000;//闪屏最小持续时间
    private static final long MAX_STAY_DURATION = 4000;//闪屏最大持续时间
    private WebViewFragment mWebViewFragment;
    private View mViewBg;


    /**
     * 设置 WebViewFragment
     *
     * @param webViewFragment
     */
    public void setWebViewFragment(WebViewFragment webViewFragment) {
        this.mWebViewFragment = webViewFragment;
    }

    /**
     * 设置闪屏完成监听器
     *
     * @param listener
     */
    public void setFragmentFinishListener(FragmentFinishListener listener) {
        this.mListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent; the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.splash, null, false);
        mViewBg = view.findViewById(R.id.iv_backgroud);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Start of the 2 to 4 second window that waitForWebViewComplete measures against.
        startTime = System.currentTimeMillis();
        this.boot();
    }

    @Override
    public void onResume() {
        super.onResume();
        LogHelper.info(MainTabActivity.class, "onResume");
    }

    /**
     * 启动闪屏，加载完成后执行 finishBoot 结束闪屏
     */
    public void boot() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // With no engine nothing can load, so the splash activity is closed.
                IBootManager bootManager = ModuleRouterManager.engine();
                if (bootManager == null) {
                    cancelBoot();
                    return;
                }

                ProgressMonitor monitor = new ProgressMonitor();

                // Runs on the executor thread started by boot; getContext() is read at that
                // moment.
                Status[] myStatus = bootManager.load(getContext().getApplicationContext(), monitor);

                //针对状态信息处理
                for (int i = 0; i < myStatus.length; i++) {
                    if (myStatus[i].getResultCode() == 1) {
                        cancelBoot();
                        return;
                    } else if (myStatus[i].getResultCode() == 3) { // 需要重启应用
                        reBoot();
                        return;
                    } else if (myStatus[i].getResultCode() == 4) { // 引导不成功，退出重试
                        cancelBoot();
                        return;
                    }
                }
                finishBoot();
            }
        };

        YuExecutors.getInstance().execute(runnable, TAG);
    }

    /**
     * 取消引导
     */
    public void cancelBoot() {
        // Finishes only while the fragment is still attached to a live activity.
        if (isAdded() && !isDetached() && getActivity() != null) {
            getActivity().finish();
        }

    }

    /**
     * 重置引导
     */
    public void reBoot() {
        // The package's launch intent with FLAG_ACTIVITY_CLEAR_TOP starts the entry activity again
        // after the current one is finished.
        getActivity().finish();
        Context ctx = getContext();
        Intent mStartActivity = ctx.getPackageManager()
                .getLaunchIntentForPackage(ctx.getPackageName());
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mStartActivity);
    }

    /**
     * 完成闪屏加载
     */
    private void finishBoot() {
        waitForWebViewComplete();
    }

    /**
     * 等待WebView加载完成
     */
    private void waitForWebViewComplete() {
        LogHelper.info(SplashFragment.class, "  enter ");
        boolean isWebViewComplete;
        // Any exception from the WebViewFragment, including a NullPointerException when none was
        // set, is treated as a finished page.
        try {
            isWebViewComplete = mWebViewFragment.isPageFinished();
        } catch (Exception e) {
            isWebViewComplete = true;
            e.printStackTrace();
        }
        // The 4 s cap forces completion and the 2 s floor forces waiting; both cannot hold at
        // once. E.g. a page done at 1.5 s keeps polling until past 2 s, while a page still loading
        // at 4.1 s ends the splash.
        if (System.currentTimeMillis() - startTime > MAX_STAY_DURATION) {
            LogHelper.info(SplashFragment.class, "  time out for max wait time");
            isWebViewComplete = true;
        }
        if (System.currentTimeMillis() - startTime < MIN_STAY_DURATION) {
            LogHelper.info(SplashFragment.class, "  time in for min wait time");
            isWebViewComplete = false;
        }


        if (!isWebViewComplete) {
            LogHelper.info(SplashFragment.class, "  postDelayed");
            // Re-runs this whole check every 100 ms on mHander until it decides the splash is
            // done.
            mHander.postDelayed(() -> {
                LogHelper.info(SplashFragment.class, "  postDelayed run");
                waitForWebViewComplete();
                }, 100);
        } else {
            LogHelper.info(SplashFragment.class, " not waitFor complete start");
            // onFinish runs on the UI thread at once, while removal waits 200 ms, so the listener
            // is told before the fragment leaves.
            Platform.getInstance().runOnUiThread(() -> {
                mHander.postDelayed(() -> {
                    // Skips removal if the activity went away or began finishing during the delay.
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    if (getFragmentManager() != null) {
                        // Removes the fragment immediately and does not throw if the state has
                        // already been saved.
                        getFragmentManager().beginTransaction().remove(this).commitNowAllowingStateLoss();
                        LogHelper.info(SplashFragment.class, " remove this ");
                    }
                }, 200);
                if (mListener != null) {
                    mListener.onFinish();
                }
            });
        }
    }


}
