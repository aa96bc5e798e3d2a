/*
 * Registers a new account using a phone number, an SMS code and a password typed twice. The
 * get-code flow mirrors the SMS login screen: sendsm is called with action REGISTER, and a
 * Handler-driven Runnable counts timeout down from 120 while the get-code view stays disabled and
 * grey. On submit, the inputs are checked in order and the first failure shows its prompt. Valid
 * input goes to httpServer.register. Success stores the token and login flag and finishes with
 * result code 2, which the launching login screen checks for.
 */
package com.vellador.jwzk.activity.loginReg;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.ArrayMap;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.vellador.jwzk.R;
import com.vellador.jwzk.activity.BaseActivity;
import com.vellador.jwzk.base.LCallBack;
import com.vellador.jwzk.base.MyApplication;
import com.vellador.jwzk.bean.RequestBean;

import org.json.JSONObject;

public class RegActivity extends BaseActivity implements View.OnClickListener {

    private EditText codeEdit, phoneEdit, passwordEdit, password2Edit;
    private TextView getCodeTextView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg);

        findViewById(R.id.submit_btn).setOnClickListener(this);
        findViewById(R.id.reg_agree).setOnClickListener(this);
        findViewById(R.id.get_code).setOnClickListener(this);
        findViewById(R.id.back_img).setOnClickListener(this);

        phoneEdit = (EditText) findViewById(R.id.phone_edit);
        codeEdit = (EditText) findViewById(R.id.code_edit);
        // This view is both the request button and the countdown label.
        getCodeTextView = (TextView) findViewById(R.id.get_code);
        passwordEdit = (EditText) findViewById(R.id.password_edit);
        password2Edit = (EditText) findViewById(R.id.password2_edit);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_img:
                finish();
                break;
            case R.id.get_code:
                getCode();
                break;
            // A tap on reg_agree is handled but does nothing, and no check here depends on it.
            case R.id.reg_agree:
                break;
            case R.id.submit_btn:
                submitData();
                break;
        }
    }

    /**
     * Seconds left in the resend countdown, reset to 120 after each successful send. Ticks at 1, 2
     * … 119 seconds show 119 down to 1, and the tick at 120 seconds reaches 0 and restores the
     * button.
     */
    int timeout = 120;
    Handler handler = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            timeout--;
            if (timeout == 0) {
                // No re-post happens in this branch, so the countdown stops; removeCallbacks also
                // clears any queued duplicate.
                handler.removeCallbacks(runnable);
                getCodeTextView.setClickable(true);
                getCodeTextView.setText("获取短信验证码");
                getCodeTextView.setBackgroundColor(MyApplication.mContext.getResources().getColor(R.color.themeColor));
            } else {
                // Re-posting on each nonzero tick keeps the countdown going at one-second steps.
                handler.postDelayed(this, 1000);
                getCodeTextView.setText(timeout + "秒后获取");
            }
        }
    };

    private void getCode() {
        // Only the length is checked, so exactly 11 characters of any kind are accepted.
        if (phoneEdit.getText().length() != 11) {
            showTipDialog("请输入手机号");
            return;
        }

        // Disabled before the call to block repeated requests; both failure paths re-enable it,
        // and on success it stays disabled until the countdown ends.
        getCodeTextView.setClickable(false);
        loadDialog.show();
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("mobile", phoneEdit.getText().toString());
        map.put("action", "REGISTER");
        MyApplication.httpServer.sendsm(new RequestBean(map).getMap()).enqueue(new LCallBack<JSONObject>(JSONObject.class) {
            @Override
            protected void onSuccess(JSONObject t) {
                Log.e("login", t.toString());
                loadDialog.dismiss();

                // A missing status is read as 0 and handled as a failure, showing the server's
                // msg.
                if (t.optInt("status", 0) == 0) {
                    showTipDialog(t.optString("msg"));
                    getCodeTextView.setClickable(true);
                    return;
                }

                // 设置倒计时
                timeout = 120;
                handler.postDelayed(runnable, 1000);
                // The grey background marks the countdown; the Runnable sets themeColor again at
                // zero.
                getCodeTextView.setBackgroundColor(Color.parseColor("#cccccc"));
            }

            @Override
            protected void onError(String e) {
                Log.e("login", e);
                loadDialog.dismiss();
                getCodeTextView.setClickable(true);
                showTipDialog(e);
            }
        });
    }


    /**
     * The checks run in a fixed order (phone length, code, password, repeat, match), so only the
     * first problem found is reported.
     */
    private void submitData() {
        if (phoneEdit.getText().length() != 11) {
            showTipDialog("请输入手机号");
            return;
        }

        if (codeEdit.getText().length() == 0) {
            showTipDialog("请输入验证码");
            return;
        }

        if (passwordEdit.getText().length() == 0) {
            showTipDialog("请输入密码");
            return;
        }

        if (password2Edit.getText().length() == 0) {
            showTipDialog("请重复输入密码");
            return;
        }

        // The passwords are compared as full strings, so a difference in case or spacing counts as
        // a mismatch.
        if (!passwordEdit.getText().toString().equals(password2Edit.getText().toString())) {
            showTipDialog("两次输入密码不一致");
            return;
        }

        loadDialog.show();
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("username", phoneEdit.getText().toString());
        map.put("password", passwordEdit.getText().toString());
        map.put("smscode", codeEdit.getText().toString());
        MyApplication.httpServer.register(new RequestBean(map).getMap()).enqueue(new LCallBack<JSONObject>(JSONObject.class) {
            @Override
            protected void onSuccess(JSONObject t) {
                loadDialog.dismiss();
                // A missing token is stored as the empty string that optString returns.
                MyApplication.pref.setToken(t.optString("token"));
                MyApplication.pref.setLogin(true);

                Intent sendIntent = new Intent(RegActivity.this, LoginActivity.class);
                // Result code 2 tells the login screen that started this one with request code 1
                // to finish as logged in.
                setResult(2, sendIntent);
                finish();
            }

            @Override
            protected void onError(String e) {
                Log.e("register", e);
                loadDialog.dismiss();
                showTipDialog(e);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so it never updates views after destruction.
        handler.removeCallbacks(runnable);
    }
}
