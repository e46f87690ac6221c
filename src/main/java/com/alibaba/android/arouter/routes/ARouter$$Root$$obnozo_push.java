/*
 * Adds the obnozo_push route group to the router's root index, keyed by group name.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$obnozo_push implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    // Only the group class is recorded; its routes are read later.
    routes.put("obnozo_push", ARouter$$Group$$obnozo_push.class);
  }
}
