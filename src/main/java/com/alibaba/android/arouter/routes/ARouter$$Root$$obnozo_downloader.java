package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$obnozo_downloader implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    // The group class loads lazily, only when a obnozo_downloader path is first requested.
    routes.put("obnozo_downloader", ARouter$$Group$$obnozo_downloader.class);
  }
}
