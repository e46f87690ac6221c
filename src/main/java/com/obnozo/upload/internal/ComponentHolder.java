/*
 * Eagerly created process-wide holder of the upload settings and a shared sequence counter, and
 * the source of HttpClient instances. The timeouts and User-Agent hold Constants defaults until
 * init copies them from a config. HttpClient.connect reads getUserAgent from here, while its
 * timeouts come from the request.
 */
package com.obnozo.upload.internal;

import android.content.Context;

import com.obnozo.upload.Constants;
import com.obnozo.upload.YUUploadererConfig;
import com.obnozo.upload.httpclient.HttpClient;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 上传组件共用的配置与序号生成器
 */
public class ComponentHolder {

    private static final ComponentHolder INSTANCE = new ComponentHolder();
    private final AtomicInteger sequenceGenerator = new AtomicInteger();
    private int readTimeout = Constants.DEFAULT_READ_TIMEOUT_IN_MILLS;
    private int connectTimeout = Constants.DEFAULT_CONNECT_TIMEOUT_IN_MILLS;
    private String userAgent = Constants.DEFAULT_USER_AGENT;
    private Context context;

    public static ComponentHolder getInstance() {
        return INSTANCE;
    }

    /**
     * Each call replaces all stored values, and config must not be null.
     */
    public void init(Context context, YUUploadererConfig config) {
        this.context = context;
        this.readTimeout = config.getReadTimeout();
        this.connectTimeout = config.getConnectTimeout();
        this.userAgent = config.getUserAgent();
    }

    public AtomicInteger getSequenceGenerator() {
        return sequenceGenerator;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public String getUserAgent() {
        return userAgent;
    }

    /**
     * 每次返回新的 HttpClient，用完由调用方关闭
     */
    public HttpClient getHttpClient() {
        return new HttpClient();
    }
}
