/*
 * Lets an activity launch another activity and get its result through a ResultCallBack instead of
 * its own onActivityResult. with() attaches or reuses a headless ResultFragment, and
 * setOnResultCallBack must come before startActivityForResult so a listener is in place when the
 * result or a launch error arrives.
 */
package fox.core.resultfragment;

import android.app.Activity;
import android.content.Intent;

/**
 * Result Processor
 */

public class ActivityResult {


    private ResultFragment mResultFragment;

    private ActivityResult(Activity activity) {
        // A fragment already registered by an earlier call is reused, so a callback set here
        // replaces the earlier one.
        mResultFragment = (ResultFragment) ResultFragment.injectFragment(activity);
    }

    /**
     * Inject Instance
     *
     * @param activity
     * @return
     */
    public static ActivityResult with(Activity activity) {
        return new ActivityResult(activity);
    }

    /**
     * Callback
     *
     * @param callback
     * @return
     */
    public ActivityResult setOnResultCallBack(ResultCallBack callback) {
        if (mResultFragment != null) {
            mResultFragment.setOnResultCallBack(callback);
        }
        return this;
    }

    /**
     * Start activity for result
     *
     * @param intent
     * @param requestCode
     */
    public void startActivityForResult(Intent intent, int requestCode) {
        if (mResultFragment != null) {
            mResultFragment.startActivityForResult(intent, requestCode);
        }
    }

}
