/*
 * Loads the list of videos for a course from the server and shows one row per video, with a play
 * action and a cache button. Caching runs fetch on a new thread, writing to a temporary file that
 * is renamed into the path PolyvDownloadActivity uses. Back on the UI thread, the code clears the
 * in-progress mark, saves the title record and rebinds the rows. The downloading set and the
 * adapter are only changed on the UI thread.
 */
package com.vellador.jwzk.activity.myClass;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.ArrayMap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellador.jwzk.R;
import com.vellador.jwzk.Util.GlideApp;
import com.vellador.jwzk.Util.SyLinearLayoutManager;
import com.vellador.jwzk.activity.BaseActivity;
import com.vellador.jwzk.activity.PlayerActivity;
import com.vellador.jwzk.activity.PolyvDownloadActivity;
import com.vellador.jwzk.base.LCallBack;
import com.vellador.jwzk.base.MyAppConst;
import com.vellador.jwzk.base.MyApplication;
import com.vellador.jwzk.bean.RequestBean;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * The videos of the course given by the "courseId" extra, under its "title" and "imgUrl". A tap
 * plays a video; a row's cache button keeps it for offline playing (PolyvDownloadActivity).
 */
public class MyClassProductActivity extends BaseActivity {
    /**
     * Holds the JSON objects from the server's "list" array, each read for VID and TITLE.
     */
    List<JSONObject> dataList;
    CommonAdapter<JSONObject> adapter;
    /**
     * Sent to the server as the "id" field of the request.
     */
    String courseId;
    /** vids being downloaded, so a second tap does not start a second writer. */
    Set<String> downloading = new HashSet<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_class_product);
        courseId = getIntent().getStringExtra("courseId");
        ((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));
        ImageView imgView = findViewById(R.id.product_img);
        GlideApp.with(this).load(MyAppConst.getUrlString(getIntent().getStringExtra("imgUrl"))).placeholder(R.mipmap.currbg).into(imgView);

        RecyclerView recycler = findViewById(R.id.recycler);
        dataList = new ArrayList<>();
        SyLinearLayoutManager layoutManager = new SyLinearLayoutManager(this);
        layoutManager.setOrientation(SyLinearLayoutManager.VERTICAL);
        recycler.setLayoutManager(layoutManager);
        adapter = new CommonAdapter<JSONObject>(this, R.layout.item_product_video, dataList) {
            @Override
            protected void convert(ViewHolder holder, final JSONObject s, int position) {
                holder.setText(R.id.item_title, s.optString("TITLE"));
                // Checked on every bind, so the label switches to "已缓存" once notifyDataSetChanged
                // runs after a download completes.
                boolean cached = PolyvDownloadActivity.videoFile(mContext, s.optString("VID")).exists();
                holder.setText(R.id.cache_btn, cached ? "已缓存" : "缓存");
                holder.setOnClickListener(R.id.cache_btn, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // VID and TITLE are read again on each tap from the object bound to this
                        // row.
                        download(s.optString("VID"), s.optString("TITLE"));
                    }
                });
            }
        };
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                Intent intent = new Intent(MyClassProductActivity.this, PlayerActivity.class);
                intent.putExtra("vid", dataList.get(position).optString("VID"));
                intent.putExtra("title", dataList.get(position).optString("TITLE"));
                startActivity(intent);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        recycler.setAdapter(adapter);
        // The loading dialog is shown before the request and dismissed in both callbacks.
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
        map.put("id", courseId);
        // enqueue returns at once, and the list fills only when onSuccess runs.
        MyApplication.httpServer.courseVideo(new RequestBean(map)).enqueue(new LCallBack<JSONObject>(JSONObject.class) {
            @Override
            protected void onSuccess(JSONObject data) {
                Log.e("courseVideo", data.toString());
                dataList.clear();
                // Entries are appended in the order the server returned them, after the old rows
                // are cleared.
                for (int i = 0; i < data.optJSONArray("list").length(); i++) {
                    dataList.add(data.optJSONArray("list").optJSONObject(i));
                }
                adapter.notifyDataSetChanged();
                loadDialog.dismiss();
            }

            @Override
            protected void onError(String errorMessage) {
                Log.e("courseVideo", errorMessage);
                loadDialog.dismiss();
                showTipDialog(errorMessage);
            }
        });
    }

    /**
     * Fetches the video on a background thread into a temporary file, renamed to the kept file
     * only when complete; the record is saved and the result shown on the UI thread.
     */
    private void download(final String vid, final String title) {
        // Checking the kept file first means a finished video is never fetched again.
        final File file = PolyvDownloadActivity.videoFile(this, vid);
        if (file.exists()) {
            showTipDialog("已缓存");
            return;
        }
        // Set.add returns false when the vid is already present, which means a download is still
        // in progress.
        if (!downloading.add(vid)) {
            showTipDialog("正在缓存");
            return;
        }
        showTipDialog("开始缓存");
        final String url = MyAppConst.getVideoUrl(vid);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String error = null;
                try {
                    fetch(url, file);
                } catch (IOException e) {
                    Log.e("download", "" + e);
                    // Some IOExceptions have no message, so the exception's toString is used
                    // instead, which keeps errorMessage non-null on every failure.
                    error = e.getMessage() == null ? e.toString() : e.getMessage();
                }
                // Copied to a final local so the UI-thread runnable can capture it.
                final String errorMessage = error;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared before anything else, so a failed vid can be tried again with
                        // the next tap.
                        downloading.remove(vid);
                        if (errorMessage == null) {
                            // The record is saved only after fetch returned normally, which means
                            // the rename into the kept path has already succeeded.
                            PolyvDownloadActivity.saveRecord(MyClassProductActivity.this, vid, title);
                            adapter.notifyDataSetChanged();
                        }
                        // Even when the activity is finishing, the record is still saved; only the
                        // result dialog is skipped.
                        if (isFinishing()) return;
                        showTipDialog(errorMessage == null ? "缓存完成" : "缓存失败：" + errorMessage);
                    }
                });
            }
        }).start();
    }

    private static void fetch(String url, File file) throws IOException {
        File dir = file.getParentFile();
        // Creates the polyvdownload directory the first time a video is cached.
        dir.mkdirs();
        // Written next to the target, so "abc.mp4" downloads to "abc.mp4.tmp".
        File tmp = new File(dir, file.getName() + ".tmp");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Gives up after 15 s without a connection, or after 30 s waiting on any single read.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        InputStream in = null;
        OutputStream out = null;
        try {
            int code = connection.getResponseCode();
            // Any status other than 200 aborts before a byte is written, for example with the
            // message "HTTP 404".
            if (code != HttpURLConnection.HTTP_OK) throw new IOException("HTTP " + code);
            in = connection.getInputStream();
            out = new FileOutputStream(tmp);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Closed before the rename so every byte is written. Setting it to null keeps the
            // finally block from closing it twice.
            out.close();
            out = null;
            // The kept file appears only through this rename, so a reader never sees a partly
            // written .mp4.
            if (!tmp.renameTo(file)) throw new IOException("无法保存文件");
        } finally {
            if (in != null) in.close();
            if (out != null) out.close();
            // After a successful rename the temporary file no longer exists; after any failure
            // this removes the partial copy.
            if (tmp.exists()) tmp.delete();
            connection.disconnect();
        }
    }
}
