/*
 * Shows the nickname, phone and avatar passed in by the caller and opens the password, device and
 * about screens. Logout is reported only through the result code, so it takes effect only for a
 * caller that started this screen for a result.
 */
package com.vellador.jwzk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellador.jwzk.R;
import com.vellador.jwzk.Util.GlideApp;
import com.vellador.jwzk.activity.loginReg.ChangePwdActivity;
import com.vellador.jwzk.base.MyAppConst;

/**
 * Settings. Extras name1 (nickname), name2 (phone), url (avatar path). Log out returns result 99
 * to MineFragment, which posts LoginOutEvent.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        ((TextView) findViewById(R.id.setting_name1)).setText(getIntent().getStringExtra("name1"));
        ((TextView) findViewById(R.id.setting_name2)).setText(getIntent().getStringExtra("name2"));
        // The avatar path is turned into a full URL first, and the placeholder is shown while
        // Glide loads it.
        GlideApp.with(this).load(MyAppConst.getImagUrlString(getIntent().getStringExtra("url")))
                .placeholder(R.mipmap.avatar).into((ImageView) findViewById(R.id.setting_avatar));

        findViewById(R.id.back_img).setOnClickListener(this);
        findViewById(R.id.setting_pwd).setOnClickListener(this);
        findViewById(R.id.setting_device).setOnClickListener(this);
        findViewById(R.id.setting_about).setOnClickListener(this);
        findViewById(R.id.setting_logout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every view registered in onCreate is handled here; any other id does nothing.
        switch (v.getId()) {
            case R.id.back_img:
                finish();
                break;
            case R.id.setting_pwd:      // 修改密码
                startActivity(new Intent(this, ChangePwdActivity.class));
                break;
            case R.id.setting_device:   // 设备管理
                startActivity(new Intent(this, DeviceActivity.class));
                break;
            case R.id.setting_about:    // 关于我们
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.setting_logout:   // 退出登录
                // The back button finishes without calling setResult, so the caller gets the
                // default canceled result instead of 99.
                setResult(99);
                finish();
                break;
        }
    }
}
