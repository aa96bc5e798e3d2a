/*
 * Shows a list of error-question groups fetched from the server and opens a practice screen when
 * one group's button is tapped. onCreate builds the list and adapter over one shared list, and
 * getData then fills that list from the server reply. The adapter calls back into gotoTest with
 * the row's ids. gotoTest loads that group's questions and puts them in the KdlxConst singleton
 * before starting KdlxActivity, so they are handed over outside the Intent.
 */
package com.vellador.jwzk.ksKdlx;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.ArrayMap;
import android.util.Log;
import android.view.View;

import com.vellador.jwzk.R;
import com.vellador.jwzk.Util.SyLinearLayoutManager;
import com.vellador.jwzk.activity.BaseActivity;
import com.vellador.jwzk.base.LCallBack;
import com.vellador.jwzk.base.MyApplication;
import com.vellador.jwzk.bean.RequestBean;
import com.vellador.jwzk.ksKdlx.bean.ErrorSujectBean;
import com.vellador.jwzk.ksKdlx.bean.KdlxSubject;
import com.vellador.jwzk.ksKdlx.kdlx.KdlxActivity;
import com.vellador.jwzk.ksKdlx.kdlx.KdlxConst;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ErrorListActivity extends BaseActivity implements View.OnClickListener {

    private ErrorListAdapter adapter;
    /**
     * Backing list shared with the adapter by reference. It is refilled in place (clear then
     * addAll) so the adapter sees the new rows after notifyDataSetChanged, so it must not be
     * reassigned.
     */
    private List<ErrorSujectBean> list;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error_list);
        findViewById(R.id.navigation_back).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler);
        list = new ArrayList<>();
        SyLinearLayoutManager layoutManager = new SyLinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ErrorListAdapter(this, R.layout.item_error_list, list);
        recyclerView.setAdapter(adapter);
        // The list loads once, when the screen is created. Unlike the paged list screens, it does
        // not reload in onResume.
        getData(0);

    }


    private void getData(final int type) {
        // The loading dialog is dismissed in both callbacks, so each way out of the request closes
        // it.
        loadDialog.show();
        MyApplication.httpServer.errorsubject(new RequestBean()).enqueue(new LCallBack<JSONObject>(JSONObject.class) {
            @Override
            protected void onSuccess(JSONObject data) {
                Log.e("errorsubject", data.toString());
                // Clearing before adding makes each reply replace what is shown instead of
                // appending to it.
                list.clear();
                list.addAll(ErrorSujectBean.jsonToList(data));
                adapter.notifyDataSetChanged();
                loadDialog.dismiss();
            }

            @Override
            protected void onError(String error) {
                Log.e("errorsubject", error);
                loadDialog.dismiss();
                showTipDialog(error);
            }
        });
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Called by ErrorListAdapter with the tapped row's ids, which are sent to the server as
     * course_id.
     */
    public void gotoTest(String ids) {
        loadDialog.show();
        Map<String, String> params = new ArrayMap();
        params.put("course_id", ids);
        MyApplication.httpServer.getErrorSubject(new RequestBean(params)).enqueue(new LCallBack<JSONObject>(JSONObject.class) {
            @Override
            protected void onSuccess(JSONObject data) {
                Log.e("getErrorSubject", data.toString());
                // An empty list array stops here with a tip, so an empty practice screen is never
                // opened.
                if (data.optJSONArray("list").length() == 0) {
                    loadDialog.dismiss();
                    showTipDialog("暂无试题");
                    return;
                }
                // The parsed questions are stored in the singleton before startActivity, so they
                // are already in place when the next screen starts.
                KdlxConst.getInstance().list = KdlxSubject.jsonListToBeanList(data);
                loadDialog.dismiss();
                Intent intent = new Intent(ErrorListActivity.this, KdlxActivity.class);
                // The title extra labels the practice screen as the error record.
                intent.putExtra("title", "错题记录");
                startActivity(intent);
            }

            @Override
            protected void onError(String error) {
                Log.e("getErrorSubject", error);
                loadDialog.dismiss();
                showTipDialog(error);
            }
        });
    }
}
