/*
 * Shows the activity_test_page layout after BaseActivity's own onCreate setup.
 */
package com.altemex;

import android.os.Bundle;

import com.altemex.base.BaseActivity;

public class testPageActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_page);
    }

}
