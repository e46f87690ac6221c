/*
 * Indexes the obnozo_storage route group by name so the router can locate its group class.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$obnozo_storage implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    // The key must equal the group segment in "/obnozo_storage/..." paths.
    routes.put("obnozo_storage", ARouter$$Group$$obnozo_storage.class);
  }
}
