/*
 * Keeps a running progress total that worked and workSubTask add to and cap at 100, plus a cancel
 * flag that callers set and read. rollback brings the total back to zero.
 */
package fox.app.startup.splash;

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
        this.work += work;

        if (this.work >= 100) {
            this.work = 100;
        }
    }

    @Override
    public void done() {
        // to do nothing
    }

    @Override
    public boolean isCanceled() {
        return isCanceled;
    }

    @Override
    public void setCanceled(boolean isCanceled) {
        this.isCanceled = isCanceled;
    }

    @Override
    public void rollback() {
        // Adding the negative of the current total makes it zero, e.g. 70 plus -70 gives 0. worked
        // caps only the top, so no lower clamp is involved.
        this.worked(work * -1);
    }

    @Override
    public void workSubTask(String name, int worked) {
        this.work += worked;

        if (this.work >= 100) {
            this.work = 100;
        }
    }

    @Override
    public void doneSubTask(String name) {
        // to do nothing
    }

}
