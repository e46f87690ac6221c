/*
 * Registers obnozo_gesturelock as a route group, pointing to the class that fills in its routes.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$obnozo_gesturelock implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    // The key must match the first segment of each "/obnozo_gesturelock/..." path.
    routes.put("obnozo_gesturelock", ARouter$$Group$$obnozo_gesturelock.class);
  }
}
