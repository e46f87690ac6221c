/*
 * Builds share URLs for a POI detail, a location and a route. Each search method pairs a parser
 * tagged with a SearchType and a request built from its option, then hands both, with the stored
 * listener b, to the inherited a(request, listener, parser) and returns that call's boolean. The
 * listener is set and cleared between a.lock() and a.unlock(), so all three searches use whichever
 * listener was stored last.
 */
package com.baidu.platform.core.g;

import com.baidu.mapapi.search.share.LocationShareURLOption;
import com.baidu.mapapi.search.share.OnGetShareUrlResultListener;
import com.baidu.mapapi.search.share.PoiDetailShareURLOption;
import com.baidu.mapapi.search.share.RouteShareURLOption;
import com.baidu.platform.base.SearchType;

/**
 * 分享URL检索类
 */
public class h extends com.baidu.platform.base.a_2 implements a_2 {
    /**
     * 分享URL检索监听者
     */
    OnGetShareUrlResultListener b = null;

    /**
     * 构造函数
     */
    public h() {
    }

    /**
     * POI详情分享URL检索
     * 
     * @param option
     *            POI详情分享检索参数类对象
     * @return 是否分享成功
     */
    @Override
    public boolean a(PoiDetailShareURLOption option) {
        f parser = new f();
        // The parser gets its search type before the request is sent. POI detail and location
        // sharing both use parser type f and differ only in this tag and the request class.
        parser.a(SearchType.POI_DETAIL_SHARE);
        com.baidu.platform.base.e request = new c(option);
        return a(request, b, parser);
    }

    /**
     * 地点分享URL检索
     * 
     * @param option
     *            地点检索分享参数类对象
     * @return 是否分享成功
     */
    @Override
    public boolean a(LocationShareURLOption option) {
        f parser = new f();
        parser.a(SearchType.LOCATION_SEARCH_SHARE);
        com.baidu.platform.base.e request = new b(option);
        return a(request, b, parser);
    }

    /**
     * 路线分享URL检索
     * 
     * @param option
     *            路线分享参数类对象
     * @return 是否分享成功
     */
    @Override
    public boolean a(RouteShareURLOption option) {
        d parser = new d();
        parser.a(SearchType.ROUTE_PLAN_SHARE);
        com.baidu.platform.base.e request = new e(option);
        return a(request, b, parser);
    }

    /**
     * 设置创建分享URL检索监听者
     * 
     * @param listener
     *            创建分享URL检索监听者
     */
    @Override
    public void a(OnGetShareUrlResultListener listener) {
        a.lock();
        b = listener;
        a.unlock();
    }

    /**
     * 取消创建分享URL检索监听者
     */
    @Override
    public void a() {
        a.lock();
        b = null;
        a.unlock();
    }
}
