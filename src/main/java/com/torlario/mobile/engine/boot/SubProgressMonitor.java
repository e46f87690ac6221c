/*
 * Forwards one module's progress to a parent monitor, scaling its work to the module's share of
 * 100 units.
 */
package com.torlario.mobile.engine.boot;

import com.obnozo.framework.facade.engine.IProgressMonitor;

public class SubProgressMonitor implements IProgressMonitor {
	private IProgressMonitor progressMonitor;
	private int subWork;
	private double scale;
	private String name;
	private int totalWork;

	public SubProgressMonitor(IProgressMonitor progressMonitor, int subWork) {
		this.progressMonitor = progressMonitor;
		this.scale = subWork / 100.000;
		this.subWork = subWork;
	}

	@Override
	public void setTaskName(String name) {
		this.name = name;
		progressMonitor.setTaskName(name);
	}

	@Override
	public void worked(int work) {
		totalWork += work;
		// Scaled and truncated: with subWork 33, worked(50) reports 16 to the parent while
		// totalWork grows by 50.
		int i = new Double(work * scale).intValue();

		progressMonitor.workSubTask(name, i);
	}

	@Override
	public void done() {
		// Reports the whole share, whatever earlier worked calls sent.
		progressMonitor.workSubTask(name, subWork);
	}

	@Override
	public boolean isCanceled() {
		return progressMonitor.isCanceled();
	}

	@Override
	public void setCanceled(boolean value) {
		progressMonitor.setCanceled(value);
	}

	@Override
	public void doneSubTask(String name) {
	}

	@Override
	public void workSubTask(String name, int work) {
	}

	@Override
	public void rollback() {
		// Reports the negated scaled total and resets totalWork to 0.
		int work = totalWork * -1;
		worked(work);
	}
}
