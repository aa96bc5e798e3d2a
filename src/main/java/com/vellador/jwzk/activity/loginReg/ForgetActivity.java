/*
 * Second step of password recovery. It receives the verified phone number from ForgetCodeActivity,
 * collects a new password twice, and submits both with the phone to the find-password endpoint. On
 * success it returns result code 2 and finishes, which ForgetCodeActivity uses to close itself as
 * well.
 */
package com.vellador.jwzk.activity.loginReg;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.ArrayMap;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.vellador.jwzk.R;
import com.vellador.jwzk.activity.BaseActivity;
import com.vellador.jwzk.base.LCallBack;
import com.vellador.jwzk.base.MyApplication;
import com.vellador.jwzk.bean.RequestBean;

import org.json.JSONObject;

/**
 * 忘记密码——重置密码
 */
public class ForgetActivity extends BaseActivity implements View.OnClickListener{
    private String phone;
    private EditText psdEdit;
    private EditText psd2Edit;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password2);
        // ForgetCodeActivity sets this only after the SMS code was verified, and it is sent
        // unchanged as mobile.
        phone = getIntent().getStringExtra("phone");
        psdEdit = findViewById(R.id.password_edit);
        psd2Edit = findViewById(R.id.password2_edit);
        findViewById(R.id.submit_btn).setOnClickListener(this);
        findViewById(R.id.back_img).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit_btn:
                submitData();
                break;
            case R.id.back_img:
                finish();
                break;
        }
    }

    private void submitData() {
        // Both fields must be non-empty; their values are sent as password and refpassword.
        if (psdEdit.getText().length() == 0) {
            showTipDialog("请输入新密码");
            return;
        }
        if (psd2Edit.getText().length() == 0) {
            showTipDialog("请确认新密码");
            return;
        }
        loadDialog.show();
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("password", psdEdit.getText().toString());
        map.put("refpassword", psd2Edit.getText().toString());
        map.put("mobile", phone);
        MyApplication.httpServer.findPwd(new RequestBean(map).getMap()).enqueue(new LCallBack<JSONObject>(JSONObject.class) {
            @Override
            protected void onSuccess(JSONObject jsonObject) {
                Log.e("findPwd", jsonObject.toString());
                loadDialog.dismiss();
                Intent intent = new Intent(ForgetActivity.this, ForgetCodeActivity.class);
                // ForgetCodeActivity.onActivityResult waits for result code 2, together with its
                // request code 1, before closing itself.
                setResult(2,intent);
                finish();
            }

            @Override
            protected void onError(String error) {
                Log.e("findPwd", error);
                loadDialog.dismiss();
                // On failure the screen stays open with the entered passwords so the user can
                // retry.
                showTipDialog(error);
            }
        });
    }
}
