/*
 * Runs SMS-code login. The user enters an 11-character phone number and requests a code through
 * httpServer.sendsm with action LOGIN, then sends the phone number and code to smsLogin. After a
 * code request succeeds, a Runnable posted on handler counts timeout down once per second,
 * relabelling the get-code view until it reaches zero. On login success the token and login flag
 * are saved to pref and the activity finishes with result code 2. The same result is passed upward
 * when RegActivity, started with request code 1, returns 2.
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

public class LoginCodeActivity extends BaseActivity implements View.OnClickListener {

    private EditText phoneEdit, codeEdit;
    private TextView getCodeTextView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code_login);

        findViewById(R.id.submit_btn).setOnClickListener(this);
        findViewById(R.id.go_reg).setOnClickListener(this);
        findViewById(R.id.nav_right).setOnClickListener(this);
        findViewById(R.id.back_img).setOnClickListener(this);
        findViewById(R.id.get_code).setOnClickListener(this);

        // The same get_code view is both the request button and the countdown label, so its
        // clickability and text carry the countdown state.
        getCodeTextView = (TextView) findViewById(R.id.get_code);
        phoneEdit = (EditText) findViewById(R.id.phone_edit);
        codeEdit = (EditText) findViewById(R.id.code_edit);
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
            case R.id.go_reg:
                // Request code 1 is matched in onActivityResult, where a result of 2 from
                // registration also closes this screen as logged in.
                startActivityForResult(new Intent(this, RegActivity.class), 1);
                break;
            case R.id.nav_right:
                finish();
                break;
            case R.id.submit_btn:
                submitData();
                break;
        }
    }

    /**
     * Seconds left before another code can be requested; reset to 120 on each successful send. The
     * first tick comes one second after success and drops it to 119, and the tick at 120 seconds
     * reaches 0, which restores the button.
     */
    int timeout = 120;
    Handler handler = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            timeout--;
            if (timeout == 0) {
                // This branch does not re-post, so the chain ends here; removeCallbacks also drops
                // any duplicate post still queued.
                handler.removeCallbacks(runnable);
                getCodeTextView.setClickable(true);
                getCodeTextView.setText("获取短信验证码");
                getCodeTextView.setBackgroundColor(MyApplication.mContext.getResources().getColor(R.color.themeColor));
            } else {
                // The Runnable re-posts itself on every nonzero tick, so the label updates once a
                // second until timeout hits zero.
                handler.postDelayed(this, 1000);
                getCodeTextView.setText(timeout + "秒后获取");
            }
        }
    };

    private void getCode() {
        // Only the character count is checked, so any 11 characters pass, while 10 or 12
        // characters show the prompt.
        if (phoneEdit.getText().length() != 11) {
            showTipDialog("请输入手机号");
            return;
        }

        // The button is disabled before the request so repeated taps can't send several codes;
        // both the failure status path and onError turn it back on.
        getCodeTextView.setClickable(false);
        loadDialog.show();
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("mobile", phoneEdit.getText().toString());
        map.put("action", "LOGIN");
        MyApplication.httpServer.sendsm(new RequestBean(map).getMap()).enqueue(new LCallBack<JSONObject>(JSONObject.class) {
            @Override
            protected void onSuccess(JSONObject t) {
                Log.e("login", t.toString());
                loadDialog.dismiss();

                // A missing status counts as 0, so the request is treated as failed and the
                // server's msg is shown.
                if (t.optInt("status", 0) == 0) {
                    showTipDialog(t.optString("msg"));
                    getCodeTextView.setClickable(true);
                    return;
                }

                // 设置倒计时
                timeout = 120;
                // The button stays unclickable and grey for the whole countdown; the Runnable
                // restores themeColor and clickability at zero.
                handler.postDelayed(runnable, 1000);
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

    private void submitData() {
        if (phoneEdit.getText().length() != 11) {
            showTipDialog("请输入手机号");
            return;
        }

        // Only emptiness is checked here; the code's format is left to the server.
        if (codeEdit.getText().length() == 0) {
            showTipDialog("请输入验证码");
            return;
        }

        loadDialog.show();
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("username", phoneEdit.getText().toString());
        map.put("smscode", codeEdit.getText().toString());

        MyApplication.httpServer.smsLogin(new RequestBean(map).getMap()).enqueue(new LCallBack<JSONObject>(JSONObject.class) {
            @Override
            protected void onSuccess(JSONObject t) {
                loadDialog.dismiss();

                // optString gives an empty string when the response has no token, and that empty
                // value is what gets stored.
                MyApplication.pref.setToken(t.optString("token"));
                MyApplication.pref.setLogin(true);

                Intent sendIntent = new Intent(LoginCodeActivity.this, LoginActivity.class);
                // Result code 2 is the success value this class also checks for from RegActivity.
                // The intent carries no extras.
                setResult(2, sendIntent);
                finish();
            }

            @Override
            protected void onError(String e) {
                Log.e("login", e);
                loadDialog.dismiss();
                showTipDialog(e);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Registration success already logs the user in, so this screen forwards code 2 to its own
        // caller and closes.
        if (requestCode == 1 && resultCode == 2) {
            setResult(2, new Intent(LoginCodeActivity.this, LoginActivity.class));
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes pending ticks so the Runnable does not touch the views after the activity is
        // destroyed.
        handler.removeCallbacks(runnable);
    }
}
