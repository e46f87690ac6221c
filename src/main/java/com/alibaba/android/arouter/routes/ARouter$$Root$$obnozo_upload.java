/*
 * Registers the obnozo_upload route group so paths in that group reach the class holding their
 * routes.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$obnozo_upload implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    // Providers in this group are registered separately, keyed by interface name.
    routes.put("obnozo_upload", ARouter$$Group$$obnozo_upload.class);
  }
}
