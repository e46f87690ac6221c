/*
 * Runs activity launches from a view-less fragment so the launched activity's result returns here
 * and is passed on to a ResultCallBack. injectFragment finds or adds the fragment under a fixed
 * tag. Each start call records the intent's data URI, then either launches or reports an error if
 * no activity can handle the intent. On a result the callback gets the recorded URI with the
 * codes, and the fragment then removes itself. The URI survives recreation through the saved-state
 * bundle.
 */
package fox.core.resultfragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.RestrictTo;

import fox.core.util.IntentUtils;

/**
 * Result processor
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class ResultFragment extends Fragment {

    /**
     * result processor
     */
    private ResultCallBack mCallBack;

    /**
     * Open URI
     */
    private String mOpenUri;

    /**
     * default Fragment Tag
     **/
    private static final String RESULT_FRAGMENT_TAG = "fox.core.proxy.resultfragment.ResultFragment";

    /**
     * cache openuri
     */
    private static final String STATE_OPENURI = "router_open_uri";

    /**
     * inject without view
     *
     * @param activity
     */
    protected static Fragment injectFragment(Activity activity) {


        final FragmentManager fm = activity.getFragmentManager();
        Fragment fragment = fm.findFragmentByTag(RESULT_FRAGMENT_TAG);

        if (fragment == null) {
            fragment = new ResultFragment();
            fm.beginTransaction().add(fragment, RESULT_FRAGMENT_TAG).commitAllowingStateLoss();
            // Running the add at once attaches the fragment before this returns, so the caller can
            // launch from it straight away.
            fm.executePendingTransactions();
        }

        return fragment;
    }


    /**
     * OnCreate
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps mCallBack across configuration changes, since only the URI
        // goes into the bundle.
        this.setRetainInstance(true);
    }

    /**
     * save state
     *
     * @param outState
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null && mOpenUri != null) {
            outState.putString(STATE_OPENURI, mOpenUri);
        }
    }

    /**
     * activity created
     *
     * @param savedInstanceState
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the URI saved in onSaveInstanceState, so a result arriving after recreation
            // still names the opened URI.
            this.mOpenUri = savedInstanceState.getString(STATE_OPENURI);
        }
    }

    /**
     * Handle ActivityResult
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (mCallBack != null) {
            mCallBack.onActivityResult(mOpenUri, requestCode, resultCode, data);
        }
        FragmentManager fm = getFragmentManager();
        // After removal the next injectFragment call adds a fresh fragment.
        fm.beginTransaction().remove(ResultFragment.this).commitAllowingStateLoss();

    }

    /**
     * Set Callback
     *
     * @param callback
     */
    public ResultFragment setOnResultCallBack(ResultCallBack callback) {
        this.mCallBack = callback;
        return this;
    }


    /**
     * Start Activity For Result
     *
     * @param intent
     * @param requestCode
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {

        // The two-argument startActivityForResult of android.app.Fragment forwards here with null
        // options, so launches from ActivityResult pass this check.
        initOpenUri(intent);

        if (IntentUtils.isIntentAvaileble(intent)) {
            super.startActivityForResult(intent, requestCode, options);
        } else {
            // The fragment is not removed on this path and is reused by the next injectFragment
            // call.
            notFoundActivity();
        }

    }

    /**
     * Start Activity
     *
     * @param intent
     * @param options
     */
    @Override
    public void startActivity(Intent intent, Bundle options) {

        initOpenUri(intent);

        if (IntentUtils.isIntentAvaileble(intent)) {
            super.startActivity(intent, options);
        } else {
            notFoundActivity();
        }

    }

    /**
     * Init Open Uri
     *
     * @param intent
     */
    private void initOpenUri(Intent intent) {
        if (intent != null) {
            // A null intent keeps the previous URI, and an intent without data sets it to null.
            Uri uri = intent.getData();
            mOpenUri = uri != null ? uri.toString() : null;
        }
    }

    /**
     * Activity not found
     */
    private void notFoundActivity() {
        if (mCallBack != null) {
            mCallBack.onError(mOpenUri, "Activity not found exception");
        }
    }
}
