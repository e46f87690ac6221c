/*
 * Registers the obnozo_tbs group key against the class that lists that group's routes.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$obnozo_tbs implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    // Map.put replaces any class stored earlier under the same key.
    routes.put("obnozo_tbs", ARouter$$Group$$obnozo_tbs.class);
  }
}
