/*
 * Exception type that passes an error code and message straight to its YUException base.
 */
package fox.core.view.exception;

import com.obnozo.framework.exception.YUException;

public class BridgeException extends YUException {
    public BridgeException(String errCode, String errMsg) {
        super(errCode, errMsg);
    }
}
