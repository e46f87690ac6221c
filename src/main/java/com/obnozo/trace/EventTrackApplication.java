/*
 * Initializes tracking from the application's onCreate hook. It gives the DAO its context before
 * the reader and recorder start using it, then sets sInit so EventTrack accepts events.
 */
package com.obnozo.trace;

import android.app.Application;
import android.content.Context;

import com.obnozo.framework.facade.template.IApplicationLike;

public class EventTrackApplication implements IApplicationLike {
    protected static boolean sInit = false;

    @Override
    public void onCreate(Application application) {
        initTrack(application);
    }

    @Override
    public void attachBaseContext(Context base) {

    }

    public static void initTrack(Context context) {
        EventDbDao.getInstance().initContext(context);
        EventReader.start();
        EventRecorder.start();
        EventSender.init();
        sInit = true;
    }
}
