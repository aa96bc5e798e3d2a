/*
 * Lists the offline video records, reading them again from preferences on every onResume and after
 * each delete. The list holds vids, and each row looks up its title from the same preferences when
 * it is bound. The static helpers are the single place that builds the file path and the
 * preferences name, so other screens stay consistent with this list.
 */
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
import java.util.TreeMap;

/**
 * Offline cache: lists the kept videos; a tap plays the file, the delete button removes file and
 * title. The static helpers keep the files (filesDir/polyvdownload/<vid>.mp4) and their titles
 * (SharedPreferences "polyv_download", one entry vid -> title) for MyClassProductActivity and
 * PlayerActivity too.
 */
public class PolyvDownloadActivity extends BaseActivity {
    /**
     * Backs the adapter directly, so refresh changes it in place and then notifies the adapter.
     */
    List<String> dataList;
    CommonAdapter<String> adapter;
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
        adapter = new CommonAdapter<String>(this, R.layout.item_polyv_download, dataList) {
            @Override
            protected void convert(ViewHolder holder, final String vid, int position) {
                // The title is read from preferences on every bind, and a vid with no entry shows
                // an empty title.
                holder.setText(R.id.item_title, title(mContext, vid));
                holder.setOnClickListener(R.id.delete_btn, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes the file and the record, then rebuilds the whole list from
                        // preferences.
                        delete(PolyvDownloadActivity.this, vid);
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
                // position indexes dataList, the same list the adapter binds.
                intent.putExtra("vid", dataList.get(position));
                intent.putExtra("title", title(PolyvDownloadActivity.this, dataList.get(position)));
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
        // Reloads on every resume, so records saved or removed on other screens show up here on
        // return.
        refresh();
    }

    private void refresh() {
        dataList.clear();
        // getAll has no order of its own: the rows go in vid order.
        dataList.addAll(new TreeMap<>(prefs(this).getAll()).keySet());
        adapter.notifyDataSetChanged();
        // The empty label is visible exactly when there are no records.
        emptyText.setVisibility(dataList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public static File videoFile(Context context, String vid) {
        // The vid is used verbatim as the file name, so vid "abc" maps to
        // filesDir/polyvdownload/abc.mp4.
        return new File(new File(context.getFilesDir(), "polyvdownload"), vid + ".mp4");
    }

    private static String title(Context context, String vid) {
        return prefs(context).getString(vid, "");
    }

    public static void saveRecord(Context context, String vid, String title) {
        // apply writes to disk in the background, but the new value is visible to getString at
        // once.
        prefs(context).edit().putString(vid, title).apply();
    }

    public static void delete(Context context, String vid) {
        // The record is removed whatever the file deletion returns.
        videoFile(context, vid).delete();
        prefs(context).edit().remove(vid).apply();
    }

    private static SharedPreferences prefs(Context context) {
        // All helpers open this one preferences file, with vid keys and title values.
        return context.getSharedPreferences("polyv_download", Context.MODE_PRIVATE);
    }
}
