/*
 * Interface with two callbacks: a no-argument onRefresh and onPullEnable taking a boolean flag.
 */
package com.lornenor.contract;

public interface HeadContract {
    void onRefresh();

    void onPullEnable(boolean enable);

}
