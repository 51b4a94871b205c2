/*
 * Delayed first step for the post-update disconnect prompt: when run, it moves onto the activity's
 * UI thread through ShowDialogRunnable.
 */
package com.altemex.base;

import com.altemex.widget.ScreenWidthDialog;

class DelayedDialogRunnable implements Runnable {

    final BluetoothStateReceiver receiver;
    final ScreenWidthDialog dialog;

    DelayedDialogRunnable(BluetoothStateReceiver receiver, ScreenWidthDialog dialog){
        this.receiver = receiver;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        receiver.activity.runOnUiThread(new ShowDialogRunnable(this));
    }
}
