/*
 * Declares operations on web views addressed by an id string, plus the manager's own id and URL.
 * Platform stores implementations, finds them through getWebViewId and lists them with
 * getWebViewUrl and getWebViewId.
 */
package fox.core;

import java.util.ArrayList;
import java.util.HashMap;

public interface IWebViewManager {

    void createWebView(String url,String id_wvobj,HashMap<String, String> attribute);

    void showWebView(String id_wvobj);

    void hideWebView(String id_wvobj);

    void closeWebView(String id_wvobj);

    void openWebView(String url,String id_wvobj,HashMap<String, String> attribute);

    void reloadWebView(String id_wvobj);

    void getWebViewById(String id_wvobj);

    ArrayList<String> getAllWebView();

    boolean webViewIsExist(String id_wvobj);

    void pushNewWebWindow(String url, String animal);

    void setWebViewid(String webViewid);

    void  setWebViewUrl(String webViewUrl);

    String getWebViewId();

    String getWebViewUrl();

    boolean closeSelf();
}
