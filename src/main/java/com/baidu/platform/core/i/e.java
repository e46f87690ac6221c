/*
 * Runs weather searches by pairing a parser b, tagged WEATHER_SEARCH, with a request c built from
 * the option, and passing both plus the stored listener to the inherited a(request, listener,
 * parser).
 */
package com.baidu.platform.core.i;

import com.baidu.mapapi.search.weather.OnGetWeatherResultListener;
import com.baidu.mapapi.search.weather.WeatherSearchOption;
import com.baidu.platform.base.SearchType;

public class e extends com.baidu.platform.base.a_2 implements a_2 {

    private OnGetWeatherResultListener b;

    /**构造函数
     * 
     */
    public e() {
    }

    /**
     * 请求天气检索
     * @param option 天气检索参数类
     * @return 是否检索成功
     */
    @Override
    public boolean a(WeatherSearchOption option) {
        b weatherParser = new b();
        weatherParser.a(SearchType.WEATHER_SEARCH);
        c weatherRequrest = new c(option);
        return a(weatherRequrest, b, weatherParser);
    }

    /**设置天气检索回调
     * @param listener 天气检索回调函数
     */
    @Override
    public void a(OnGetWeatherResultListener listener) {
        a.lock();
        b = listener;
        a.unlock();
    }

    /**
     * Clears the weather listener between a.lock() and a.unlock(), mirroring the setter.
     */
    @Override
    public void a() {
        a.lock();
        b = null;
        a.unlock();
    }

}
