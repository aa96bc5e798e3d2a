/*
 * Base class for the app's fragments. It keeps the attached Context and, at attach time, builds
 * two QMUI tip dialogs: a loading one and a plain one. Subclasses get showToast and showTipDialog,
 * and they override fillView to bind their views. loadDialog and tipDialog exist only after attach
 * has run.
 */
package com.vellador.jwzk.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

public class BaseFragment extends Fragment {
    public Context mContext;
    protected QMUITipDialog loadDialog;
    QMUITipDialog tipDialog;
    RelativeLayout navigationBar;
    LayoutInflater inflater;

    /**
     * Both onAttach overloads build the dialogs. The loading dialog built here also carries a
     * "please wait" tip word, which the Activity overload leaves out.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
        loadDialog = new QMUITipDialog.Builder(mContext)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("请稍后")
                .create();
        tipDialog = new QMUITipDialog.Builder(mContext)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_NOTHING)
                .create();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mContext = activity;
        loadDialog = new QMUITipDialog.Builder(mContext)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .create();
        tipDialog = new QMUITipDialog.Builder(mContext)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_NOTHING)
                .create();
    }

    /**
     * An empty hook for subclasses, so their super.fillView calls do nothing.
     */
    protected void fillView(View root) {

    }

    protected void showToast(String msg) {
        Toast toast = Toast.makeText(mContext, msg,
                Toast.LENGTH_SHORT);
        // The toast is centred on the screen with no offset.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    protected void showTipDialog(String msg) {
        tipDialog.setTitle(msg);
        tipDialog.show();
        // The Handler binds to the calling thread's Looper, so this must run on a thread that has
        // one, such as the main thread. If it is called again within the 1500 ms, the same dialog
        // gets a new title, and the earlier timer still closes it.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                tipDialog.dismiss();
            }
        }, 1500);
    }


}
