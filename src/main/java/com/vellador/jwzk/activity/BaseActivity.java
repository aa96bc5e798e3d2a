/*
 * Base for activities. onCreate builds a shared loading dialog that subclasses show and dismiss
 * around requests. It also provides a short toast helper, a tip dialog that dismisses itself, and
 * a navigation bar setup. Every resource lookup is forced to a font scale of 1, so the system font
 * size setting does not resize text in layouts.
 */
package com.vellador.jwzk.activity;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.vellador.jwzk.R;

public class BaseActivity extends FragmentActivity {
    /**
     * Created in onCreate, so it is null until super.onCreate has run. Subclasses must call super
     * before they show it.
     */
    public QMUITipDialog loadDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("请稍后")
                .create();
    }

    RelativeLayout navigationBar ;

    @SuppressLint("ResourceAsColor")
    protected void initNavigationBar() {
        // A translucent status bar lets the layout draw underneath it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // setNavigationBarColor exists only from API 21, so older devices keep their default bar
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.langray));//改变虚拟按键背景色

        }
        // Stays null until this method is called. It is also null if the current layout has no
        // view with this id.
        navigationBar = findViewById(R.id.navigation_bar);
    }

    protected void showToast(String str) {
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }

    public void showTipDialog(String str) {
        final QMUITipDialog tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_NOTHING)
                .setTipWord(str)
                .create();
        tipDialog.show();
        // new Handler() binds to the calling thread's looper, so this must be called from a looper
        // thread such as the main thread. The tip closes 1500 ms after it is shown.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                tipDialog.dismiss();
            }
        }, 1500);
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = res.getConfiguration();
        // Any non-default scale is reset on each lookup. For example, a system setting of 1.3 is
        // written back as 1, and the shared Configuration is pushed with updateConfiguration so sp
        // sizes render at their default size.
        if (config.fontScale != 1)//非默认值
        {
            config.fontScale = 1;
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
        return res;
    }

}
