/*
 * Registers UploadFileNative as a provider under the interface name
 * com.obnozo.framework.facade.INative, so a lookup by that interface resolves to this class.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IProviderGroup;
import com.obnozo.upload.jsapi.UploadFileNative;

import java.util.Map;

public class ARouter$$Providers$$obnozo_upload implements IProviderGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> providers) {
    // Map.put replaces any provider stored earlier under the same interface key; the path's first
    // segment matches the group argument.
    providers.put("com.obnozo.framework.facade.INative", RouteMeta.build(RouteType.PROVIDER, UploadFileNative.class, "/obnozo_upload/UploadFileNative", "obnozo_upload", null, -1, -2147483648));
  }
}
