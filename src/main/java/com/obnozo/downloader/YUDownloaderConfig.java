/*
 * Holds the downloader's settings: read and connect timeouts in milliseconds, a User-Agent and a
 * database flag. The Builder's fields start at the class defaults and build() copies them into a
 * new instance, after which only the database flag can change.
 */
package com.obnozo.downloader;

/**
 * 下载组件配置：超时、User-Agent 与是否使用数据库
 */
public class YUDownloaderConfig {

    /**
     * 120 * 1000 ms is two minutes; ComponentHolder also starts from these values until its init
     * is called.
     */
    public static final int DEFAULT_READ_TIMEOUT_IN_MILLS = 120 * 1000;
    public static final int DEFAULT_CONNECT_TIMEOUT_IN_MILLS = 120 * 1000;
    public static final String DEFAULT_USER_AGENT = "YUDownloader";

    private int readTimeout;
    private int connectTimeout;
    private String userAgent;
    private boolean databaseEnabled;

    /**
     * Private, so an instance can only come from Builder.build(), which passes itself here and has
     * all four values copied.
     */
    private YUDownloaderConfig(Builder builder) {
        this.readTimeout = builder.readTimeout;
        this.connectTimeout = builder.connectTimeout;
        this.userAgent = builder.userAgent;
        this.databaseEnabled = builder.databaseEnabled;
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

    public boolean isDatabaseEnabled() {
        return databaseEnabled;
    }

    public void setDatabaseEnabled(boolean databaseEnabled) {
        this.databaseEnabled = databaseEnabled;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        int readTimeout = DEFAULT_READ_TIMEOUT_IN_MILLS;
        int connectTimeout = DEFAULT_CONNECT_TIMEOUT_IN_MILLS;
        String userAgent = DEFAULT_USER_AGENT;
        boolean databaseEnabled = false;

        public YUDownloaderConfig build() {
            return new YUDownloaderConfig(this);
        }
    }
}
