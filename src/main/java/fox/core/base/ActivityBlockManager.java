/*
 * Queues activity launches and finishes while a block flag is set, and replays them on release.
 * BaseActivity checks isBlock in its startActivityForResult and finish overrides. When the flag is
 * set, it hands the intent to cacheIntent or itself to cacheFinishActivity instead. release clears
 * the flag, starts each queued intent from the platform's top record activity, then finishes each
 * queued activity. Every method that touches the two lists is synchronized on the singleton.
 */
package fox.core.base;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import fox.core.Platform;
import fox.core.util.LogHelper;

import java.util.ArrayList;

/**
 * 阻塞期间缓存 Activity 的启动与结束，释放后统一执行
 */
public class ActivityBlockManager {

  private volatile boolean mBlock = false;
  private ArrayList<Intent> mPendingIntents;
  private ArrayList<Activity> mFinishActivities;

  private ActivityBlockManager() {
    //do nothing
  }

  public static ActivityBlockManager getInstance() {
    return SingleHolder.INSTANCE;
  }

  private static final class SingleHolder {

    private static final ActivityBlockManager INSTANCE = new ActivityBlockManager();
  }

  /**
   * Only the intent is kept. The requestCode and options given to startActivityForResult are
   * dropped, so replayed launches deliver no result.
   */
  synchronized void cacheIntent(Intent intent) {
    if (mPendingIntents == null) {
      mPendingIntents = new ArrayList<>();
    }
    mPendingIntents.add(intent);
  }

  /**
   * With a null activity nothing is started and the queue stays intact until a later call or
   * clear(). Each intent is cloned before starting, and the list is cleared only after the loop.
   */
  synchronized void executePendingIntent(Activity activity) {
    if (activity == null) {
      return;
    }
    if (mPendingIntents != null && mPendingIntents.size() > 0) {
      for (Intent intent : mPendingIntents) {
        intent = (Intent) intent.clone();
        activity.startActivity(intent);
      }
      mPendingIntents.clear();
    }
  }

  synchronized void executeFinishingActivity() {
    if (mFinishActivities != null && mFinishActivities.size() > 0) {
      for (Activity activity : mFinishActivities) {
        if (!activity.isFinishing()) {
          activity.finish();
        }
      }
      mFinishActivities.clear();
    }
  }

  public synchronized void clear() {
    if (mPendingIntents != null && mPendingIntents.size() > 0) {
      mPendingIntents.clear();
    }
    if (mFinishActivities != null && mFinishActivities.size() > 0) {
      mFinishActivities.clear();
    }
  }

  synchronized void cacheFinishActivity(Activity activity) {
    if (activity == null) {
      return;
    }

    // If a queued launch targets the same class as the activity being finished, the first such
    // intent is removed and the finish itself is not recorded. For example, queued [A, B] followed
    // by finishing a B leaves [A] and no pending finish. Intents without a component are skipped.
    if (mPendingIntents != null && !mPendingIntents.isEmpty()) {
      int removeIndex = -1;
      for (int i = 0; i < mPendingIntents.size(); i++) {
        Intent intent = mPendingIntents.get(i);
        ComponentName componentName = intent.getComponent();
        if (componentName == null) {
          continue;
        }
        String className = componentName.getClassName();
        if (className.equals(activity.getComponentName().getClassName())) {
          removeIndex = i;
          break;
        }
      }

      if (removeIndex != -1) {
        mPendingIntents.remove(removeIndex);
        return;
      }
    }

    if (mFinishActivities == null) {
      mFinishActivities = new ArrayList<>();
    }
    mFinishActivities.add(activity);
  }

  synchronized boolean isBlock() {
    return mBlock;
  }

  public synchronized void block() {
    LogHelper.info(ActivityBlockManager.class, "  block");
    mBlock = true;
  }

  public synchronized void release() {
    LogHelper.info(ActivityBlockManager.class, "  release");

    // The flag must be cleared first. startActivity and finish route back through BaseActivity's
    // overrides, which would otherwise queue again the very entries being replayed.
    mBlock = false;

    // 启动等待中的 Activity
    Activity contextActivity = Platform.getInstance().getTopRecordActivity();
    executePendingIntent(contextActivity);

    // 结束等待中的 Activity
    executeFinishingActivity();
  }
}
