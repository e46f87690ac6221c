package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$obnozo_http implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    // Paths starting "/obnozo_http/" resolve through this key before their group is loaded.
    routes.put("obnozo_http", ARouter$$Group$$obnozo_http.class);
  }
}
