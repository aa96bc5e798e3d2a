/*
 * Lets a logged-in user change their password. submitData checks that the old, new and repeated
 * passwords are filled in and that the two new entries match, then posts all three to the
 * update-password endpoint. Success shows a confirmation and closes the screen after a short
 * delay. Failure shows the error and leaves the form open for another try.
 */
package com.vellador.jwzk.activity.loginReg;

import android.os.Bundle;
import android.os.Handler;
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

public class ChangePwdActivity extends BaseActivity implements View.OnClickListener {
    private EditText oldPasswordEdit;
    private EditText passwordEdit;
    private EditText password2Edit;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pwd);
        oldPasswordEdit = findViewById(R.id.old_password_edit);
        passwordEdit = findViewById(R.id.password_edit);
        password2Edit = findViewById(R.id.password2_edit);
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
        // Checks run in order and stop at the first failure, so only one message shows at a time.
        // Empty fields are caught before the match comparison runs.
        if (oldPasswordEdit.getText().length() == 0) {
            showTipDialog("请输入原密码");
            return;
        }
        if (passwordEdit.getText().length() == 0) {
            showTipDialog("请输入新密码");
            return;
        }
        if (password2Edit.getText().length() == 0) {
            showTipDialog("请重复输入新密码");
            return;
        }
        if (!passwordEdit.getText().toString().equals(password2Edit.getText().toString())) {
            showTipDialog("两次输入新密码不一致");
            return;
        }
        loadDialog.show();
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("oldpwd", oldPasswordEdit.getText().toString());
        map.put("newpwd", passwordEdit.getText().toString());
        // The repeated entry is sent too, even though it already equals newpwd at this point.
        map.put("qarpwd", password2Edit.getText().toString());
        MyApplication.httpServer.updatepassword(new RequestBean(map).getMap()).enqueue(new LCallBack<JSONObject>(JSONObject.class) {
            @Override
            protected void onSuccess(JSONObject jsonObject) {
                Log.e("register", jsonObject.toString());
                loadDialog.dismiss();
                showTipDialog("修改密码成功");
                // Finishing 1500 ms later gives the success dialog time to be seen before the
                // screen closes.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 1500);
            }

            @Override
            protected void onError(String error) {
                Log.e("register", error);
                loadDialog.dismiss();
                // The inputs are kept so the user can correct them and resubmit.
                showTipDialog(error);
            }
        });
    }
}
