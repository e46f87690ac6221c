/*
 * Maps the obnozo_engine group key to the class holding that group's routes.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$obnozo_engine implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    // Map.put overwrites any class already stored under this key.
    routes.put("obnozo_engine", ARouter$$Group$$obnozo_engine.class);
  }
}
