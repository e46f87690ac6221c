/*
 * Holds an event type string and a callback for the push module; its onCallBack handler ignores
 * the data it receives.
 */
package fox.core.push;

import com.obnozo.framework.callback.ICallback;

import fox.core.util.IEventListener;

public class PushEventListener implements IEventListener {

    public String type;
    public ICallback iCallBack;

    public PushEventListener(String type, ICallback iCallback) {
        this.type = type;
        iCallBack = iCallback;
    }

    @Override
    public void onCallBack(String data) {

    }
}
