/*
 * Keeps one process-wide map from container ID to web dialog. Insertion order is kept so callers
 * can walk dialogs from newest to oldest. Putting an existing key replaces its fragment but keeps
 * its original position.
 */
package fox.core.view;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class WebViewDialogPool {
    private LinkedHashMap<String,WebViewDialogFragment> webViews = new LinkedHashMap<>();
    private WebViewDialogPool(){}

    public static WebViewDialogPool getInstance() {
        return WebViewDialogPool.Singleton.INSTANCE;
    }

    private static final class Singleton {
        private static final WebViewDialogPool INSTANCE = new WebViewDialogPool();
    }

    public void put(String key,WebViewDialogFragment webViewClient) {
        webViews.put(key,webViewClient);
    }

    WebViewDialogFragment get(String key) {
        return webViews.get(key);
    }

    WebViewDialogFragment remove(String key){
        return webViews.remove(key);
    }

    /**
     * Returns a copy of the keys, so the caller can iterate while entries are removed.
     */
    ArrayList<String> getWebViews() {
        ArrayList<String> datas = new ArrayList<>();
        datas.addAll(webViews.keySet());
        return datas;
    }

    void clear(){
        webViews.clear();
    }

}
