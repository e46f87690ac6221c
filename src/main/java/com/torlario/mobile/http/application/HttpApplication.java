/*
 * Implements the framework's application lifecycle hooks for the network component, with both
 * callbacks left empty, so startup does no work here.
 */
package com.torlario.mobile.http.application;

import android.app.Application;
import android.content.Context;

import com.obnozo.framework.facade.template.IApplicationLike;

/**
 * 网络组件的启动入口。请求队列在首次请求时才建立（YUHttpVolleyClient.getRequestQueue），启动时无需准备。
 */
public class HttpApplication implements IApplicationLike {

    @Override
    public void onCreate(Application application) {

    }

    @Override
    public void attachBaseContext(Context base) {

    }
}
