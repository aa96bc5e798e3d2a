/*
 * Lists the devices bound to the user's account and lets the user unbind any of them except the
 * one running the app. onCreate connects a vertical list to dataList through DeviceAdapter, shows
 * the loading dialog and calls getList. Tapping a row asks for confirmation and then calls
 * bindout. bindout sends the row's BINDID to the unbind call and, on success, calls getList again,
 * so the loading dialog it shows stays up until the refreshed list arrives or a request fails.
 * dataList is the one list that both the adapter and the click handler read, so it is cleared and
 * refilled in place rather than replaced.
 */
package com.vellador.jwzk.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.ArrayMap;
import android.util.Log;
import android.view.View;

import com.vellador.jwzk.R;
import com.vellador.jwzk.Util.AlertDialog;
import com.vellador.jwzk.Util.DeviceUtils;
import com.vellador.jwzk.Util.SyLinearLayoutManager;
import com.vellador.jwzk.adapter.DeviceAdapter;
import com.vellador.jwzk.base.LCallBack;
import com.vellador.jwzk.base.MyApplication;
import com.vellador.jwzk.bean.RequestBean;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DeviceActivity extends BaseActivity {
    JSONObject data;
    DeviceAdapter adapter;
    /**
     * Shared with the adapter by reference, so changes made by getList show up after
     * notifyDataSetChanged.
     */
    List<JSONObject> dataList;
    /**
     * Read once when the activity object is built, then compared with each row's BINDID to find
     * the row that belongs to this device.
     */
    private String deviceId = DeviceUtils.getUniqueId();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_device);
        RecyclerView listView = (RecyclerView) findViewById(R.id.recycler);

        dataList = new ArrayList<>();
        SyLinearLayoutManager manager = new SyLinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        listView.setLayoutManager(manager);
        adapter = new DeviceAdapter(this, R.layout.item_device, dataList);
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, final int position) {
                // The current device cannot be unbound
                if (dataList.get(position).optString("BINDID").equals(deviceId))
                    return;
                // TITLE is shown inside the confirmation message; optString still gives a string
                // if the key is missing, so the dialog opens either way.
                String name = dataList.get(position).optString("TITLE");
                new AlertDialog(DeviceActivity.this).builder().setGone().setTitle("提示")
                        .setMsg("是否解除绑定设备："+name+"？")
                        .setNegativeButton("取消", Color.parseColor("#333333"), null)
                        .setPositiveButton("解除", Color.parseColor("#00c000"), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // position was fixed when the row was tapped, and bindout reads
                                // dataList at that index when the button is pressed.
                                bindout(position);
                            }
                        }).show();
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, final int position) {
                // Returning false leaves long presses unhandled.
                return false;
            }
        });
        listView.setAdapter(adapter);


        loadDialog.show();
        getList();

        findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The request is built from an empty parameter map.
     */
    private void getList(){
        ArrayMap<String, String> map = new ArrayMap<>();
        MyApplication.httpServer.getUserBindAppList
                (new RequestBean(map).getMap())
                .enqueue(new LCallBack<JSONObject>(JSONObject.class) {
                    @Override
                    protected void onSuccess(JSONObject data) {
                        Log.e("getUserBindAppList", data.toString());

                        dataList.clear();
                        // Entries are taken until the first one with STATUS 1
                        for (int i=0;i<data.optJSONArray("list").length();i++){
                            if (data.optJSONArray("list").optJSONObject(i).optInt("STATUS")==1)break;
                            else dataList.add(data.optJSONArray("list").optJSONObject(i));
                        }
                        // Called after the whole loop, so the list redraws once.
                        adapter.notifyDataSetChanged();

                        loadDialog.dismiss();

                    }

                    @Override
                    protected void onError(String msg) {
                        Log.e("myClassList", msg);
                        // On failure the list keeps its previous rows, and the message is shown in
                        // a tip dialog.
                        loadDialog.dismiss();
                        showTipDialog(msg);
                    }
                });
    }

    private void bindout(final int position){
        loadDialog.show();
        ArrayMap<String, String> map = new ArrayMap<>();
        // The server is told which binding to remove through the row's BINDID, sent under the key
        // deid.
        map.put("deid", dataList.get(position).optString("BINDID"));
        MyApplication.httpServer.userUnBindApp
                (new RequestBean(map).getMap())
                .enqueue(new LCallBack<JSONObject>(JSONObject.class) {
                    @Override
                    protected void onSuccess(JSONObject data) {
                        Log.e("userUnBindApp", data.toString());
                        // No dismiss here: getList dismisses the dialog when it finishes, so one
                        // loading dialog covers both the unbind and the reload.
                        getList();
                    }

                    @Override
                    protected void onError(String msg) {
                        Log.e("myClassList", msg);
                        loadDialog.dismiss();
                        showTipDialog(msg);
                    }
                });
    }
}
