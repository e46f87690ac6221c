/*
 * Maps the group key obnozo_custom_development to the class that supplies that group's route
 * table.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$obnozo_custom_develoment implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    // Paths under "/obnozo_custom_development/" resolve through this exact key.
    routes.put("obnozo_custom_development", ARouter$$Group$$obnozo_custom_development.class);
  }
}
