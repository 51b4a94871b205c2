/*
 * Button handler of the disconnect prompt. It finishes the owning activity, then starts
 * SearchActivity with the boolean extra keyed by SPCommKeyJ set to true.
 */
package com.altemex.base;

import android.content.Intent;
import android.view.View;

import com.altemex.R;
import com.altemex.activity.SearchActivity;

class SearchClickListener implements View.OnClickListener {
    final BluetoothStateReceiver receiver;
    SearchClickListener(BluetoothStateReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onClick(View view) {
        receiver.activity.finish();
        // The intent uses the application context but is started through the activity, so no
        // new-task flag is needed.
        Intent intent = new Intent(receiver.activity.getApplicationContext(), SearchActivity.class);
        intent.putExtra(receiver.activity.getString(R.string.SPCommKeyJ), true);
        receiver.activity.startActivity(intent);

    }
}
