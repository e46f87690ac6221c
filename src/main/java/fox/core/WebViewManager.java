/*
 * Minimal IWebViewManager that keeps only its id and URL, both empty strings by default, plus a
 * callback set through setICallBack. The view operations have empty bodies. Platform reads the id
 * and URL to find and list managers.
 */
package fox.core;

import com.obnozo.framework.callback.ICallback;

import java.util.ArrayList;
import java.util.HashMap;

public class WebViewManager implements IWebViewManager {

    String webViewid = "";

    ICallback mIcallBack = null;

    String webViewUrl = "";

    /**
     * Returns this so the setter can be chained, e.g. new WebViewManager().setICallBack(cb).
     */
    public WebViewManager setICallBack(ICallback ICallBack) {
        this.mIcallBack = ICallBack;
        return this;
    }


    @Override
    public void createWebView(String url, String id_wvobj, HashMap<String, String> attribute) {

    }

    @Override
    public void showWebView(String id_wvobj) {

    }

    @Override
    public void hideWebView(String id_wvobj) {

    }

    @Override
    public void closeWebView(String id_wvobj) {

    }

    @Override
    public void openWebView(String url, String id_wvobj, HashMap<String, String> attribute) {

    }

    @Override
    public void reloadWebView(String id_wvobj) {

    }

    @Override
    public void getWebViewById(String id_wvobj) {

    }

    @Override
    public ArrayList<String> getAllWebView() {
        // Returns null rather than an empty list, so callers must check for null.
        return null;
    }

    @Override
    public boolean webViewIsExist(String id_wvobj) {
        return false;
    }

    @Override
    public void pushNewWebWindow(String url, String animal) {

    }

    @Override
    public void setWebViewid(String webViewid) {
        this.webViewid = webViewid;
    }

    @Override
    public String getWebViewId() {
        return webViewid;
    }

    @Override
    public boolean closeSelf() {
        // Reports false, so the manager never closes itself.
        return false;
    }



    @Override
    public String getWebViewUrl() {
        return webViewUrl;
    }

    @Override
    public void  setWebViewUrl(String webViewUrl) {
        this.webViewUrl = webViewUrl;
    }

}
