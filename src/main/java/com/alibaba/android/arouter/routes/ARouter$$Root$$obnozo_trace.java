/*
 * Points the router's root table at the obnozo_trace group class, keyed by group name.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$obnozo_trace implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    // Nothing from the group is instantiated here; only its class is stored.
    routes.put("obnozo_trace", ARouter$$Group$$obnozo_trace.class);
  }
}
