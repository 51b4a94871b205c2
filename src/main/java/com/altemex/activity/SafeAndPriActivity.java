/*
 * Shows the safety-and-privacy screen. When its agree text is tapped, the screen replaces itself
 * with the phone login screen, passing on the login extras it was started with and marking
 * agreement with the value 1.
 */
package com.altemex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.altemex.R;
import com.altemex.base.BaseActivity;

public class SafeAndPriActivity extends BaseActivity {
    @BindView(R.id.tvSafePriAgree)
    TextView tvSafePriAgree;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safe_and_pri);
        // ButterKnife.bind must run after setContentView, so that tvSafePriAgree exists before the
        // listener is set.
        ButterKnife.bind(this);
        tvSafePriAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(SafeAndPriActivity.this, PhoneLoginActivity.class);
                // The extra keys come from string resources, so both screens must read them
                // through the same resources. An extra missing from the incoming intent is
                // forwarded as null.
                intent.putExtra(getString(R.string.LOGIN_DATA), getIntent().getStringExtra(getString(R.string.LOGIN_DATA)));
                intent.putExtra(getString(R.string.LOGIN_TYPE), getIntent().getStringExtra(getString(R.string.LOGIN_TYPE)));
                intent.putExtra(getString(R.string.LOGIN_SAFEANDPRI), 1);
                startActivity(intent);
                // Finishing removes this screen from the back stack, so pressing back on the login
                // screen does not return here.
                finish();
            }
        });
    }
}
