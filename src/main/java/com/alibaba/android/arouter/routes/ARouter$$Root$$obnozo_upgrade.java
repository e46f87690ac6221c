package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$obnozo_upgrade implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    // Group loading is deferred until a "/obnozo_upgrade/" path is first requested.
    routes.put("obnozo_upgrade", ARouter$$Group$$obnozo_upgrade.class);
  }
}
