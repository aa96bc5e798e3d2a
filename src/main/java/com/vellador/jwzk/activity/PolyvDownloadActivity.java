package com.vellador.jwzk.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.vellador.jwzk.R;
import com.vellador.jwzk.Util.SyLinearLayoutManager;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Offline cache: lists the kept videos; a tap plays the file, the delete button removes file and
 * record. The static helpers keep the files (filesDir/polyvdownload/<vid>.mp4) and the records
 * (SharedPreferences "polyv_download", a JSON array of {vid, title}) for MyClassProductActivity
 * and PlayerActivity too.
 */
public class PolyvDownloadActivity extends BaseActivity {
    private static final String PREF_NAME = "polyv_download";
    private static final String KEY_LIST = "list";

    List<JSONObject> dataList;
    CommonAdapter<JSONObject> adapter;
    View emptyText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_polyv_download);
        emptyText = findViewById(R.id.empty_text);
        RecyclerView recycler = findViewById(R.id.recycler);
        dataList = new ArrayList<>();
        SyLinearLayoutManager layoutManager = new SyLinearLayoutManager(this);
        layoutManager.setOrientation(SyLinearLayoutManager.VERTICAL);
        recycler.setLayoutManager(layoutManager);
        adapter = new CommonAdapter<JSONObject>(this, R.layout.item_polyv_download, dataList) {
            @Override
            protected void convert(ViewHolder holder, final JSONObject s, int position) {
                holder.setText(R.id.item_title, s.optString("title"));
                holder.setOnClickListener(R.id.delete_btn, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        delete(PolyvDownloadActivity.this, s.optString("vid"));
                        refresh();
                    }
                });
            }
        };
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // PlayerActivity plays the kept file when it exists.
                Intent intent = new Intent(PolyvDownloadActivity.this, PlayerActivity.class);
                intent.putExtra("vid", dataList.get(position).optString("vid"));
                intent.putExtra("title", dataList.get(position).optString("title"));
                startActivity(intent);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        recycler.setAdapter(adapter);
        findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        refresh();
    }

    private void refresh() {
        dataList.clear();
        dataList.addAll(records(this));
        adapter.notifyDataSetChanged();
        emptyText.setVisibility(dataList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public static File videoFile(Context context, String vid) {
        return new File(new File(context.getFilesDir(), "polyvdownload"), vid + ".mp4");
    }

    /**
     * Records whose file is gone are left out.
     */
    public static List<JSONObject> records(Context context) {
        List<JSONObject> list = new ArrayList<>();
        JSONArray array = readArray(context);
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null && videoFile(context, item.optString("vid")).exists()) {
                list.add(item);
            }
        }
        return list;
    }

    /**
     * Adds the record, or renames it when the vid is already kept.
     */
    public static void saveRecord(Context context, String vid, String title) {
        JSONArray array = readArray(context);
        JSONArray out = new JSONArray();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null && !vid.equals(item.optString("vid"))) out.put(item);
        }
        try {
            JSONObject record = new JSONObject();
            record.put("vid", vid);
            record.put("title", title);
            out.put(record);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        writeArray(context, out);
    }

    public static void delete(Context context, String vid) {
        File file = videoFile(context, vid);
        if (file.exists()) file.delete();
        JSONArray array = readArray(context);
        JSONArray out = new JSONArray();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null && !vid.equals(item.optString("vid"))) out.put(item);
        }
        writeArray(context, out);
    }

    private static JSONArray readArray(Context context) {
        String text = prefs(context).getString(KEY_LIST, "[]");
        try {
            return new JSONArray(text);
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    private static void writeArray(Context context, JSONArray array) {
        prefs(context).edit().putString(KEY_LIST, array.toString()).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
