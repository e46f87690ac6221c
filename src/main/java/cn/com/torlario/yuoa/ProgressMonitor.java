/*
 * Implements IProgressMonitor by keeping a running work total capped at 100 and a cancel flag.
 * Task names and done calls have no other effect.
 */
package cn.com.torlario.yuoa;

import com.obnozo.framework.facade.engine.IProgressMonitor;

public class ProgressMonitor implements IProgressMonitor {

	private String name;
	private int work;
	private boolean isCanceled = false;

	@Override
	public void setTaskName(String name) {
		this.name = name;
		this.worked(0);
	}

	@Override
	public void worked(int work) {
		// Adds the increment, then caps the total at 100, so 70 plus 50 gives 100. There is no
		// lower bound.
		this.work += work;

		if (this.work >= 100) {
			this.work = 100;
		}
	}

	@Override
	public void done() {

	}

	@Override
	public boolean isCanceled() {
		return isCanceled;
	}

	@Override
	public void setCanceled(boolean value) {
		this.isCanceled = value;
	}

	@Override
	public void rollback() {
		// Adds minus the current total, which brings it back to 0.
		this.worked(-1 * this.work);
	}

	@Override
	public void workSubTask(String subTaskName, int work) {
		this.work += work;

		if (this.work >= 100) {
			this.work = 100;
		}
	}

	@Override
	public void doneSubTask(String subTaskName) {

	}

}
