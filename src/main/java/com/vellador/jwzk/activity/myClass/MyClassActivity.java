/*
 * Shows the user's classes in a vertical list and opens MyClassCourseActivity for the class that
 * was tapped. onCreate connects MyClassAdapter to dataList, shows loadDialog and calls getList. On
 * success, getList keeps the whole response in data, copies each entry of its "list" array into
 * dataList and refreshes the adapter. The click handler reads the class ID from the stored
 * response at the tapped position, so it relies on getList having succeeded before any row can be
 * tapped.
 */
package com.vellador.jwzk.activity.myClass;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.ArrayMap;
import android.util.Log;
import android.view.View;

import com.vellador.jwzk.R;
import com.vellador.jwzk.Util.SyLinearLayoutManager;
import com.vellador.jwzk.activity.BaseActivity;
import com.vellador.jwzk.adapter.MyClassAdapter;
import com.vellador.jwzk.base.LCallBack;
import com.vellador.jwzk.base.MyApplication;
import com.vellador.jwzk.bean.RequestBean;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyClassActivity extends BaseActivity {
    /**
     * The adapter shares this list and renders it. getList changes this same instance in place
     * rather than replacing it, so the adapter keeps seeing the current rows.
     */
    List<JSONObject> dataList;
    MyClassAdapter adapter;
    /**
     * Holds the last successful response and stays null until getList succeeds.
     */
    JSONObject data;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_class);
        RecyclerView recycler =findViewById(R.id.recycler);
        dataList = new ArrayList<>();
        SyLinearLayoutManager layoutManager = new SyLinearLayoutManager(this);
        layoutManager.setOrientation(SyLinearLayoutManager.VERTICAL);
        recycler.setLayoutManager(layoutManager);
        adapter=new MyClassAdapter(this,R.layout.item_my_class,dataList);
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                Intent intent = new Intent(MyClassActivity.this,MyClassCourseActivity.class);
                // Takes the ID under modelUserCurriculum from the entry at the tapped position of
                // data's list array. MyClassCourseActivity reads it back from the classId extra.
                intent.putExtra("classId",data.optJSONArray("list").optJSONObject(position).optJSONObject("modelUserCurriculum").optString("ID"));
                startActivity(intent);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        recycler.setAdapter(adapter);
        // Both getList callbacks dismiss this dialog, on success and on error.
        loadDialog.show();
        getList();
        findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    private void getList() {
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("page", "1");
        // Asks for up to 1500 entries in a single page, so this screen does no further paging.
        map.put("limit","1500");
        MyApplication.httpServer.myClassList(new RequestBean(map)).enqueue(new LCallBack<JSONObject>(JSONObject.class) {
            @Override
            protected void onSuccess(JSONObject datas) {
                Log.e("myClassList", datas.toString());

                data = datas;
                // Clearing before filling stops a repeated call from duplicating rows.
                dataList.clear();
                // Each position in dataList matches the same index in the list array, which the
                // click handler depends on.
                for(int i=0;i<data.optJSONArray("list").length();i++){
                    dataList.add(data.optJSONArray("list").optJSONObject(i));
                }
                adapter.notifyDataSetChanged();
                loadDialog.dismiss();
            }

            @Override
            protected void onError(String errorMessage) {
                Log.e("myClassList", errorMessage);
                loadDialog.dismiss();
                // The server's message is shown only after the loading dialog has closed.
                showTipDialog(errorMessage);
            }
        });
    }
}
