/*
 * Declares an ARouter provider that loads boots with a context and an optional progress monitor,
 * returning an array of Status results, and that can clear a released flag.
 */
package com.obnozo.framework.facade.engine;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * 功能：bootManager提供者<br>
 * 1.加载需要启动的boot列表<br>
 * 2.按照yu_boot_sequences的配置保证先后启动的顺序<br>
 *
 */
public interface IBootManager extends IProvider{

	public void clearReleasedFlag();

	/**
	 * 加载boot
	 */
	public Status[] load(Context context, IProgressMonitor monitor);
}
