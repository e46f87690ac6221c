/*
 * Upload settings made through the Builder, whose fields start from Constants defaults and are
 * copied by build(); only the database flag can change afterwards.
 */
package com.obnozo.upload;

/**
 * 上传组件配置：超时、User-Agent 与是否使用数据库
 */
public class YUUploadererConfig {

    private int readTimeout;
    private int connectTimeout;
    private String userAgent;
    private boolean databaseEnabled;

    /**
     * Private, so instances come only from Builder.build(), which passes itself to have the four
     * values copied.
     */
    private YUUploadererConfig(Builder builder) {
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
        /**
         * ComponentHolder starts from the same Constants values until its init is called.
         */
        int readTimeout = Constants.DEFAULT_READ_TIMEOUT_IN_MILLS;
        int connectTimeout = Constants.DEFAULT_CONNECT_TIMEOUT_IN_MILLS;
        String userAgent = Constants.DEFAULT_USER_AGENT;
        boolean databaseEnabled = false;

        public YUUploadererConfig build() {
            return new YUUploadererConfig(this);
        }
    }
}
