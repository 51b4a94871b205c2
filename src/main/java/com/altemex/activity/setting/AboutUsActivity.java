/*
 * Shows a static about screen by setting its layout and calling the base class's back-button
 * setup; it holds no state.
 */
package com.altemex.activity.setting;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.altemex.R;
import com.altemex.base.BaseActivity;

public class AboutUsActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        initBackButton();
    }
}
