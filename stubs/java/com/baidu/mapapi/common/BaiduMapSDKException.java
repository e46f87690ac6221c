// Stand-in for the Baidu Map SDK (not served by any registry): error thrown by SDK start-up.
package com.baidu.mapapi.common;

public class BaiduMapSDKException extends RuntimeException {
    public BaiduMapSDKException(String msg) {
        super(msg);
    }
}
