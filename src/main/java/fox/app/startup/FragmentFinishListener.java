/*
 * Single callback fired when the splash screen stage has finished.
 */
package fox.app.startup;

/**
 * 闪屏完成监听器
 */
public interface FragmentFinishListener {
    void onFinish();
}
