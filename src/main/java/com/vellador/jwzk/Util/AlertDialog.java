/*
 * Configures a platform Dialog around the view_alert_dialog layout through chained calls that each
 * return the same object. The calls must run in order: the constructor, then builder(), then
 * optionally setGone(), then the setters, then show(). builder() finds the four views once and
 * keeps them in fields, and later calls only change their text, colour, visibility and click
 * handlers.
 */
package com.vellador.jwzk.Util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.vellador.jwzk.R;

/**
 * Builder-style confirm dialog: title, message and two buttons. A button dismisses the
 * dialog first and then calls its listener (a null listener only dismisses).
 */
public class AlertDialog {
    /**
     * Used both to inflate the layout and to read the screen width in builder().
     */
    private Context context;
    private Dialog dialog;
    private TextView titleView;
    private TextView msgView;
    private TextView negativeButton;
    private TextView positiveButton;

    public AlertDialog(Context context) {
        this.context = context;
    }

    /**
     * Must run before any setter or show(), because those calls use the fields filled here and
     * would throw NullPointerException while they are still null.
     */
    public AlertDialog builder() {
        View view = View.inflate(context, R.layout.view_alert_dialog, null);
        titleView = (TextView) view.findViewById(R.id.alert_title);
        msgView = (TextView) view.findViewById(R.id.alert_msg);
        negativeButton = (TextView) view.findViewById(R.id.alert_negative);
        positiveButton = (TextView) view.findViewById(R.id.alert_positive);

        dialog = new Dialog(context);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        // Swaps the default window background for a transparent one, so only the inflated layout's
        // own background is drawn.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = window.getAttributes();
        // The dialog is 80% of the display width, so a 1080 px wide screen gives 864 px; the
        // height keeps the window's existing value.
        params.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8f);
        window.setAttributes(params);
        return this;
    }

    /**
     * Hides title, message and both buttons; each setter below shows its part again.
     */
    public AlertDialog setGone() {
        titleView.setVisibility(View.GONE);
        msgView.setVisibility(View.GONE);
        negativeButton.setVisibility(View.GONE);
        positiveButton.setVisibility(View.GONE);
        return this;
    }

    public AlertDialog setTitle(String title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
        return this;
    }

    public AlertDialog setMsg(String msg) {
        msgView.setText(msg);
        msgView.setVisibility(View.VISIBLE);
        return this;
    }

    public AlertDialog setNegativeButton(String text, int color, View.OnClickListener listener) {
        setButton(negativeButton, text, color, listener);
        return this;
    }

    public AlertDialog setPositiveButton(String text, int color, View.OnClickListener listener) {
        setButton(positiveButton, text, color, listener);
        return this;
    }

    /**
     * Both buttons share this method. The listener is final so the anonymous handler can capture
     * it, and each call replaces any handler set before.
     */
    private void setButton(TextView button, String text, int color, final View.OnClickListener listener) {
        button.setText(text);
        button.setTextColor(color);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before the listener runs means the listener can open another dialog
                // or finish the activity without this one still showing.
                dialog.dismiss();
                if (listener != null) listener.onClick(v);
            }
        });
    }

    /**
     * Shows whatever visibility each part has at that moment; without setGone, the layout's own
     * defaults apply to any part that was never set.
     */
    public void show() {
        dialog.show();
    }
}
