/*
 * Keeps an ordered list of web view identity strings taken from map-style strings. Callers can
 * then ask whether a view is recorded and whether it was the last one added. Add and remove are
 * synchronized, and the lookups match by substring.
 */
package fox.core.view;

import androidx.annotation.NonNull;

import fox.core.util.LogHelper;

import java.util.ArrayList;
import java.util.List;

public class WebViewRecoder {
    private static WebViewRecoder mInstance = null;
    private List<String> webStrList = new ArrayList<>();//存放webview组合数据

    public static WebViewRecoder getInstance() {
        if (mInstance == null) {
            synchronized (WebViewRecoder.class) {
                mInstance = new WebViewRecoder();
            }
        }
        return mInstance;
    }

    /***
     * 格式如 HashMap{fox.core.view.YuWebView@9add87d {...}}
     * 记录 webview组合数据（取第一个 '{' 之后、空格之前的webview实例标识）
     * @param webStr
     */
    public synchronized void addWebStr(@NonNull String webStr) {
        // Trace: "M{X@1 {..}}" split on '{' gives "M", "X@1 " and "..}}". Splitting the second
        // piece on spaces gives "X@1". Input with no '{' throws ArrayIndexOutOfBoundsException.
        String[] strs = webStr.split("\\{");
        String strImpl = strs[1]; //fox.core.view.YuWebView@9add87d {...}}
        String[] strsD = strImpl.split(" ");
        String strIm = strsD[0];// fox.core.view.YuWebView@9add87d

        // Duplicates are kept, and each add appends a new entry at the end.
        webStrList.add(webStrList.size(), strIm);//从末尾添加
        String webs = toString();
        LogHelper.info(WebViewRecoder.class, " after addWebStr " + webs);
    }

    /***
     * 移除 webview组合数据
     * @param webStr
     */
    public synchronized void removeWebStr(String webStr) {
        String[] strs = webStr.split("\\{");
        String strImpl = strs[1]; //fox.core.view.YuWebView@9add87d {...}}
        String[] strsD = strImpl.split(" ");
        String strIm = strsD[0];// fox.core.view.YuWebView@9add87d
        int position = webStrList.size();

        if (position > 0) {

            // Removes only the first matching entry. An unknown identity leaves the list
            // unchanged.
            webStrList.remove(strIm);
        }
        String webs = toString();
        LogHelper.info(WebViewRecoder.class, " after removeWebStr " + webs);
    }


    /***
     * 判断webviewStr 是否是存放的最后一个
     * @param webviewStr
     * @return
     */
    public boolean isLastPosition(String webviewStr) {
        if (webStrList.size() == 0) {
            return true;
        }
        String s = webStrList.get(webStrList.size() - 1);
        LogHelper.info(YuWebView.class, " isLastPosition webview Str " + webviewStr + " s " + s);
        // The candidate only has to contain the last identity. An empty list counts as last.
        if (webviewStr.contains(webStrList.get(webStrList.size() - 1))) {
            return true;
        }
        return false;
    }


    public boolean hasWebViewRecordByStr(String webviewStr) {
        if (webStrList.size() == 0) {
            return false;
        }
        for (String s : webStrList) {
            // True when any recorded identity occurs inside webviewStr.
            boolean ishas = webviewStr.contains(s);
            if (ishas) {
                return ishas;
            }
        }
        return false;

    }

    @Override
    @NonNull
    public String toString() {
        StringBuffer sb = new StringBuffer("");
        if (webStrList.size() > 0) {
            for (String s : webStrList) {
                sb.append(s + "\n");
            }
        }
        return sb.toString();
    }
}
