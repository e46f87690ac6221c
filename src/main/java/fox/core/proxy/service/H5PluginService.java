/*
 * Forwards registering and unregistering of H5 plugin classes under a nickname to the
 * YUModuleManager singleton, and returns its boolean result unchanged.
 */
package fox.core.proxy.service;

import fox.core.proxy.proxycall.YUModuleManager;

public class H5PluginService {

    /**
     * 单例模式
     */
    volatile static H5PluginService mH5PluginService;


    /**
     * 获取单例对象
     */
    public static H5PluginService getInstance() {
        // Double-checked creation; because the field is volatile, a thread that reads it outside
        // the lock sees a fully built instance.
        if (mH5PluginService == null) {
            synchronized (YUModuleManager.class) {
                if (mH5PluginService == null) {
                    mH5PluginService = new H5PluginService();
                }
            }
        }
        return mH5PluginService;
    }


    /**
     * 动态注册h5接口
     *
     * @param h5PluginClass
     */
    public boolean registerPersonalClass(Class h5PluginClass,String nickName) {
        return YUModuleManager.getInstance().registerPersonalClass(h5PluginClass,nickName);
    }

    /**
     * 动态反注册h5接口
     */
    public boolean unRegisterPersonalClass(String nickName) {
        return YUModuleManager.getInstance().unRegisterPersonalClass(nickName);
    }

}
