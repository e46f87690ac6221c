/*
 * Keeps one shared registry of YuWebView instances through weak references, so being registered
 * never keeps a view from being collected. relationWVBridge sets up a view's bridge relationship
 * and then registers it, and unRelationWVBridge tears the relationship down and drops the view
 * along with any cleared entries. Lookups by id skip cleared references and compare ids ignoring
 * case, which lets bridge callbacks find their view while it is still alive.
 */
package fox.core.view;

import fox.core.util.LogHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class YUBridgeManager {

    private Class TAG = YUBridgeManager.class;
    volatile static YUBridgeManager mBridgeManager;
    private List<WeakReference<YuWebView>> webViews=new ArrayList<WeakReference<YuWebView>>();

    /**
     * The first null check avoids locking once the instance exists, and the second, inside the
     * lock, stops two threads from both creating one; the volatile field lets other threads see
     * the instance fully built.
     */
    static YUBridgeManager getInstance(){
        if(mBridgeManager==null){
            synchronized (YUBridgeManager.class){
                if(mBridgeManager==null)mBridgeManager = new YUBridgeManager();
            }
        }
        return mBridgeManager;
    }

    public YUBridgeManager(){
    }

    /**
     * Returns isHide of the first live view whose id matches ignoring case (for example "Main"
     * matches "main"), and false when no live view matches.
     */
    public boolean isAHideWebView(String webViewId){
        for(WeakReference<YuWebView> webView: webViews) {
            YuWebView view = webView.get();
            if (view != null && view.getmWebViewId().equalsIgnoreCase(webViewId)) {
                LogHelper.info(TAG,"  isAHideWebView webView.get().isHide");
                return view.isHide;
            }
        }
        LogHelper.info(TAG,"  isAHideWebView false");
        return false;
    }

    /**
     * Matches the same way as isAHideWebView and returns null when no live registered view has the
     * id.
     */
    public YuWebView getWebViewById(String webViewId){
        for(WeakReference<YuWebView> webView: webViews) {
            YuWebView view = webView.get();
            if (view != null && view.getmWebViewId().equalsIgnoreCase(webViewId)) {

                return view;
            }
        }
        return null;
    }
    public void relationWVBridge(YuWebView webView){
        webView.createBridgeRelationship();
        // Registering the same view twice adds two entries; unRelationWVBridge removes both
        // because it matches by identity.
        webViews.add(new WeakReference<YuWebView>(webView));
        LogHelper.info(TAG," after relationWVBridge webView( "+webView.toString()+" ) has "+ webViews.size() +" webs keep the relation");
    }

    void unRelationWVBridge(YuWebView webView){
        webView.removeBridgeRelationship();
        // the list holds weak references, so match on the referenced view (and drop cleared ones)
        Iterator<WeakReference<YuWebView>> iterator = webViews.iterator();
        while (iterator.hasNext()) {
            YuWebView referenced = iterator.next().get();
            if (referenced == null || referenced == webView) {
                iterator.remove();
            }
        }
        LogHelper.info(TAG," after unRelationWVBridge webView( "+webView.toString()+" ) has "+ webViews.size() +" webs keep the relation");
    }


}
