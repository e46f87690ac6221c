/*
 * Registers one route: the path "/obnozo_watermark/watermark" in group "obnozo_watermark",
 * resolved as a PROVIDER implemented by ImageNative.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;

import fox.core.proxy.system.natives.ImageNative;

import java.util.Map;

public class ARouter$$Group$$obnozo_watermark implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The group string here must match the key that the root class maps to this class, or the
    // router cannot reach this route.
    atlas.put("/obnozo_watermark/watermark", RouteMeta.build(RouteType.PROVIDER, ImageNative.class, "/obnozo_watermark/watermark", "obnozo_watermark", null, -1, -2147483648));
  }
}
