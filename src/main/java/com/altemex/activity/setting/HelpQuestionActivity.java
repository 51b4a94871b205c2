/*
 * Shows the help-question layout and sets up the back button through the base activity's
 * initBackButton; it has no state and handles no other input.
 */
package com.altemex.activity.setting;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.altemex.R;
import com.altemex.base.BaseActivity;

public class HelpQuestionActivity extends BaseActivity {


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_question);
        initBackButton();

    }

}
