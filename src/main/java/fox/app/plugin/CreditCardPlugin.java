/*
 * H5 plugin that CustomPluginManager registers under NICKNAME.
 */
package fox.app.plugin;

import com.obnozo.framework.callback.ICallback;
import com.obnozo.framework.exception.YUParamsException;

import fox.core.plugin.H5Plugin;

public class CreditCardPlugin implements H5Plugin {
    /**
     * Returned by getNickName and used as the registration key, so the two stay equal.
     */
    public static final String NICKNAME = "CreditCardPlugin";

    @Override
    public void call(String method, String params, ICallback iCallback) throws YUParamsException {
        "start".equals(method);
    }

    @Override
    public String getNickName() {
        return NICKNAME;
    }
}
