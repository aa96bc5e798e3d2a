/*
 * Signs the user in with WeChat through ShareSDK. The agreement toggle must be on; xy_1 and xy_2
 * open XyBrowserActivity with index 0 or 1. getWechatInfo clears any stored authorization,
 * attaches a listener and calls showUser(null). When that completes with action 8, the profile map
 * and platform token are handed to checkLogin on handler. checkLogin sends the profile to
 * wechatLogin. The account is then either marked logged in, or the user is sent to
 * BindPhoneActivity with request code 1, whose result code 1 closes this screen.
 */
package com.vellador.jwzk.activity.loginReg;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.ArrayMap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.vellador.jwzk.R;
import com.vellador.jwzk.activity.BaseActivity;
import com.vellador.jwzk.activity.XyBrowserActivity;
import com.vellador.jwzk.base.LCallBack;
import com.vellador.jwzk.base.MyApplication;
import com.vellador.jwzk.bean.RequestBean;

import java.util.HashMap;

import org.json.JSONObject;

public class WechatLoginActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Starts true, so login is allowed until the user taps select_img; each tap flips it and swaps
     * the icon.
     */
    private boolean agree = true;
    private ImageView agreeImgView;
    /**
     * Created with the activity, and used to run checkLogin outside the ShareSDK callback.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_wechat);

        findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        agreeImgView = (ImageView) findViewById(R.id.select_img);
        agreeImgView.setOnClickListener(this);
        findViewById(R.id.xy_1).setOnClickListener(this);
        findViewById(R.id.xy_2).setOnClickListener(this);

        findViewById(R.id.submit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getWechatInfo();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.select_img) {
            agree = !agree;
            if (agree) {
                agreeImgView.setImageResource(R.mipmap.selected_l);
            } else {
                agreeImgView.setImageResource(R.mipmap.unselect_l);
            }
        } else {
            Intent intent = new Intent(WechatLoginActivity.this, XyBrowserActivity.class);
            if (v.getId() == R.id.xy_1) {
                intent.putExtra("index", 0);
            } else {
                intent.putExtra("index", 1);
            }
            startActivity(intent);
        }
    }

    private void getWechatInfo() {
        if (!agree) {
            showTipDialog("请阅读并同意协议");
            return;
        }

        Platform weixin = ShareSDK.getPlatform(Wechat.NAME);
        // The platform is bound to this activity before showUser starts the authorization flow.
        ShareSDK.setActivity(WechatLoginActivity.this);


        if (weixin.isAuthValid()) {// 已有有效授权时先移除，强制重新授权
            weixin.removeAccount(true);
        }

        PlatformActionListener paListener = new PlatformActionListener() {
            public void onComplete(Platform plat, int action, final HashMap<String, Object> result) {
                plat.getDb().exportData();

                // 8: 获取用户信息
                if (action == 8) {
                    final PlatformDb platDB = plat.getDb();//获取数平台数据DB
                    // platDB and result are final so the posted Runnable can read them; checkLogin
                    // shows a dialog and starts the request from handler's thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            checkLogin(result, platDB.getToken());
                        }
                    });
                }
            }

            @Override
            public void onError(Platform plat, int action, Throwable t) {
                // Errors are only printed and cancel does nothing, so the user sees no message in
                // either case.
                t.printStackTrace();
            }

            @Override
            public void onCancel(Platform platform, int action) {

            }
        };
        // The listener is set before showUser(null) so that call's completion reaches it.
        weixin.setPlatformActionListener(paListener); // 设置授权回调

        weixin.showUser(null);
    }

    private void checkLogin(final HashMap<String, Object> result, String token) {
        loadDialog.show();
        final ArrayMap<String, String> data = new ArrayMap<>();
        data.put("access_token", token);
        // String.valueOf turns a missing key into the text "null", so absent profile fields are
        // sent as that string, not left out.
        data.put("openid", String.valueOf(result.get("openid")));
        data.put("nickname", String.valueOf(result.get("nickname")));
        data.put("sex", String.valueOf(result.get("sex")));
        data.put("province", String.valueOf(result.get("province")));
        data.put("city", String.valueOf(result.get("city")));
        data.put("country", String.valueOf(result.get("country")));
        data.put("headimgurl", String.valueOf(result.get("headimgurl")));
        data.put("unionid", String.valueOf(result.get("unionid")));
        data.put("appid", "YOUR_WECHAT_APP_ID");

        MyApplication.httpServer.wechatLogin(new RequestBean(data)).enqueue(new LCallBack<JSONObject>(JSONObject.class) {
            @Override
            protected void onSuccess(JSONObject t) {
                Log.e("login", t.toString());
                loadDialog.dismiss();

                // A missing or 0 isBind finishes login directly. Otherwise the server's bindkey is
                // added and the whole map is passed as one HashMap extra, not as separate extras.
                if (t.optInt("isBind") == 0) {
                    // Unlike the SMS screens, no token is stored on this path; only the login flag
                    // is set.
                    MyApplication.pref.setLogin(true);
                    finish();
                } else {
                    data.put("bindkey", t.optString("bindkey"));
                    Intent intent = new Intent(WechatLoginActivity.this, BindPhoneActivity.class);
                    // ArrayMap is copied into a HashMap, which is Serializable and can therefore
                    // be put in the Intent as one extra.
                    intent.putExtra("map", new HashMap<>(data));
                    startActivityForResult(intent, 1);
                }
            }

            @Override
            protected void onError(String e) {
                Log.e("login", e);
                loadDialog.dismiss();
                showTipDialog(e);
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 1 from BindPhoneActivity closes this screen; any other result leaves it
        // open so the user can try again.
        if (requestCode == 1 && resultCode == 1) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
