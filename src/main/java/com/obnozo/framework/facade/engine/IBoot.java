package com.obnozo.framework.facade.engine;

import android.content.Context;

/**
 * A unit that can be started and stopped. Both calls return a Status and accept a null monitor.
 */
public interface IBoot{

	/**
	 * 判断boot是否启动
	 */
	boolean isStarted();

	/**
	 * 启动boot
	 * @param monitor 启动进度报告,允许为null
	 */
	Status start(Context context,IProgressMonitor monitor);

	/**
	 * 停止boot
	 * @param monitor 停止进度报告,允许为null
	 */
	Status stop(Context context,IProgressMonitor monitor);
}
