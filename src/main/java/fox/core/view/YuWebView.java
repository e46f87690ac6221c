/*
 * Hosts app pages in an X5 WebView. The constructor configures settings and clients, and the
 * bundled JS SDK is both served from assets and injected when each page starts. The SDK version is
 * read into a shared static once a page finishes. On attach the view registers with EventBus and
 * adds a WebViewManager to Platform, through which callers create, show, hide, close and push
 * dialog fragments held in WebViewDialogPool; detach undoes the registration and cancels any
 * capture. Screenshot commands arrive as ScreenShotReceiveEvent, are filtered by mWebViewId and
 * answered with ScreenShotBackEvent.
 */
package fox.core.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonParser;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import fox.core.Platform;
import fox.core.WebViewManager;
import fox.core.cons.GlobalCode;
import fox.core.event.YUEventBus;
import fox.core.file.FileAccessor;
import fox.core.proxy.screenshot.ScreenShotBackEvent;
import fox.core.proxy.screenshot.ScreenShotReceiveEvent;
import fox.core.threadpool.YuExecutors;
import fox.core.util.AppUtils;
import fox.core.util.LogHelper;
import fox.core.view.screenshot.X5ScreenShot;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 应用webview
 *
 */
public class YuWebView extends WebView {
    /**
     * Written only from onProgressChanged, as progress == 100, so a later reload reporting lower
     * progress sets it back to false.
     */
    private boolean isPageCompleted;
    /**
     * The current capture job; each accepted screenshot command replaces it, and detach or onPause
     * cancels it.
     */
    private X5ScreenShot x5ScreenShot;
    /**
     * Last vertical scroll offset reported by onScrollChanged; startRecordPositionY resets it to
     * 0.
     */
    private int mPositionY = 0;
    /**
     * While false, dispatchTouchEvent drops all touches, and onPause cancels the capture and
     * reports an error instead of only pausing.
     */
    private boolean isNotCutting = true;
    private final Class TAG = YuWebView.class;
    /**
     * Replaced in initView by a time-based id; event filtering, bridge cleanup, the manager's
     * getWebViewId and equals all read the current value.
     */
    private String mWebViewId = "";
    /**
     * Static, so one value is shared by every instance; an empty value, including the "" left by a
     * failed parse, makes the next onPageFinished query it again.
     */
    public static String jsSdkVersion;
    /**
     * Both bridge objects are created by createBridgeRelationship and set to null by
     * removeBridgeRelationship.
     */
    private YUWebViewBridge mYuWebViewBridge;
    private XapiCall mXapiCall = null;

    private String mUrl = "";


    /**
     * view所属的容器id  view与其容器保持一对一关系
     */
    private String mContainerId;


    /**
     * 传入上下文activity
     * @param context
     * @param attrs
     * @param defStyleAttr
     */
    public YuWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        // scanForActivity unwraps ContextWrapper layers so the superclass receives the Activity,
        // or null if none is found; initSetting runs before initView, which replaces the id and
        // installs the clients.
        super(scanForActivity(context), attrs, defStyleAttr);  //强转为activity
        initSetting();
        initView();
        // Only for the system WebView on API 21 and later, enableSlowWholeDocumentDraw allows
        // drawing the whole document rather than only the visible part, which full-height captures
        // such as captureBitmapAsync draw.
        if(getView() instanceof android.webkit.WebView){
            LogHelper.info(TAG," webview is native webview");
            if(Build.VERSION.SDK_INT >= 21) {
                android.webkit.WebView webView = (android.webkit.WebView) getView();
                webView.enableSlowWholeDocumentDraw();
            }
        }
    }

    /**
     * Stops at the first Activity in the chain; a null context, or a chain ending in a non-wrapper
     * context as the application context does, yields null.
     */
    private static Activity scanForActivity(Context cont) {
        if (cont == null)
            return null;
        if(cont instanceof Activity)
            return (Activity) cont;
        else if(cont instanceof ContextWrapper)
            return scanForActivity(((ContextWrapper) cont).getBaseContext());
        else
            return null;
    }

    /**
     * Passes null attrs and default style 0 down to the three-argument constructor.
     */
    public YuWebView(Context context) { this(context, null); }
    public YuWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setmUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    public String getmUrl() {
        return mUrl;
    }

    public String getmContainerId() {
        return mContainerId;
    }

    public void setmContainerId(String mContainerId) {
        this.mContainerId = mContainerId;
    }

    public void setWebViewId (String webViewId){
        this.mWebViewId = webViewId;
    }

    public YUWebViewBridge getmYuWebViewBridge() {
        return mYuWebViewBridge;
    }

    /**
     * webview创建javabridge
     */
    public void createBridgeRelationship() {
        // The bridge objects are created on the calling thread, but the interface is added later
        // on the UI thread. With the system WebView, an added interface reaches script only after
        // the next page load.
        mYuWebViewBridge = new YUWebViewBridge(this);
        mXapiCall = new XapiCall(this);
        Platform.getInstance().runOnUiThread(()->{
            addJavascriptInterface(mXapiCall,"__FOX_NATIVE_CALL__");
        });
    }

    /**
     * 移除js bridge
     */
    public void removeBridgeRelationship(){
        // Runs on the caller's thread. It must run while getmWebViewId still returns the id the
        // events and manager were registered under, or their entries stay behind.
        mYuWebViewBridge = null;
        mXapiCall = null;
        YUEventBus.getInstance().removeEventByWebView(getmWebViewId());
        Platform.getInstance().removeWebManagerById(getmWebViewId());
        removeJavascriptInterface("__FOX_NATIVE_CALL__");
    }


    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        LogHelper.info(TAG," onScrollChange "+t);
        // Keeps only the newest top offset; the old values are discarded.
        mPositionY =  t;
    }

    public boolean isPageCompleted() {
        return isPageCompleted;
    }

    public void setPageCompleted(boolean pageCompleted) {
        isPageCompleted = pageCompleted;
    }

    public void startRecordPositionY() {
        mPositionY = 0;
    }

    public int getPositionY() {
        return mPositionY;
    }

    private void initView() {
        // Scroll-bar fading is turned off only when the X5 extension object is available.
        IX5WebViewExtension x5WebViewExtension = getX5WebViewExtension();
        if (x5WebViewExtension != null) {
            x5WebViewExtension.setScrollBarFadingEnabled(false);
        }
        // Static call, so debugging is switched for all WebViews in the process according to the
        // build flag.
        WebView.setWebContentsDebuggingEnabled(AppUtils.isDebug());
        // The id comes from the creation time in milliseconds; setWebViewId can replace it later.
        mWebViewId = "YU_WEBVIEW"+System.currentTimeMillis();
        LogHelper.info(TAG,"  initwebview  webviewid "+mWebViewId);
        initWebViewClient();
    }

    private void initWebViewClient() {
        setWebViewClient(new WebViewClient(){


            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
                // Runs the bundled SDK script into each page as loading starts, in addition to
                // serving it for script requests.
                interceptJS();
                LogHelper.info(YuWebView.class," webview onPageStarted");
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);

                LogHelper.info(YuWebView.class," webview onagefinish "+mWebViewId);

                // Read only while the static is empty. post puts the evaluation on this view's UI
                // queue. For a page whose foxsdk object serializes to {"jssdkversion":"x"}, the
                // version becomes "x". An undefined foxsdk comes back as "null", so
                // getAsJsonObject throws and the version stays "" for a retry.
                if(TextUtils.isEmpty(jsSdkVersion)){//获取js版本号
                    post(()->{
                        evaluateJavascript("javascript:foxsdk", value -> {
                            JsonParser jsonParser = new JsonParser();
                            try{
                                jsSdkVersion = jsonParser.parse(value).getAsJsonObject().get("jssdkversion").getAsString();
                            }catch (Exception ex){
                                jsSdkVersion = "";
                            }
                        });
                    });
                }
            }

            @Override
            public void onLoadResource(WebView webView, String s) {
                super.onLoadResource(webView, s);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                // Every navigation is loaded into this same view; returning true means the WebView
                // does not handle it separately, whatever its scheme.
                webView.loadUrl(s);
                return true;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, String s) {
                LogHelper.info(YuWebView.class, " shouldInterceptRequest "+s+" webviewid "+mWebViewId);
                // The match is on the end of the full URL string, for any host.
                // ".../fox.sdk.umd.js" is served from the assets, while ".../fox.sdk.umd.js?v=2"
                // does not end in the suffix and goes to the normal request path.
                if (s.endsWith("foxsdk.js") || s.endsWith("fox.sdk.umd.js")) {
                    WebResourceResponse webResourceResponse = null;
                    try {
                        webResourceResponse = new WebResourceResponse(
                                "application/javascript",
                                "UTF-8",
                                webView.getContext().getAssets().open("version/sdkjs/fox.sdk.umd.js"));
                    } catch (IOException e) {
                        e.printStackTrace();
                        String msg = e.getMessage();
                        LogHelper.info(YuWebView.class," exception "+msg);
                    }
                    // Stays null when the asset cannot be opened.
                    return webResourceResponse;
                } else {
                    return super.shouldInterceptRequest(webView, s);
                }
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Any certificate error cancels the load; there is no path that proceeds.
                sslErrorHandler.cancel(); //证书错误时取消加载
            }

            @Override
            public void onReceivedError(WebView webView, int i, String s, String s1) {
                // Load errors are only logged; no error page or callback is produced.
                LogHelper.info(YuWebView.class, " webview error "+s);
            }
        });


        setWebChromeClient(new WebChromeClient(){


            @Override
            public boolean onJsAlert(WebView webView, String s, String s1, JsResult jsResult) {
                return super.onJsAlert(webView, s, s1, jsResult);
            }

            @Override
            public void onReceivedTitle(WebView webView, String s) {
                super.onReceivedTitle(webView, s);
            }

            @Override
            public void onProgressChanged(WebView webView, int i) {
                // Updated before the superclass call on every progress tick.
                setPageCompleted(i == 100);
                super.onProgressChanged(webView, i);
            }

        });
    }


    private void interceptJS(){
        // readJsFromAssets returns null if the asset read fails; the empty callback ignores the
        // script's result.
        String js = readJsFromAssets(this.getContext(), "version/sdkjs/fox.sdk.umd.js");
        this.evaluateJavascript(js, value -> {

        });
    }

    /**
     * Reads the whole asset into memory in 2048-byte chunks and returns null on any IOException.
     * Each stream is closed in its own try inside finally, so a failure closing the output stream
     * still lets the input stream close.
     */
    public static String readJsFromAssets(Context context, String fileName) {
        String jsCode = null;
        InputStream inputStream = null;
        ByteArrayOutputStream outputStream = null;
        try {
            inputStream = context.getAssets().open(fileName);
            outputStream = new ByteArrayOutputStream();

            byte[] buffer = new byte[2048];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }

            // new String without a charset decodes with the platform default charset.
            jsCode = new String(outputStream.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return jsCode;
    }


    public String getmWebViewId(){
        return mWebViewId;
    }

    private void initSetting() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        getSettings().setAllowFileAccess(true);
        getSettings().setAllowFileAccessFromFileURLs(true);
        getSettings().setAllowUniversalAccessFromFileURLs(true); //允许File域跨域
        getSettings().setAllowContentAccess(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setJavaScriptEnabled(true);

        // Clears history and the cache with disk files at construction; for the system WebView the
        // cache is per application, so clearing affects all its WebViews.
        this.setDrawingCacheEnabled(false);
        this.clearHistory();
        this.clearCache(true);
        // onAttachedToWindow repeats this link when mYuWebViewBridge is still null.
        YUBridgeManager.getInstance().relationWVBridge(this);  //关联容器的桥接器
    }

    /**
     * webview 加载url
     */
    public boolean startWeb() {
        if(!mUrl.startsWith("http://")&&!mUrl.startsWith("https://") && !mUrl.startsWith("file:///")){ //本地文件处理
            File file = new File(FileAccessor.getInstance().convert2AbsFullPath(mUrl));
            String fGeneralPath = file.getAbsolutePath();
            mUrl = "file:///"+fGeneralPath;
        }
        String url = mUrl;
        LogHelper.info(YuWebView.class, "  webview load url " + url);
        // Loads with a null extra-header map.
        loadUrl(url, null);
        return true;
    }

    private void setWebViewManager() {
        // A new anonymous manager is added on every attach; its methods use this view's context,
        // id, URL and container id.
        Platform.getInstance().addWebViewManager(new WebViewManager() {
            @Override
            public void createWebView(String url, String Id_wvobj, HashMap<String,String> attribute) {
                LogHelper.info(TAG,"createWebView");
                // Builds the fragment on the UI thread but neither shows it nor keeps the returned
                // reference.
                Platform.getInstance().runOnUiThread(()->{
                    create(url, Id_wvobj, attribute, null);
                });
            }

           


            @Override
            public void showWebView(String id_wvobj) {
                Platform.getInstance().runOnUiThread(()->{
                    WebViewDialogFragment webViewDialogFragment = WebViewDialogPool.getInstance().get(id_wvobj);
                    // A fragment already added was only hidden, so its dialog is shown again.
                    // Otherwise it is shown through the Activity's fragment manager with the id as
                    // tag, which needs the Activity to be a FragmentActivity. An unknown id does
                    // nothing.
                    if(webViewDialogFragment!=null && webViewDialogFragment.isAdded()){ //已隐藏的窗口重新显示
                        webViewDialogFragment.getDialog().show();
                    }else if(webViewDialogFragment!=null){
                        webViewDialogFragment.show(((FragmentActivity)scanForActivity(getContext())).getSupportFragmentManager(), id_wvobj);
                    }
                });
                LogHelper.info(TAG,"showWebView");
            }

            @Override
            public void hideWebView(String id_wvobj) {
                Platform.getInstance().runOnUiThread(()->{
                    WebViewDialogFragment webViewDialogFragment = WebViewDialogPool.getInstance().get(id_wvobj);
                    // Only the dialog is hidden; the fragment stays in the pool so showWebView can
                    // bring it back.
                    if(webViewDialogFragment!=null && webViewDialogFragment.getDialog()!=null){ //只隐藏，窗口保留在池中
                        webViewDialogFragment.getDialog().hide();
                    }
                });
                LogHelper.info(TAG,"hideWebView");
            }

            @Override
            public void closeWebView(String id_wvobj) {
                LogHelper.info(YuWebView.class,"  id_wvobj "+id_wvobj);
                Platform.getInstance().runOnUiThread(()->{
                    // Removed from the pool before dismissal; an unknown id removes nothing and
                    // nothing is dismissed.
                    WebViewDialogFragment webViewDialogFragment = WebViewDialogPool.getInstance().remove(id_wvobj);
                    LogHelper.info(YuWebView.class,"  fragment != null "+(webViewDialogFragment!=null));
                    if(webViewDialogFragment!=null){
                        webViewDialogFragment.dismiss();
                    }
                });
                LogHelper.info(TAG,"closeWebView");
            }

            /**
             * 最上层覆盖webviewd
             * @param url
             * @param id_wvobj
             * @param attribute
             */
            @Override
            public void openWebView(String url, String id_wvobj, HashMap<String,String> attribute) {
                Platform.getInstance().runOnUiThread(()->{
                    // Unlike createWebView, the new fragment is shown at once, tagged with
                    // id_wvobj.
                    WebViewDialogFragment webViewDialogFragment = create(url, id_wvobj, attribute, null);
                    if(webViewDialogFragment != null){
                        webViewDialogFragment.show(((FragmentActivity)scanForActivity(getContext())).getSupportFragmentManager(), id_wvobj);
                    }
                });
            }


            @Override
            public void reloadWebView(String id_wvobj) {
                Platform.getInstance().runOnUiThread(()->{
                    // id_wvobj is not read; this view reloads its own page.
                    reload();
                });
            }

            @Override
            public void getWebViewById(String id_wvobj) {

            }

            @Override
            public ArrayList<String> getAllWebView(){

                // The list of ids comes straight from the pool.
                ArrayList<String> idList = WebViewDialogPool.getInstance().getWebViews();
                return idList;
            }

            @Override
            public void pushNewWebWindow(String url, String animation) {
                Platform.getInstance().runOnUiThread(()->{
                    // The URL serves as both the container id and the fragment tag. With no
                    // attribute map, width and height stay 0.
                    WebViewDialogFragment webViewDialogFragment = create(url, url, null , animation);
                    if(webViewDialogFragment != null){
                        webViewDialogFragment.show(((FragmentActivity)scanForActivity(getContext())).getSupportFragmentManager(), url);
                    }
                });
            }

            @Override
            public void setWebViewid(String s) {
                super.setWebViewid(s);
            }

            @Override
            public String getWebViewId() {
                // Returns this view's id as it is at call time, not as it was at registration.
                return mWebViewId;
            }

            @Override
            public boolean webViewIsExist(String wvid){
                WebViewDialogFragment webViewDialogFragment = WebViewDialogPool.getInstance().get(wvid);
                return webViewDialogFragment != null;
            }

            @Override
            public String getWebViewUrl() {
                return mUrl;
            }

            @Override
            public void setWebViewUrl(String url) {
                super.setWebViewUrl(url);
            }

            /**
             * 关闭自我容器
             * @return
             */
            @Override
            public boolean closeSelf() {
                // mContainerId is the pool key of the dialog holding this view; a null or empty
                // key returns false. Returns true only when a fragment was found, removed and
                // dismissed.
                if(TextUtils.isEmpty(mContainerId)){
                    return false;
                }
                WebViewDialogFragment fragment = WebViewDialogPool.getInstance().remove(mContainerId);
                if(fragment != null){
                    fragment.dismiss();
                    return true;
                }else{
                    return false;
                }
            }


            private WebViewDialogFragment create(String url, String id_wvobj, HashMap<String,String> attribute, String animation){
                Context context = getContext();
                if(context == null){
                    return null;
                }
                // Sizes are read as dp strings. Integer.parseInt(null) throws
                // NumberFormatException, so a missing "width" leaves both values 0.
                // {"width":"300","height":"abc"} keeps width 300 and height 0.
                int width = 0,height = 0;
                if(attribute != null){
                    try{
                        width = Integer.parseInt(attribute.get("width"));
                        height = Integer.parseInt(attribute.get("height"));
                    }catch (NumberFormatException ne){
                        //尺寸无效时保持已解析的值
                    }
                }
                // Both sizes are converted from dp to pixels before they reach the builder.
                WebViewDialogFragment fragment = new WebViewDialogFragment.Builder().setContainerId(id_wvobj).setStartUrl(url).setHeight(AppUtils.dp2px(height,
                        context)).setWidth(AppUtils.dp2px(width,context)).setAnimationType(animation).onCreate();
                return fragment;
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Clears the hidden flag before screenshot events can arrive. EventBus rejects registering
        // the same subscriber twice, so register here stays paired with unregister in
        // onDetachedFromWindow.
        isHide = false;
        if (mYuWebViewBridge == null) YUBridgeManager.getInstance().relationWVBridge(this);
        LogHelper.info(TAG," webview onAttached to window "+mWebViewId + " isHide= "+isHide);
        EventBus.getDefault().register(this);
        setWebViewManager();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        LogHelper.info(TAG," onWindowVisibilityChanged "+visibility);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        LogHelper.info(TAG," onWindowFocusChanged hasWindowFocus "+hasWindowFocus +" \n current webviewId "+mWebViewId + " isHide= "+isHide +" visible "+getVisibility() + " width "+getWidth());
    }

    /**
     * Starts true and is set by detach and onPause; a screenshot command for this id while it is
     * true gets WEBVIEW_HIDE_EXCEPTION.
     */
    public boolean isHide = true;
    @Override
    protected void onDetachedFromWindow() {
        // Marks the view hidden and unregisters before cancelling the capture, so no new command
        // can start one. Then the bridge is unlinked, only the in-memory cache is cleared (false
        // keeps disk files), loading stops, and the superclass detaches last.
        LogHelper.info(TAG," webview Detached from window "+mWebViewId);
        isHide = true;
        EventBus.getDefault().unregister(this);
        if(x5ScreenShot != null){
            x5ScreenShot.cancleCut();
        }
        YUBridgeManager.getInstance().unRelationWVBridge(this);
        clearCache(false);
        stopLoading();
        super.onDetachedFromWindow();
    }

    public void setNotCutting(boolean not){
        LogHelper.info(getClass()," setNotCutting "+not);
        isNotCutting = not;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning false leaves the gesture unconsumed, so the page gets no touches during a
        // capture.
        if(!isNotCutting){
            return false;
        }else{
            return super.dispatchTouchEvent(ev);
        }
    }

    @Override
    public void onPause() {
        LogHelper.info(getClass(),"webview onHide "+mWebViewId);
        isHide = true;
        // Pausing mid-capture cancels it and posts the hide error code, so whoever waits for a
        // ScreenShotBackEvent still gets an answer.
        if(x5ScreenShot != null){
            if(!isNotCutting){
                x5ScreenShot.cancleCut();
                screenPostBack(GlobalCode.ApplicationCode.WEBVIEW_HIDE_EXCEPTION,"",null);  //传递错误
            }
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        LogHelper.info(getClass(),"webview onShow "+mWebViewId);
        isHide = false;
        super.onResume();
    }

    /**
     * 回调高清截屏图片
     */
    public void captureBitmapAsync(YuWebViewGetBitmapCallback callback) {
        int width = getWidth();
        int pH = getHeight();
        int wholeHeight = computeVerticalScrollRange();
        LogHelper.info(TAG," captureBitmapAsync height "+pH+" contentHeight "+getContentHeight()+" computeVerticalScrollRange "+computeVerticalScrollRange()+" getScale "+getScale());
        // The picture is recorded on the calling UI thread. The rasterizing runs on a pool thread
        // with the picture's width and the scroll range as height, and the callback comes back on
        // the UI thread. ARGB_4444 uses 2 bytes per pixel, so 1080 x 5000 takes about 10.8 MB.
        Picture snapShot = capturePicture();

        YuExecutors.getInstance().execute(()->{
            Bitmap bitmap = Bitmap.createBitmap(snapShot.getWidth(), wholeHeight, Bitmap.Config.ARGB_4444  );
            Canvas canvas = new Canvas(bitmap);
            snapShot.draw(canvas);
            Platform.getInstance().runOnUiThread(()->{
                callback.onFinishGetBitmap(bitmap);
            });

        },"captureBitmapAsync");
    }


    /**
     * Delivered on the main thread to every registered view; only the view whose id matches the
     * command acts on it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ScreenShotReceiveEvent screenShotReceiveEvent) {
        LogHelper.info(TAG," screen shot command webview isHide "+isHide + " \n webViewId "+screenShotReceiveEvent.screenShotOpt.webViewId +" \n current webviewId "+mWebViewId);
        if(!TextUtils.equals(screenShotReceiveEvent.screenShotOpt.webViewId, mWebViewId)){
            return;
        }
        if(isHide){
            screenPostBack(GlobalCode.ApplicationCode.WEBVIEW_HIDE_EXCEPTION,"",null);
            return;
        }

        // Each accepted command replaces any earlier job. Success posts BRIDGE_CALL_SUCCESS with
        // path and bitmap; errors forward the job's own code with an empty path.
        x5ScreenShot = new X5ScreenShot(screenShotReceiveEvent.screenShotOpt,this, new X5ScreenShot.IScreenShot() {
            @Override
            public void onResult(String path, Bitmap bitmap) {
                LogHelper.info(TAG," ScreenShot complete path "+path);
                screenPostBack(GlobalCode.BridgeCode.BRIDGE_CALL_SUCCESS,path,bitmap);
            }

            @Override
            public void onError(String code, String msg) {
                LogHelper.err(TAG," ScreenShot error code "+code+" msg "+msg);
                screenPostBack(code,"",null);
            }
        });
        // Locks on the view itself around starting the capture.
        synchronized (this) {
            x5ScreenShot.captureShot();
        }
    }

    /**
     * Only code, message, path and bitmap are set, with the message looked up from the code; the
     * event carries no view id.
     */
    private void screenPostBack(final String ex,final String path, final Bitmap bitmap){
        LogHelper.info(TAG," screenPostBack ");
        ScreenShotBackEvent screenShotBackEvent= new ScreenShotBackEvent();
        screenShotBackEvent.bitmap = bitmap;
        screenShotBackEvent.path = path;
        screenShotBackEvent.code = ex;
        screenShotBackEvent.msg = GlobalCode.ApplicationCode.getMsgByCode(ex);
        EventBus.getDefault().post(screenShotBackEvent);
    }

    @Override
    public void scrollTo(int x, int y) {
        // Delegated to the inner view returned by getView instead of the superclass.
        getView().scrollTo(x,y);
    }


    @Override
    public void scrollBy(int x, int y) {
        LogHelper.info(TAG," scrollBy y "+y);
        getView().scrollBy(x,y);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        // Also accepts a WeakReference, comparing its referent's id; a cleared reference gives
        // false. Ids are compared ignoring case, so "YU_WEBVIEW1" matches "yu_webview1".
        if(obj instanceof WeakReference){//弱引用
            WeakReference<YuWebView> weakReference = (WeakReference<YuWebView>) obj;
            YuWebView referent = weakReference.get();
            if(referent == null){
                return false;
            }
            return referent.getmWebViewId().equalsIgnoreCase(mWebViewId);
        }else if(obj instanceof YuWebView){
            YuWebView temp = (YuWebView) obj;
            return temp.getmWebViewId().equalsIgnoreCase(mWebViewId);
        }else{
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Hashed from the id alone, the same field equals compares.
        return Objects.hash(mWebViewId);
    }
}
