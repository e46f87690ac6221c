/*
 * ARouter provider that runs a named native method with a parameter string and reports back
 * through an ICallback; the signature allows it to throw YUParamsException.
 */
package com.obnozo.framework.facade;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.obnozo.framework.callback.ICallback;
import com.obnozo.framework.exception.YUParamsException;

public interface INative  extends IProvider {
    void call(String mothod, String params, ICallback callback) throws YUParamsException;
}
