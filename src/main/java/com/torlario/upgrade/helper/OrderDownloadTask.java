/*
 * Links DownloadTask instances into a singly linked chain that downloads one file after another on
 * the same thread. setOrderDownloadListener wraps the order-aware listener in a plain
 * DownloadListener that adds this task's position to progress and turns a rejected finish into an
 * error. An error sets mInterrupt, which stops startDownload from starting mNext. When the last
 * task ends without error, its listener gets onAllFinish.
 */
package com.torlario.upgrade.helper;

import android.content.Context;

public class OrderDownloadTask extends DownloadTask {
    int mOrder;
    OrderDownloadTask mNext;
    OrderDownloadListener mOrderDownloadListener;
    private boolean mInterrupt = false;

    public OrderDownloadTask(String url, Context ctx, String path) {
        super(url, ctx, path, null);
    }

    public void setOrderDownloadListener(final OrderDownloadListener orderDownloadListener) {
        mOrderDownloadListener = orderDownloadListener;
        setDownloadListener(new DownloadListener() {
            @Override
            public void onStart(long totalSize) {
                if (orderDownloadListener != null) {
                    orderDownloadListener.onStart(totalSize);
                }
            }

            @Override
            public void onProgress(long totalSize, long loadedSize) {
                if (orderDownloadListener != null) {
                    orderDownloadListener.onProgress(totalSize, loadedSize, mOrder);
                }
            }

            @Override
            public void onFinish(String path) {

                if (orderDownloadListener != null) {
                    boolean success = orderDownloadListener.onFinish(path);
                    if (!success) {
                        // Calls the wrapper's own onError, so a rejected file both stops the chain
                        // and reaches the listener with an empty message.
                        onError("");
                    }
                }
            }

            @Override
            public void onError(String errorStr) {
                // Set before the null check, so an error stops the chain even when no order
                // listener was given.
                mInterrupt = true;
                if (orderDownloadListener != null) {
                    orderDownloadListener.onError(errorStr);
                }
            }
        });
    }

    @Override
    public void startDownload() {
        super.startDownload();
        if (mInterrupt) return;
        // Each task starts the next from inside its own startDownload, so the call stack deepens
        // by one level per task in the chain.
        if (mNext != null) mNext.startDownload();
        else {
            if (mOrderDownloadListener != null) {
                mOrderDownloadListener.onAllFinish();
            }
        }
    }
}
