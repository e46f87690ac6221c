/*
 * ARouter provider that records a method id together with whether an error occurred.
 */
package com.obnozo.framework.facade;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface IEventTrack  extends IProvider {
    void track(String methodId,boolean isHappenWrong);
}
