/*
 * Starts suggestion searches. A call builds a parser of type c tagged SUGGESTION_SEARCH_TYPE and a
 * request d from the option, then passes both with the current listener to the inherited
 * a(request, listener, parser) and returns its result.
 */
package com.baidu.platform.core.h;

import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.baidu.platform.base.SearchType;
import com.baidu.platform.base.e;

/**
 * 
 * 此类用来进行Suggestion检索的相关信息
 */
public class b extends com.baidu.platform.base.a_2 implements a_2 {

    private OnGetSuggestionResultListener b = null;

    /**
     * 构造函数
     */
    public b() {
    }

    /**
     * 发起suggestion检索
     * 
     * @param option
     *            suggestion搜索参数类
     * @return 是否检索成功
     */
    @Override
    public boolean a(SuggestionSearchOption option) {
        c parser = new c();
        parser.a(SearchType.SUGGESTION_SEARCH_TYPE);
        e request = new d(option);
        return a(request, b, parser);
    }

    /**
     * 设置suggestion检索监听器
     * 
     * @param listener
     *            suggestion检索监听器
     */
    @Override
    public void a(OnGetSuggestionResultListener listener) {
        a.lock();
        b = listener;
        a.unlock();
    }

    /**
     * 移除监听
     */
    @Override
    public void a() {
        // Clearing happens inside the same a.lock()/a.unlock() pair as the setter, so a later
        // search passes a null listener.
        a.lock();
        b = null;
        a.unlock();
    }

}
