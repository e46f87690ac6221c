/*
 * Builds a started Volley request queue with a disk cache under the app cache directory. The
 * network is either a plain HurlStack or one whose TLS socket factory trusts only a single root
 * certificate read from a raw resource. In weak mode that trust manager is wrapped, so a failed
 * server-chain check is logged and does not throw.
 */
package com.torlario.mobile.http.client;

import android.content.Context;

import com.android.volley.Network;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import fox.core.util.LogHelper;

import java.io.File;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * 证书校验的请求队列：只信任 raw 资源中的根证书。
 * weak 为 true 时证书校验失败只记录日志，不中断请求
 */
class YUVolley {

    /**
     * Name of the subdirectory inside context.getCacheDir() that holds the disk cache.
     */
    private static final String DEFAULT_CACHE_DIR = "volley";

    /**
     * @param maxDiskCacheBytes 小于等于 0 时使用默认缓存大小
     * @param https             是否绑定证书
     * @param certRawResId      根证书的 raw 资源 id
     * @param weak              是否弱校验
     */
    static RequestQueue newRequestQueue(Context context, int maxDiskCacheBytes, boolean https,
                                        int certRawResId, boolean weak) {
        File cacheDir = new File(context.getCacheDir(), DEFAULT_CACHE_DIR);
        Network network;
        if (https) {
            network = new BasicNetwork(new HurlStack(null, getSocketFactory(context, certRawResId, weak)));
        } else {
            network = new BasicNetwork(new HurlStack());
        }
        // A size of zero or less keeps DiskBasedCache's own default; any positive byte count caps
        // the cache at that size.
        DiskBasedCache cache = maxDiskCacheBytes <= 0 ? new DiskBasedCache(cacheDir) : new DiskBasedCache(cacheDir, maxDiskCacheBytes);
        RequestQueue queue = new RequestQueue(cache, network);
        // The queue is started here, so callers can add requests to it right away.
        queue.start();
        return queue;
    }

    /**
     * Any failure while reading the certificate or setting up TLS is rethrown as
     * IllegalStateException, so newRequestQueue throws instead of returning a queue.
     */
    private static SSLSocketFactory getSocketFactory(Context context, int certRawResId, boolean weak) {
        try {
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null creates an empty key store, so the raw certificate becomes its
            // only trust anchor.
            keyStore.load(null, null);
            InputStream in = context.getResources().openRawResource(certRawResId);
            try {
                keyStore.setCertificateEntry("ca_root", CertificateFactory.getInstance("X.509").generateCertificate(in));
            } finally {
                in.close();
            }
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);
            // The first trust manager from the factory is the strict X509 checker; weak mode wraps
            // it and does not replace it.
            X509TrustManager strict = (X509TrustManager) tmf.getTrustManagers()[0];
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{weak ? new WeakTrustManager(strict) : strict}, null);
            return sslContext.getSocketFactory();
        } catch (Exception e) {
            throw new IllegalStateException("ca_root", e);
        }
    }

    /**
     * 弱校验：按根证书校验，失败时只记录日志
     */
    private static class WeakTrustManager implements X509TrustManager {
        private final X509TrustManager strict;

        WeakTrustManager(X509TrustManager strict) {
            this.strict = strict;
        }

        /**
         * Client checks and accepted issuers go straight to the strict manager; only the server
         * check behaves differently.
         */
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            strict.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) {
            try {
                strict.checkServerTrusted(chain, authType);
            } catch (CertificateException e) {
                LogHelper.info(YUVolley.class, " weak verify server certificate failed " + e.getMessage());
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return strict.getAcceptedIssuers();
        }
    }
}
