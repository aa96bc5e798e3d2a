/*
 * Shows the app name and the installed version name under a back button that closes the screen.
 */
package com.vellador.jwzk.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.vellador.jwzk.R;

/**
 * 关于我们: app name and installed version.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.about_name)).setText(R.string.app_name);
        // Stays empty if the package lookup fails, so the label then reads "版本 " with nothing
        // after it.
        String version = "";
        try {
            // Reads versionName from this app's own package with flags 0.
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.about_version)).setText("版本 " + version);
    }
}
