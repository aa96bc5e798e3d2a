/*
 * Takes an activation code typed by the user, submits it to the server's active call and reports
 * the result in a tip dialog. The submit button runs submit, which refuses empty input before
 * showing the loading dialog. Both callbacks dismiss that dialog before showing their message.
 */
package com.vellador.jwzk.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.ArrayMap;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.vellador.jwzk.R;
import com.vellador.jwzk.base.LCallBack;
import com.vellador.jwzk.base.MyApplication;
import com.vellador.jwzk.bean.RequestBean;

import org.json.JSONObject;

public class JhActivity extends BaseActivity {
    private EditText editText;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_jh);

        editText = (EditText) findViewById(R.id.jh_edit);

        findViewById(R.id.submit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void submit(){
        // Only a truly empty field is rejected; text made only of spaces is sent as typed.
        if (editText.getText().toString().isEmpty()) {
            showTipDialog("请输入激活码");
            return;
        }
        loadDialog.show();
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("code", editText.getText().toString());
        // The RequestBean itself is passed here, not its getMap() result as in DeviceActivity.
        MyApplication.httpServer.active(new RequestBean(map))
                .enqueue(new LCallBack<JSONObject>(JSONObject.class) {
                    @Override
                    protected void onSuccess(JSONObject data) {
                        Log.e("active", data.toString());
                        loadDialog.dismiss();
                        // The field is not cleared on success, so pressing submit again sends the
                        // same code again.
                        showTipDialog("激活成功");
                    }

                    @Override
                    protected void onError(String msg) {
                        Log.e("active", msg);
                        loadDialog.dismiss();
                        showTipDialog(msg);
                    }
                });
    }
}
