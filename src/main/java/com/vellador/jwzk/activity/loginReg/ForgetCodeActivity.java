/*
 * First step of password recovery. The user enters a phone number, requests an SMS code with the
 * FINDPWD action, and submits the code for verification. A successful send disables and greys the
 * get-code label for a 120-second Handler countdown. A verified code opens ForgetActivity with the
 * phone number under request code 1. When that screen returns result code 2, this one also returns
 * 2 and finishes, so both recovery screens close together.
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

public class ForgetCodeActivity extends BaseActivity implements View.OnClickListener{
    private EditText phoneEdit;
    private EditText codeEdit;
    private TextView getCodeTextView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password1);
        phoneEdit = findViewById(R.id.phone_edit);
        codeEdit = findViewById(R.id.code_edit);
        getCodeTextView = findViewById(R.id.get_code);
        getCodeTextView.setOnClickListener(this);
        findViewById(R.id.submit_btn).setOnClickListener(this);
        findViewById(R.id.back_img).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.get_code:
                getCode();
                break;
            case R.id.submit_btn:
                submitData();
                break;
            case R.id.back_img:
                finish();
                break;
        }
    }

    private void getCode() {
        // Exactly 11 characters are required; the content is not checked for digits.
        if (phoneEdit.getText().length() != 11) {
            showTipDialog("请输入手机号");
            return;
        }
        // Disabled before the request so repeated taps cannot send duplicates. It is re-enabled on
        // failure or when the countdown ends.
        getCodeTextView.setClickable(false);
        loadDialog.show();
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("mobile", phoneEdit.getText().toString());
        map.put("action", "FINDPWD");
        MyApplication.httpServer.sendsm(new RequestBean(map).getMap()).enqueue(new LCallBack<JSONObject>(JSONObject.class) {
            @Override
            protected void onSuccess(JSONObject jsonObject) {
                Log.e("login", jsonObject.toString());
                loadDialog.dismiss();
                // A delivered response can still be a refusal. A status of 0, or no status at all
                // since optInt defaults to 0, shows the server's msg and re-enables the label. Any
                // other status starts the countdown.
                if ( jsonObject.optInt("status",0) == 0 ){
                    showTipDialog(jsonObject.optString("msg"));
                    getCodeTextView.setClickable(true);
                } else {
                    // Reset because a finished countdown leaves timeout at zero.
                    timeout = 120;
                    handler.postDelayed(runnable, 1000);
                    getCodeTextView.setBackgroundColor(Color.parseColor("#cccccc"));
                }
            }

            @Override
            protected void onError(String error) {
                Log.e("login", error);
                loadDialog.dismiss();
                getCodeTextView.setClickable(true);
                showTipDialog(error);
            }
        });
    }

    int timeout = 120;
    Handler handler = new Handler();
    /**
     * Runs once a second after a successful send. Starting from 120, the first run leaves 119. The
     * 120th run reaches zero, restores the text, clickability and theme background, and stops
     * reposting.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            timeout--;
            if (timeout == 0) {
                handler.removeCallbacks(runnable);
                getCodeTextView.setClickable(true);
                getCodeTextView.setText("获取短信验证码");
                getCodeTextView.setBackgroundColor(MyApplication.mContext.getResources().getColor(R.color.themeColor));
            } else {
                handler.postDelayed(this, 1000);
                getCodeTextView.setText(timeout + "秒后获取");
            }
        }
    };

    private void submitData() {
        if (phoneEdit.getText().length() != 11) {
            showTipDialog("请输入手机号");
            return;
        }
        if (codeEdit.getText().length() == 0) {
            showTipDialog("请输入验证码");
            return;
        }
        loadDialog.show();
        ArrayMap<String, String> map = new ArrayMap<>();
        // The verification request names the phone username, unlike the mobile key used when
        // sending the code.
        map.put("username", phoneEdit.getText().toString());
        map.put("action", "FINDPWD");
        map.put("smscode", codeEdit.getText().toString());
        MyApplication.httpServer.verifySmsCode(new RequestBean(map).getMap()).enqueue(new LCallBack<JSONObject>(JSONObject.class) {
            @Override
            protected void onSuccess(JSONObject jsonObject) {
                Log.e("verifySmsCode", jsonObject.toString());
                loadDialog.dismiss();
                Intent intent = new Intent(ForgetCodeActivity.this,
                        ForgetActivity.class);
                intent.putExtra("phone",phoneEdit.getText().toString());
                // Request code 1 pairs with the check in onActivityResult. This screen stays open
                // underneath until ForgetActivity reports success.
                startActivityForResult(intent,1);
            }

            @Override
            protected void onError(String error) {
                Log.e("verifySmsCode", error);
                loadDialog.dismiss();
                showTipDialog(error);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result 2 from ForgetActivity means the password was reset, so this screen closes too,
        // returning the same code 2.
        if (requestCode == 1 && resultCode == 2){
            setResult(2,new Intent(this,LoginActivity.class));
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a running countdown so it does not update the label after the activity is
        // destroyed.
        handler.removeCallbacks(runnable);
    }
}
