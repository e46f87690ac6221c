package fox.core.plugin;

import com.obnozo.framework.callback.ICallback;
import com.obnozo.framework.exception.YUParamsException;

/**
 * <p>说明:</p>插件模块接口
 */
public interface H5Plugin {

    /**
     * Implementations also provide call, which may reject bad input by throwing YUParamsException.
     */
    String getNickName();

    /**
     * @param action    事件
     * @param data      数据
     * @param callback  反馈
     */
    void call(String action, String data, ICallback callback) throws YUParamsException;
}
