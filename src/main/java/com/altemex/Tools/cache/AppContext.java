package com.altemex.Tools.cache;

import android.content.Context;
import android.content.Intent;

import com.altemex.R;
import com.altemex.Tools.ActivityCollector;
import com.altemex.Tools.Util.SPUtils;
import com.altemex.activity.SafeAndPriActivity;

/**
 * Holds the application context and leads back to sign-in when the login is no longer valid.
 */
public final class AppContext {

    private static Context context;

    private AppContext() {
    }

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
        AppConstants.savePath = context.getFilesDir().getAbsolutePath() + "/";
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Clears the stored token, finishes the open activities and starts sign-in
     * (SafeAndPriActivity, which goes on to PhoneLoginActivity).
     */
    public static void ReLogin() {
        SPUtils.getInstance().remove(context.getString(R.string.key_api_token));
        ActivityCollector.finishAll();
        Intent intent = new Intent(context, SafeAndPriActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
