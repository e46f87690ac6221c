/*
 * Eagerly created process-wide holder of the settings downloads fall back on, plus a shared
 * sequence counter. The timeouts and User-Agent keep the YUDownloaderConfig defaults until init
 * copies them from a config; DownloadRunnable reads getUserAgent here when a request has none.
 */
package com.obnozo.downloader.internal;

import android.content.Context;

import com.obnozo.downloader.YUDownloaderConfig;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 下载组件共用的配置与序号生成器
 */
public class ComponentHolder {

    private static final ComponentHolder INSTANCE = new ComponentHolder();
    private final AtomicInteger sequenceGenerator = new AtomicInteger();
    private int readTimeout = YUDownloaderConfig.DEFAULT_READ_TIMEOUT_IN_MILLS;
    private int connectTimeout = YUDownloaderConfig.DEFAULT_CONNECT_TIMEOUT_IN_MILLS;
    private String userAgent = YUDownloaderConfig.DEFAULT_USER_AGENT;
    private Context context;

    public static ComponentHolder getInstance() {
        return INSTANCE;
    }

    /**
     * Each call replaces all stored values, and config must not be null.
     */
    public void init(Context context, YUDownloaderConfig config) {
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
}
