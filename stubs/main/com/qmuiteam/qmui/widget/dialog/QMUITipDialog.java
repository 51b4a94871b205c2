// Stand-in for QMUI's com.qmuiteam.qmui.widget.dialog.QMUITipDialog (tip dialog: optional spinner and a word).
package com.qmuiteam.qmui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class QMUITipDialog extends Dialog {

    public QMUITipDialog(Context context) {
        super(context);
        setCanceledOnTouchOutside(false);
    }

    public static class Builder {
        public static final int ICON_TYPE_NOTHING = 0;
        public static final int ICON_TYPE_LOADING = 1;

        private final Context context;
        private int iconType = ICON_TYPE_NOTHING;
        private CharSequence tipWord;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setIconType(int iconType) {
            this.iconType = iconType;
            return this;
        }

        public Builder setTipWord(CharSequence tipWord) {
            this.tipWord = tipWord;
            return this;
        }

        public QMUITipDialog create() {
            QMUITipDialog dialog = new QMUITipDialog(context);
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER);
            layout.setBackgroundColor(Color.DKGRAY);
            int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
            layout.setPadding(pad, pad, pad, pad);
            // Only the loading type gets an icon in this stub, and any other iconType shows none,
            // unlike QMUI, whose Builder also draws success, fail and info icons.
            if (iconType == ICON_TYPE_LOADING) {
                layout.addView(new ProgressBar(context));
            }
            if (tipWord != null && tipWord.length() > 0) {
                TextView text = new TextView(context);
                text.setTextColor(Color.WHITE);
                text.setText(tipWord);
                layout.addView(text);
            }
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
