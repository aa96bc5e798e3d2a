/*
 * Sends the app-init request and, on success, stores the image base URL and polyv settings in
 * MyAppConst, posts an InitSuccess event, checks whether the installed version is below the
 * server's minimum, and then notifies the SplashActivity. On failure, only the error message is
 * passed back to the activity. checkUpdate runs before httpOK, so the update flags are already set
 * when the activity hears of success.
 */
package com.vellador.jwzk.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.ArrayMap;
import android.util.Log;

import com.vellador.jwzk.base.BaseEvent;
import com.vellador.jwzk.base.LCallBack;
import com.vellador.jwzk.base.MyAppConst;
import com.vellador.jwzk.base.MyApplication;
import com.vellador.jwzk.bean.RequestBean;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class SplashModel {
    private SplashActivity context;

    SplashModel(SplashActivity context) {
        this.context = context;
    }


    /**
     * 初始化app
     */
    public void appInit() {
        ArrayMap map = new ArrayMap();
        map.put("source", "中文");
        MyApplication.httpServer.appInit(new RequestBean(map))
                .enqueue(new LCallBack<JSONObject>(JSONObject.class) {
                    @Override
                    protected void onSuccess(JSONObject object) {
                        Log.e("SplashActivity", object.toString());
                        // If the response has no img_url key, the image base URL falls back to
                        // BASE_URL.
                        MyAppConst.IMAGE_BASE_URL = object.optString("img_url", MyAppConst.BASE_URL);
                        MyAppConst.polyv = object.optJSONObject("polyv");
                        EventBus.getDefault().post(new BaseEvent.InitSuccess());
                        checkUpdate(object);
                        context.httpOK();
                    }

                    @Override
                    protected void onError(String message) {
                        context.httpError(message);
                    }
                });

    }

    private void checkUpdate(JSONObject object) {
        try {

            PackageInfo info = context.getPackageManager().getPackageInfo("com.vellador.jwzk", 0);

            String version = info.versionName;

            // Each dot-separated part must be an integer, or parseInt throws and no update is
            // flagged.
            String[] appParts = version.split("\\.");//应用

            String[] serverParts = object.optString("low_version").split("\\.");// 服务器

            // Parts are compared pairwise over the shorter length, stopping at the first
            // difference. For example, app "1.2.3" against server "1.3" gives 2 - 3 = -1 at index
            // 1.
            int miniLength = Math.min(appParts.length, serverParts.length);

            int result = 0;
            int index = 0;
            for (; index < miniLength; index++) {
                result = Integer.parseInt(appParts[index]) - Integer.parseInt(serverParts[index]);
                if (result != 0) {
                    break;
                }
            }

            // With an equal common prefix, only nonzero extra parts count. App "1.2.0" against
            // "1.2" stays equal, and app "1.2" against "1.2.1" becomes -1.
            if (result == 0) {
                int r = 0;
                for (int i = index; i < appParts.length; i++) {
                    if (Integer.parseInt(appParts[i]) > 0) {
                        r = 1;
                    }
                }

                for (; index < serverParts.length; index++) {
                    if (Integer.parseInt(serverParts[index]) > 0) {
                        r = -1;
                    }
                }
                result = r;
            } else {
                // A difference of any size is normalised to 1 or -1.
                result = (result > 0) ? 1 : -1;
            }


            // An update is flagged only when the installed version is strictly lower than
            // low_version, and the download path is appended to BASE_URL.
            if (result < 0) {


                MyAppConst.updateVersion = object.optString("low_version");
                MyAppConst.updateUrl = MyAppConst.BASE_URL + object.optString("download");
                MyAppConst.isUpdate = true;
            }else {
                MyAppConst.isUpdate = false;
            }

        } catch (PackageManager.NameNotFoundException | NumberFormatException e) {
            e.printStackTrace();

        }
    }


}
