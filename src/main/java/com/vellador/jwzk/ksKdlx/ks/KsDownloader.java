/*
 * Requests one question of a test history from the server. A set of question numbers whose
 * requests are in flight stops the same number being requested twice at once. A number enters the
 * set before the call and leaves it when the call succeeds or fails; the response is only logged.
 * clearDownload forgets all in-flight numbers, after which any number may be requested again.
 */
package com.vellador.jwzk.ksKdlx.ks;

import android.util.ArrayMap;
import android.util.Log;

import com.vellador.jwzk.base.LCallBack;
import com.vellador.jwzk.base.MyApplication;
import com.vellador.jwzk.bean.RequestBean;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public class KsDownloader {
    private static final KsDownloader instance = new KsDownloader();
    private Set<Integer> downloadingSet = new HashSet<>();

    public static KsDownloader getInstance(){
        return instance;
    }

    private KsDownloader(){

    }

    public void clearDownload(){
        downloadingSet.clear();
    }

    public boolean isDownloading(int num){
        return downloadingSet.contains(num);
    }

    public void downloadSub(final int num,String hid){
        // A second call for the same num while its request is pending returns without sending
        // anything.
        if (isDownloading(num)){
            return;
        }

        downloadingSet.add(num);

        ArrayMap<String,String> map = new ArrayMap<>();
        map.put("hid",hid);
        map.put("num",String.valueOf(num));
        MyApplication.httpServer.getTestHistorySub(new RequestBean(map).getMap())
                .enqueue(new LCallBack<JSONObject>(JSONObject.class) {
                    @Override
                    protected void onSuccess(JSONObject data) {
                        Log.e("getTestHistorySub",data.toString());
                        // Removal on both outcomes lets a failed number be requested again later.
                        if (downloadingSet.contains(num)){
                            downloadingSet.remove(num);
                        }
                    }

                    @Override
                    protected void onError(String errorMsg) {
                        Log.e("getTestHistorySub",errorMsg);
                        if (downloadingSet.contains(num)){
                            downloadingSet.remove(num);
                        }
                    }
                });

    }
}
