package fox.core.resultfragment;

import android.content.Intent;

/**
 * Result callback
 */

public interface ResultCallBack {

    /**
     * Result
     * @param openUri
     * @param requestCode
     * @param resultCode
     * @param data
     */
    void onActivityResult(String openUri, int requestCode, int resultCode, Intent data);

    /**
     * Error
     * @param openUri
     * @param error
     */
    void onError(String openUri, String error);

}
