/*
 * Password login screen with a locally generated image captcha. The phone, password and captcha
 * are checked on the device before the username and password are sent to the login endpoint.
 * Success stores the returned token and the logged-in flag and closes the screen. Failure shows
 * the error and draws a new captcha. The screen also launches registration, code login and
 * password recovery, and finishes when a screen started with request code 1 returns result code 2.
 */
package com.vellador.jwzk.activity.loginReg;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.ArrayMap;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.vellador.jwzk.R;
import com.vellador.jwzk.Util.CodeUtils;
import com.vellador.jwzk.activity.BaseActivity;
import com.vellador.jwzk.base.LCallBack;
import com.vellador.jwzk.base.MyApplication;
import com.vellador.jwzk.bean.RequestBean;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener{
    private EditText phoneEdit;
    private EditText passwordEdit;
    private EditText codeEdit;
    private ImageView codeImageView;
    private CodeUtils codeUtils;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        codeImageView = findViewById(R.id.codeImageView);
        codeUtils = CodeUtils.getInstance();
        // The first captcha is drawn here; change_code draws a new one on demand.
        codeImageView.setImageBitmap(codeUtils.createBitmap());
        findViewById(R.id.change_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                codeImageView.setImageBitmap(codeUtils.createBitmap());
            }
        });
        findViewById(R.id.submit_btn).setOnClickListener(this);
        findViewById(R.id.go_reg).setOnClickListener(this);
        findViewById(R.id.forget_password).setOnClickListener(this);
        findViewById(R.id.nav_right).setOnClickListener(this);
        findViewById(R.id.back_img).setOnClickListener(this);
        phoneEdit = findViewById(R.id.phone_edit);
        passwordEdit = findViewById(R.id.password_edit);
        codeEdit = findViewById(R.id.code_edit);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.submit_btn:
                submitData();
                break;
            case R.id.go_reg:
                // Registration and code login both use request code 1, which onActivityResult
                // checks together with result code 2.
                startActivityForResult(new Intent(this, RegActivity.class),1);
                break;
            case R.id.forget_password:
                startActivity(new Intent(this, ForgetCodeActivity.class));
                break;
            case R.id.nav_right:
                startActivityForResult(new Intent(this, LoginCodeActivity.class),1);
                break;
            case R.id.back_img:
                finish();
                break;
        }
    }

    private void submitData() {
        if (phoneEdit.getText().length() != 11){
            showTipDialog("请输入手机号");
            return;
        }
        if (passwordEdit.getText().length() == 0){
            showTipDialog("请输入密码");
            return;
        }
        // The captcha is checked only on the device, with an exact, case-sensitive string match,
        // and it is never sent in the login request.
        if (!codeEdit.getText().toString().equals(codeUtils.getCode())) {
            showTipDialog("请输入正确的验证码");
            return;
        }

        loadDialog.show();
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("username", phoneEdit.getText().toString());
        map.put("password", passwordEdit.getText().toString());
        MyApplication.httpServer.login(new RequestBean(map)).enqueue(new LCallBack<JSONObject>(JSONObject.class) {
            @Override
            protected void onSuccess(JSONObject jsonObject) {
                Log.e("login", jsonObject.toString());
                loadDialog.dismiss();
                // optString gives an empty string when the response has no token field, so some
                // token value is always stored before the login flag is set.
                MyApplication.pref.setToken(jsonObject.optString("token"));
                MyApplication.pref.setLogin(true);
                finish();
            }

            @Override
            protected void onError(String error) {
                Log.e("login", error);
                loadDialog.dismiss();
                showTipDialog(error);
                // Drawing a fresh captcha after each failed login means every retry needs the new
                // image's code.
                codeImageView.setImageBitmap(codeUtils.createBitmap());
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Closes login as well when a child started under request code 1 returns result code 2;
        // any other result leaves it open.
        if (requestCode == 1 && resultCode == 2){
            finish();
        }
    }
}
