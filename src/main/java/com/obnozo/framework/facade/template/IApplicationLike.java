/*
 * Hooks matching two Application lifecycle steps, so a module can receive onCreate and
 * attachBaseContext.
 */
package com.obnozo.framework.facade.template;

import android.app.Application;
import android.content.Context;

public interface IApplicationLike {
    void onCreate(Application application);
    void attachBaseContext(Context base);
}
