/*
 * Callback contract for reporting a long task's progress: naming it, counting units of work,
 * tracking sub-tasks, cancelling, rolling back and finishing.
 */
package com.obnozo.framework.facade.engine;

public interface IProgressMonitor {

	public void done();

	public boolean isCanceled();

	public void setCanceled(boolean value);

	public void setTaskName(String name);

	public void worked(int work);

	public void rollback();

	public void workSubTask(String name,int index);

	public void doneSubTask(String name);

}
