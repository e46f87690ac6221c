/*
 * Links the obnozo_finger group name to its group class so its routes load on demand.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$obnozo_finger implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    // Stores a class reference only; no instance is created here.
    routes.put("obnozo_finger", ARouter$$Group$$obnozo_finger.class);
  }
}
