/*
 * Shows a modal Android alert on the top recorded activity and blocks the calling thread until a
 * button is pressed, then returns the integer paired with that button. Click listeners store the
 * chosen value in a one-element array and signal a condition made on the shared static lock, and
 * the caller waits on that condition. The dialog is built on the calling thread but shown on the
 * UI thread, with a post to that thread when the call comes from elsewhere.
 */
package fox.core.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import fox.core.Platform;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class AlertDialog {

    /**
     * The lock is static and shared by all calls, but each call makes its own Condition on it, so
     * a click wakes only the caller that showed that dialog.
     */
    private static Lock lock = new ReentrantLock();

    public static int show(String title, String message, String[] buttonTexts, final int[] buttonValues) {
        Platform platform = Platform.getInstance();
        Activity mainActivity = platform.getTopRecordActivity();
        final Condition condition = lock.newCondition();
        // Holds the chosen value; null means no button has been pressed yet, and the array lets
        // the anonymous listeners write to it.
        final Integer[] basket = new Integer[1];
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(mainActivity)
                .setIcon(android.R.drawable.btn_star)
                .setTitle(title)
                .setMessage(message);
        // Only the first three texts become buttons, in positive, neutral, negative order. For
        // texts {"OK","Cancel"} with values {1,0}, Cancel becomes the neutral button and returns
        // 0. buttonValues needs at least as many entries as buttons used.
        for (int i = 0; i < buttonTexts.length; i++) {
            if (i == 0) {
                builder.setPositiveButton(buttonTexts[i], new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        basket[0] = buttonValues[0];
                        // Signalling under the lock orders the signal against the waiter's
                        // check-then-await below.
                        lock.lock();
                        try {
                            condition.signalAll();
                        } finally {
                            lock.unlock();
                        }
                    }
                });
            } else if (i == 1) {
                builder.setNeutralButton(buttonTexts[i], new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        basket[0] = buttonValues[1];
                        lock.lock();
                        try {
                            condition.signalAll();
                        } finally {
                            lock.unlock();
                        }
                    }
                });
            } else if (i == 2) {
                builder.setNegativeButton(buttonTexts[i], new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        basket[0] = buttonValues[2];
                        lock.lock();
                        try {
                            condition.signalAll();
                        } finally {
                            lock.unlock();
                        }
                    }
                });
            }
        }
        if (platform.isUIThread()) {
            Dialog dialog = builder.create();
            // The dialog is not cancelable, so back presses and outside touches cannot close it
            // without setting a value.
            dialog.setCancelable(false);
            dialog.show();
        } else {
            platform.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Dialog dialog = builder.create();
                    dialog.setCancelable(false);
                    dialog.show();
                }
            });
        }
        // Block the caller until a button has been pressed
        if (basket[0] == null) {
            lock.lock();
            try {
                // Rechecking under the lock in a loop covers a click that lands before the wait
                // begins, and spurious wakeups; interrupts are ignored while waiting.
                while (basket[0] == null) {
                    condition.awaitUninterruptibly();
                }
            } catch (Exception e) {
                // Ignore
            } finally {
                lock.unlock();
            }
        }
        // Unboxes the chosen Integer into the int result.
        return basket[0];
    }

}
