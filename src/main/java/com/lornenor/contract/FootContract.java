/*
 * Interface with two callbacks: a no-argument onLoadMore and onPushEnable taking a boolean flag.
 */
package com.lornenor.contract;

public interface FootContract {
    void onLoadMore();

    void onPushEnable(boolean enable);
}
