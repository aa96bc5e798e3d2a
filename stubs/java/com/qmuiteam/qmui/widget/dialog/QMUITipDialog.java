// Stand-in for QMUI's QMUITipDialog (not served here): a small dark dialog with an optional loading
// spinner above a tip word. setTitle(CharSequence) replaces the tip word that is shown.
package com.qmuiteam.qmui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class QMUITipDialog extends Dialog {

    private final TextView tipView;

    private QMUITipDialog(Context context, int iconType, CharSequence tipWord) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);

        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setPadding(pad, pad, pad, pad);
        box.setMinimumWidth((int) (120 * density));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xCC000000);
        bg.setCornerRadius(12 * density);
        box.setBackground(bg);

        // Only the loading type adds an icon here, and any other type shows just the tip word,
        // unlike QMUI, whose Builder also has success, fail and info types that each show an icon.
        if (iconType == Builder.ICON_TYPE_LOADING) {
            box.addView(new ProgressBar(context));
        }
        tipView = new TextView(context);
        tipView.setTextColor(Color.WHITE);
        tipView.setTextSize(14);
        tipView.setGravity(Gravity.CENTER);
        tipView.setPadding(0, iconType == Builder.ICON_TYPE_LOADING ? pad / 2 : 0, 0, 0);
        box.addView(tipView);
        showTip(tipWord);

        setContentView(box);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /** Shows title as the tip word. */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        showTip(title);
    }

    private void showTip(CharSequence word) {
        tipView.setText(word);
        tipView.setVisibility(word == null || word.length() == 0 ? View.GONE : View.VISIBLE);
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
            return new QMUITipDialog(context, iconType, tipWord);
        }
    }
}
