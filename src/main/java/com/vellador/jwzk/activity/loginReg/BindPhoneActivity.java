/*
 * Completes a WeChat sign-in by binding a phone number. The WeChat profile map arrives in the
 * launching Intent, and its avatar and nickname are shown. The user can then request an SMS code,
 * and the map is submitted with the phone and code added. Requesting a code disables the get-code
 * label until the request fails or a 120-second Handler countdown ends. A successful bind marks
 * the user logged in, returns result code 1 and finishes.
 */
package com.vellador.jwzk.activity.loginReg;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellador.jwzk.R;
import com.vellador.jwzk.Util.GlideApp;
import com.vellador.jwzk.activity.BaseActivity;
import com.vellador.jwzk.base.LCallBack;
import com.vellador.jwzk.base.MyApplication;
import com.vellador.jwzk.bean.RequestBean;
import com.vellador.jwzk.bean.ResponseBean;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BindPhoneActivity extends BaseActivity implements View.OnClickListener {
    private EditText phone, code;
    private TextView getCode;
    private Map<String, String> map;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        findViewById(R.id.back_img).setOnClickListener(back);
        ImageView user_img = findViewById(R.id.user_img);
        TextView nick_name = findViewById(R.id.nick_name);
        phone = findViewById(R.id.phone);
        code = findViewById(R.id.sms_code);
        getCode = findViewById(R.id.get_code);
        getCode.setOnClickListener(this);
        findViewById(R.id.submit_text).setOnClickListener(this);

        // The Intent must carry a serializable String map under "map", or the toString call below
        // throws. bindLogin later adds mobile and smscode to this same map and sends it whole.
        map = (Map<String, String>) getIntent().getSerializableExtra("map");
        Log.e("map", map.toString());
        Log.e("map", map.get("nickname"));
        GlideApp.with(this).load(map.get("headimgurl")).into(user_img);
        nick_name.setText("您好，" + map.get("nickname"));
    }

    /**
     * Parses text shaped like Map.toString output. For example, "{a=1, b=}" loses its braces,
     * splits on commas into "a=1" and " b=", then splits each on "=", giving a→"1" and " b"→""
     * because a missing value becomes empty.
     */
    public static Map<String, String> mapStringToMap(String str) {
        str = str.substring(1, str.length() - 1);
        String[] strs = str.split(",");
        Map<String, String> map = new HashMap<String, String>();
        for (String string : strs) {
            String key = string.split("=")[0];
            String value = "";
            if (string.split("=").length > 1) value = string.split("=")[1];
            map.put(key, value);
        }
        return map;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.get_code:
                getCodeRequest();
                break;
            case R.id.submit_text:
                bindLogin();
                break;
        }
    }

    int timeout = 120;
    Handler handler = new Handler();
    /**
     * Posted once a second after a successful send. Each run decrements timeout and shows the
     * seconds left, so the label reads 119 after the first second. The run that reaches zero
     * restores the text and clickability and does not repost.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            timeout--;
            if (timeout == 0) {
                handler.removeCallbacks(runnable);
                getCode.setClickable(true);
                getCode.setText("获取短信验证码");
            } else {
                handler.postDelayed(this, 1000);
                getCode.setText(timeout + "秒后获取");
            }
        }
    };

    private void getCodeRequest() {
        if (phone.getText().toString().length() != 11) {
            showToast("请输入手机号");
            return;
        }
        // Disabled so repeated taps cannot send more codes; it is re-enabled on failure or when
        // the countdown ends.
        getCode.setClickable(false);
        loadDialog.show();
        HashMap<String, String> map = new HashMap<>();
        map.put("mobile", phone.getText().toString());
        map.put("action", "REGISTER");
        MyApplication.httpServer.sendsms(new RequestBean(map)).enqueue(new LCallBack<ResponseBean>(ResponseBean.class) {
            @Override
            protected void onSuccess(ResponseBean responseBean) {
                getCodeResult(true, responseBean.getOut_msg());
            }

            @Override
            protected void onError(String error) {
                getCodeResult(false, error);
            }
        });
    }

    /**
     * The dialog shows the server's out_msg on success or the error text on failure. timeout is
     * reset before posting because a finished countdown leaves it at zero.
     */
    private void getCodeResult(boolean success, String toast) {
        loadDialog.dismiss();
        showTipDialog(toast);
        if (success) {
            timeout = 120;
            handler.postDelayed(runnable, 1000);
        } else {
            getCode.setClickable(true);
        }
    }

    View.OnClickListener back = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    private void bindLogin() {
        if (phone.getText().toString().length() != 11) {
            showToast("请输入手机号");
            return;
        }
        if (code.getText().toString().length() == 0) {
            showToast("请输入短信验证码");
            return;
        }
        // Only the error path re-enables submit, since success finishes the activity.
        findViewById(R.id.submit_text).setClickable(false);
        loadDialog.show();
        map.put("mobile", phone.getText().toString());
        map.put("smscode", code.getText().toString());
        MyApplication.httpServer.wechatregister(new RequestBean(map)).enqueue(new LCallBack<JSONObject>(JSONObject.class) {
            @Override
            protected void onSuccess(JSONObject jsonObject) {
                MyApplication.pref.setLogin(true);
                bindLoginResult(true, null);
            }

            @Override
            protected void onError(String error) {
                bindLoginResult(false, error);
                findViewById(R.id.submit_text).setClickable(true);
            }
        });
    }

    private void bindLoginResult(boolean success, String error) {
        loadDialog.dismiss();
        if (success) {
            setResult(1, new Intent(this, WechatLoginActivity.class));
            finish();
        } else {
            showTipDialog(error);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the queued countdown so it stops updating the label once the activity is gone.
        handler.removeCallbacks(runnable);
    }
}
