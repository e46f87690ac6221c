/*
 * Carries calls from a YuWebView's JavaScript into native modules and sends their results back as
 * JavaScript. callNative checks the module name and action, then builds a BridgeCallBack that
 * holds the callback id and the view id. It then dispatches to YUModuleManager, and reports both
 * validation errors and thrown YUExceptions through that same callback. BridgeCallBack.run wraps
 * the outcome in a YuBridgeExecuteJsParam, and executeJs makes sure execute runs on the UI thread,
 * where the call script is built and evaluated in the view.
 */
package fox.core.view;

import android.text.TextUtils;

import com.obnozo.framework.callback.ICallback;
import com.obnozo.framework.exception.YUException;
import com.torlario.mobile.webview.R;

import fox.core.Platform;
import fox.core.proxy.proxycall.YUModuleManager;
import fox.core.util.AppUtils;
import fox.core.util.LogHelper;
import com.obnozo.framework.exception.YUExceptionCode;

/**
 * WebView与JS交互类
 *
 */
public class YUWebViewBridge {

	private YuWebView webView;
	private Class TAG = YUWebViewBridge.class;
	private boolean debug=true;

	public YUWebViewBridge(YuWebView webView) {
		this.webView = webView;
		// Only the exact text "true", in any case, enables full-script debug logging; any other
		// value logs just the callback id.
		this.debug = "true".equalsIgnoreCase(webView.getResources().getString(R.string.debug));
	}

	/**
	 * 使用js方法回调
	 */
	private void execute(final String callbackId, final YuBridgeExecuteJsParam result) {
		// For callbackId "cb1" with code "0", message "OK" and empty data, this builds
		// window.__FOX_NATIVE_EVAL__('cb1','0','OK','').
		StringBuilder sb = new StringBuilder();

		sb.append(getCallbackMethod(callbackId));
		sb.append("(");

		// A null result produces a call with no arguments, and the callback id is not passed.
		if (result == null) {
			sb.append(")");

		} else {
			handleCallbackIdParam(sb, callbackId);
			sb.append(result.toJsString());
			sb.append(")");
		}

		String js=sb.toString();
		LogHelper.info(TAG, "回调JS================:"+js);

		if (AppUtils.isDebug()) {
			StringBuilder callback = new StringBuilder();
			if(debug){
				callback.append("回调JS:");
				callback.append(js);
			}else{
				callback.append("回调JS:");
				callback.append(callbackId);
			}
			LogHelper.info(YUWebViewBridge.class, callback.toString());
		}
		// The script's return value is discarded because no result callback is given.
		webView.evaluateJavascript(js,null);


	}

	public void executeJs(final String methodId, final YuBridgeExecuteJsParam param){
		final Platform mPlatform=Platform.getInstance();
		// WebView scripts are evaluated on the UI thread; calls made from any other thread are
		// posted and run later rather than before this method returns.
		if (mPlatform.isUIThread()) {
			execute(methodId, param);
		} else {
			Runnable r=new Runnable() {
				@Override
				public void run() {
					execute(methodId, param);
				}
			};
			mPlatform.runOnUiThread(r);
		}
	}

	private String getCallbackMethod(String callbackId) {
		// An id containing "window" anywhere is used as the function expression itself, for
		// example window.done('window.done',...); a null id falls back to the shared dispatcher.
		if(callbackId!=null && callbackId.contains("window"))return  callbackId;
		return "window.__FOX_NATIVE_EVAL__";
	}

	private void handleCallbackIdParam(StringBuilder sb, String callbackId) {
		sb.append("'");
		// Each single quote becomes a backslash and a quote, so it's is written as it\'s; a null
		// id yields an empty literal.
		if (callbackId != null) sb.append((callbackId.contains("'"))?callbackId.replaceAll("'", "\\\\\'"):callbackId);
		sb.append("'");
		sb.append(",");
	}

	/**
	 * JS 调 Native 入口
	 */
	public void callNative(String nickName, String action, String param, String callBackId) {
		LogHelper.info(TAG, " callNative " + nickName + " webview id  "+ webView.getmWebViewId());
		YUExceptionCode mBridgeErrorCode = null;
		// The name is checked first, so when both values are empty the name error is reported.
		if (TextUtils.isEmpty(nickName)) {
			mBridgeErrorCode = YUExceptionCode.YU_ERR_JSFUNC_NAME;

		} else if (TextUtils.isEmpty(action)) {
			mBridgeErrorCode = YUExceptionCode.YU_ERR_JSFUNC_ACTION;
		}

		// 回调
		BridgeCallBack bridgeCallBack = new BridgeCallBack().fillCallbackId(callBackId).fillWebViewId(webView.getmWebViewId());

		if (mBridgeErrorCode != null) {// 错误
			// Code "2" marks a bridge error, and the data argument becomes an empty string.
			bridgeCallBack.run("2", mBridgeErrorCode.getMessage(), null);
		} else {//执行
			try {
				YUModuleManager.getInstance().callNativeModule(nickName,  action, param, bridgeCallBack);
			} catch (YUException e) {
				bridgeCallBack.run(e.getErrorCode(), e.getMessage(), null);
			}
		}
	}

	/**
	 * JS回调类
	 */
	public class BridgeCallBack implements ICallback {

		private String callbackId = "";
		private String webViewId ="";

		BridgeCallBack fillCallbackId(String callbackId) {
			this.callbackId = callbackId;
			return this;
		}

		BridgeCallBack fillWebViewId(String webViewId) {
			this.webViewId = webViewId;
			return this;
		}

		@Override
		public void run(String result, String message, Object data) {
			// An empty message is replaced according to the result: "0" gives "OK", "1" gives
			// "progress" and anything else gives "failed". For example, run("1", null, null) sends
			// '1','progress',''.
			String finalMessage=TextUtils.isEmpty(message)?(("0".equals(result))?"OK":(("1".equals(result))?"progress":"failed")):message;
			executeJs(callbackId, new YuBridgeExecuteJsParam(result, finalMessage, (data == null) ? "" : data.toString()));
		}

		@Override
		public String getCallbackId() {
			return callbackId;
		}

		@Override
		public String getWebViewId() {
			return webViewId;
		}

		@Override
		public boolean isAHideWebView(String webViewId){
			// Uses the id passed in rather than this callback's own webViewId.
			return YUBridgeManager.getInstance().isAHideWebView(webViewId);
		}

		public YuWebView getWebView(){
			// Returns null once the view has been collected or was never registered.
			return YUBridgeManager.getInstance().getWebViewById(this.webViewId);
		}
	}

}
