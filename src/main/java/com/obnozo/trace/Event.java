/*
 * Plain record of one tracked event whose fields are set directly by code in the same package.
 */
package com.obnozo.trace;

/**
 * 一条埋点事件：库中行号、事件时间（毫秒）与事件内容
 */
class Event {
    int id;
    long eventTime;
    String eventData;
}
