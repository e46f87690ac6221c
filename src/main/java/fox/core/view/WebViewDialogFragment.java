/*
 * Shows a web page in a full-screen dialog configured by a Parcelable Builder. The Builder sets
 * size, animation, container ID and start URL. Builder.onCreate creates the fragment and registers
 * it in WebViewDialogPool under the container ID, and onDestroyView removes that entry. The
 * builder is saved with the instance state and restored in onCreateView, which registers the
 * recreated fragment again. Releasing the back key while the dialog is shown posts a BACK_BUTTON
 * event.
 */
package fox.core.view;

import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.fragment.app.DialogFragment;

import com.obnozo.framework.callback.ICallback;
import com.torlario.mobile.webview.R;

import fox.core.event.EventObject;
import fox.core.event.IEventListener;
import fox.core.event.YUEventBus;
import fox.core.event.YUEventType;
import fox.core.util.LogHelper;

public class WebViewDialogFragment extends DialogFragment {
    private final Class TAG = WebViewDialogFragment.class;
    private static final String BUILDER_PARAM_KEY = "builder_param_key";
    private YuWebView webView;

    /**
     * Set only by applyParam or by restore. onCreateView and onResume use it without a null check,
     * so the fragment must come from Builder.onCreate.
     */
    private Builder mBuilder;

    void applyParam(Builder builder) {
        mBuilder = builder;
    }


    public static class Builder implements Parcelable {
        private int width;
        private int height;
        @StyleRes
        private int animationStyle;
        private String containerId;
        private String startUrl;


        public Builder() {
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }


        public Builder setContainerId(String containerId) {
            this.containerId = containerId;
            return this;
        }

        public Builder setStartUrl(String startUrl) {
            this.startUrl = startUrl;
            return this;
        }

        /**
         * "1" to "4" select the matching style. Any other value, empty or null, leaves the current
         * style, which is 0 on a new builder.
         */
        public Builder setAnimationType(String type) {
            if (!TextUtils.isEmpty(type)) {
                if (type.equals("1")) {
                    this.animationStyle = R.style.web_animation_1;
                } else if (type.equals("2")) {
                    this.animationStyle = R.style.web_animation_2;
                } else if (type.equals("3")) {
                    this.animationStyle = R.style.web_animation_3;
                } else if (type.equals("4")) {
                    this.animationStyle = R.style.web_animation_4;
                }
            }
            return this;
        }

        /**
         * Creates and registers the fragment. Any fragment already stored under the same container
         * ID is replaced in the pool.
         */
        public WebViewDialogFragment onCreate() {
            LogHelper.info(WebViewDialogFragment.class, " wevviewDialog fragment onCreate ");
            WebViewDialogFragment fragment = new WebViewDialogFragment();
            fragment.applyParam(this);
            WebViewDialogPool.getInstance().put(containerId, fragment);
            return fragment;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order must match Builder(Parcel): width, height, containerId, startUrl,
            // animationStyle. Reordering either side breaks restore.
            dest.writeInt(this.width);
            dest.writeInt(this.height);
            dest.writeString(this.containerId);
            dest.writeString(this.startUrl);
            dest.writeInt(this.animationStyle);
        }

        protected Builder(Parcel in) {
            this.width = in.readInt();
            this.height = in.readInt();
            this.containerId = in.readString();
            this.startUrl = in.readString();
            this.animationStyle = in.readInt();
        }

        public static final Parcelable.Creator<Builder> CREATOR = new Parcelable.Creator<Builder>() {
            @Override
            public Builder createFromParcel(Parcel source) {
                return new Builder(source);
            }

            @Override
            public Builder[] newArray(int size) {
                return new Builder[size];
            }
        };
    }


    public WebViewDialogFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog is built, which is why it is called here.
        setStyle(STYLE_NORMAL, R.style.Web_Dialog_FullScreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // After recreation the builder field is empty, so the builder comes from the bundle and
        // the fragment registers itself again.
        if (savedInstanceState != null) {
            mBuilder = savedInstanceState.getParcelable(BUILDER_PARAM_KEY);
            WebViewDialogPool.getInstance().put(mBuilder.containerId, this);
        }

        Window window = getDialog().getWindow();
        WindowManager.LayoutParams attr = window.getAttributes();
        attr.windowAnimations = mBuilder.animationStyle;
        window.setAttributes(attr);

        getDialog().setCanceledOnTouchOutside(false);
        // Below API 19 the window goes full screen. From API 19 on, the status and navigation bars
        // turn translucent instead.
        if (Build.VERSION.SDK_INT < 19) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        View view = inflater.inflate(R.layout.web_webview_dialog_fragment, null);

        webView = view.findViewById(R.id.dialogWebView);

        // The container ID is also used as the web view's ID. Both IDs and the URL are set before
        // startWeb.
        webView.setmUrl(mBuilder.startUrl);
        webView.setmContainerId(mBuilder.containerId);
        webView.setWebViewId(mBuilder.containerId);
        webView.startWeb();

        setBackListener();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The size applies only when both values are positive. Otherwise the theme's size stays.
        if (mBuilder.width > 0 && mBuilder.height > 0) {
            getDialog().getWindow().setLayout(mBuilder.width, mBuilder.height);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mBuilder != null)
            WebViewDialogPool.getInstance().remove(mBuilder.containerId);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        if (mBuilder != null) {
            outState.putParcelable(BUILDER_PARAM_KEY, mBuilder);
        }
        super.onSaveInstanceState(outState);

    }

    /**
     * False until the view exists; otherwise reloads and returns true.
     */
    public boolean reloadWeb() {
        if (webView != null) {
            webView.reload();
            return true;
        }
        return false;
    }

    /***
     * 监听返回事件，发送返回按钮事件
     */
    private void setBackListener() {
        getDialog().setOnKeyListener((dialog, keyCode, event) -> {
            // The event's listener answers with code "0" and message "OK". Returning false leaves
            // the key unconsumed, so the dialog still handles back itself.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {   //按 下去还会进入 所以判断 按住跟抬起为一次过按作为最终 的 返回 按钮
                LogHelper.info(WebViewDialogFragment.class, "  onBack ");
                YUEventBus.getInstance().postEvent(YUEventType.BACK_BUTTON, new IEventListener() {
                    @Override
                    public void onEventHandler(EventObject event, ICallback callback) {
                        callback.run("0", "OK", "");
                    }
                });
            }
            return false;
        });
    }
}
