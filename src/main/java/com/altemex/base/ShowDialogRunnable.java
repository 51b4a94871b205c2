/*
 * Runs on the UI thread and hands the delayed prompt to showDialogWhenVisible, which shows it or
 * keeps retrying.
 */
package com.altemex.base;

class ShowDialogRunnable implements Runnable {

    final DelayedDialogRunnable delayedRunnable;
    ShowDialogRunnable(DelayedDialogRunnable delayedRunnable){
        this.delayedRunnable = delayedRunnable;
    }

    @Override
    public void run() {
        delayedRunnable.receiver.activity.showDialogWhenVisible( delayedRunnable.dialog);
    }
}
