package com.vellador.jwzk.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.vellador.jwzk.R;
import com.vellador.jwzk.base.MyAppConst;

/**
 * Launcher. Asks the server for the start-up config; goes on to MainActivity, or shows the forced
 * update prompt when the installed version is below the server's minimum.
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        new SplashModel(this).appInit();
    }

    void httpOK() {
        if (MyAppConst.isUpdate) {
            showUpdateDialog();
            return;
        }
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    void httpError(String msg) {
        showTipDialog(msg);
    }

    /**
     * Not cancelable, and its one button leaves it open, so the app cannot be used past it.
     */
    private void showUpdateDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("发现新版本")
                .setMessage("当前版本过低，请更新到 " + MyAppConst.updateVersion + " 版本后使用")
                .setCancelable(false)
                .setPositiveButton("立即更新", null)
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MyAppConst.updateUrl)));
                } catch (ActivityNotFoundException e) {
                    showTipDialog("未找到浏览器");
                }
            }
        });
    }
}
