/*
 * Dialog built around a caller-supplied view, sized to 80% of the screen width with wrap-content
 * height and themed by MaterialDialogSheet.
 */
package com.altemex.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.altemex.R;
import com.altemex.Tools.Util.ScreenUtils;

public class ScreenWidthDialog extends Dialog {
    public ScreenWidthDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }
    public static class Builder {
        private Activity activity;
        private ScreenWidthDialog dialog;
        public Builder(Activity activity) {
            this.activity = activity;
        }
        /**
         * Each call builds a new dialog and replaces the stored one; a 1080 px screen gives a
         * width of 864.
         */
        public ScreenWidthDialog create(View content) {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams((int) (ScreenUtils.getScreenWidth() * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog = new ScreenWidthDialog(activity, R.style.MaterialDialogSheet);
            dialog.setContentView(content,params);
            return dialog;
        }
    }
}
