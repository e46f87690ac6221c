/*
 * ARouter provider that hands out two IStorage instances, one for local storage and one for the
 * current session.
 */
package com.obnozo.framework.facade;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface IStorageFactory extends IProvider {
    /**
     * 获取本地存储接口
     */
    IStorage getLocalStorage();

    /**
     * 获取当前Session范围内的存储接口
     */
    IStorage getSessionStorage();
}
