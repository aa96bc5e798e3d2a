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
 * Builder-style confirm dialog: title, message and up to two buttons. A button dismisses the
 * dialog first and then calls its listener (a null listener only dismisses).
 */
public class AlertDialog {
    private Context context;
    private Dialog dialog;
    private TextView titleView;
    private TextView msgView;
    private TextView negativeButton;
    private TextView positiveButton;
    private boolean showNegative = false;
    private boolean showPositive = false;

    public AlertDialog(Context context) {
        this.context = context;
    }

    public AlertDialog builder() {
        View view = View.inflate(context, R.layout.view_alert_dialog, null);
        titleView = (TextView) view.findViewById(R.id.alert_title);
        msgView = (TextView) view.findViewById(R.id.alert_msg);
        negativeButton = (TextView) view.findViewById(R.id.alert_negative);
        positiveButton = (TextView) view.findViewById(R.id.alert_positive);

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8f);
            window.setAttributes(params);
        }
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
        showNegative = false;
        showPositive = false;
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

    public AlertDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public AlertDialog setNegativeButton(String text, int color, final View.OnClickListener listener) {
        showNegative = true;
        negativeButton.setText(text);
        negativeButton.setTextColor(color);
        negativeButton.setVisibility(View.VISIBLE);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) listener.onClick(v);
            }
        });
        return this;
    }

    public AlertDialog setPositiveButton(String text, int color, final View.OnClickListener listener) {
        showPositive = true;
        positiveButton.setText(text);
        positiveButton.setTextColor(color);
        positiveButton.setVisibility(View.VISIBLE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) listener.onClick(v);
            }
        });
        return this;
    }

    public void show() {
        // A dialog without buttons still gets one that closes it.
        if (!showNegative && !showPositive) {
            setPositiveButton("确定", Color.parseColor("#333333"), null);
        }
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }
}
