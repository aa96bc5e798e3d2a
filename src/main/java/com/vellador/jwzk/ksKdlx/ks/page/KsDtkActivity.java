/*
 * Answer sheet for the current exam: a grid of all questions from KsConst, plus a submit control.
 * Tapping a cell returns its 1-based number as the result code to the exam page, which scrolls
 * there. Submission starts either from a confirm dialog or from the submit extra. It stops the
 * countdown and posts the history id with the answered subjects. On success it opens the result
 * page, whose result is passed on to this page's caller.
 */
package com.vellador.jwzk.ksKdlx.ks.page;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.ArrayMap;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.vellador.jwzk.R;
import com.vellador.jwzk.Util.AlertDialog;
import com.vellador.jwzk.activity.BaseActivity;
import com.vellador.jwzk.base.LCallBack;
import com.vellador.jwzk.base.MyApplication;
import com.vellador.jwzk.bean.RequestBean;
import com.vellador.jwzk.ksKdlx.bean.KdlxSubject;
import com.vellador.jwzk.ksKdlx.ks.KsConst;

import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

public class KsDtkActivity extends BaseActivity {

    private List<KdlxSubject> list;
    private KsDtkAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ks_dtk);

        findViewById(R.id.navigation_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        LinearLayout testLayout = findViewById(R.id.test_layout);
        LinearLayout ksLayout = findViewById(R.id.ks_layout);
        // Formal exams and practice show different top sections, and only one is visible.
        if (KsConst.getInstance().isFormalTest){
            testLayout.setVisibility(View.GONE);
            ksLayout.setVisibility(View.VISIBLE);
        }else {
            testLayout.setVisibility(View.VISIBLE);
            ksLayout.setVisibility(View.GONE);
        }

        findViewById(R.id.endtest).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endAction();
            }
        });

        GridView gridView = findViewById(R.id.grid_view);

        // Uses the shared list itself, so the grid reflects answers made on the exam page.
        list = KsConst.getInstance().list;
        adapter = new KsDtkAdapter(this,list);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.e("onItemClick",position+"");
                Intent intent = new Intent(KsDtkActivity.this,KsActivity.class);
                // position + 1 keeps the code positive, since 0 and -1 are the platform's
                // cancelled and OK codes; the exam page subtracts the 1 again.
                setResult(position + 1,intent);
                finish();
            }
        });

        // KsActivity.endTest sets this extra when time runs out, so submission starts without the
        // confirm dialog.
        if (getIntent().getBooleanExtra("submit",false)){
            over();
        }

    }

    private void endAction(){
        new AlertDialog(this).builder().setGone()
                .setTitle("提示")
                .setMsg("确定提交试卷？")
                .setNegativeButton("取消", Color.parseColor("#333333"), null)
                .setPositiveButton("确定", Color.parseColor("#00c000"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        over();
                    }
                }).show();
    }

    private void over(){
        // Stopped before sending so no tick arrives after the paper has gone.
        KsConst.getInstance().stopTime();
        loadDialog.show();
        ArrayMap<String,Object> map = new ArrayMap<>();
        map.put("history_id",KsConst.getInstance().hid);
        // Only answered subjects are sent; see getSubmitData.
        map.put("lsData",KsConst.getInstance().getSubmitData());
        MyApplication.httpServer.testSubmit(RequestBean.getRequestBean(map))
                .enqueue(new LCallBack<JSONObject>(JSONObject.class) {
                    @Override
                    protected void onSuccess(JSONObject data) {
                        Log.e("testOver",data.toString());
                        Intent intent = new Intent(KsDtkActivity.this,KsResultActivity.class);
                        intent.putExtra("result",data.toString());
                        startActivityForResult(intent,1);
                        loadDialog.dismiss();
                    }

                    @Override
                    protected void onError(String errorMsg) {
                        Log.e("testOver",errorMsg);
                        loadDialog.dismiss();
                        showTipDialog(errorMsg);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // When the returned intent's component class name is not "KsDtkActivity", the result code
        // and data are handed on to this page's caller and the sheet closes.
        if (!Objects.requireNonNull(data.getComponent()).getClassName().equals("KsDtkActivity")){
            setResult(resultCode,data);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through back(), like the toolbar arrow, so both exits behave the same.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void back(){
        finish();
    }
}
