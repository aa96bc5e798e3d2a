/*
 * The "mine" screen loads the user's profile and account through userIndex, fills the name, phone,
 * avatar and balance views, and sends taps on its tabs and items to activities or to browser
 * pages. fillView binds the views and click listeners before getData runs, because the reply
 * callback writes straight into those views. getData runs once on view creation, then again on
 * resume or on becoming visible while logged in. Its reply is kept in mineData and balanceAmount,
 * which the settings and top-up taps read. Returning from settings with result 99 posts a logout
 * event.
 */
package com.vellador.jwzk.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellador.jwzk.R;
import com.vellador.jwzk.Util.GlideApp;
import com.vellador.jwzk.activity.AboutActivity;
import com.vellador.jwzk.activity.BlanceAddActivity;
import com.vellador.jwzk.activity.BrowserActivity;
import com.vellador.jwzk.activity.JhActivity;
import com.vellador.jwzk.activity.PolyvDownloadActivity;
import com.vellador.jwzk.activity.SettingActivity;
import com.vellador.jwzk.activity.UserInfoActivity;
import com.vellador.jwzk.activity.loginReg.WechatLoginActivity;
import com.vellador.jwzk.activity.myClass.MyClassActivity;
import com.vellador.jwzk.base.BaseEvent;
import com.vellador.jwzk.base.LCallBack;
import com.vellador.jwzk.base.MyAppConst;
import com.vellador.jwzk.base.MyApplication;
import com.vellador.jwzk.bean.RequestBean;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的 Fragment
 */
public class MineFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Bound in fillView and written by the getData callback, so they stay null until fillView has
     * run.
     */
    TextView userName1, userName2;
    ImageView avatarImg;
    TextView balance;

    /**
     * Last successful userIndex reply, whose user AVATAR already carries the timestamp suffix; it
     * stays null until the first success, which the settings tap checks.
     */
    JSONObject mineData;
    /**
     * Text form of the account balance, replaced on each successful reply and passed as the
     * "balance" extra to the top-up screen.
     */
    private String balanceAmount = "";//用户余额

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, null);
        this.inflater = inflater;
        // Must run before getData, otherwise the callback would write into unbound views.
        fillView(view);
        // The loading dialog is shown only for this first load, but both callbacks dismiss it, so
        // the later silent reloads also call dismiss.
        loadDialog.show();
        // 获取用户个人信息
        getData();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Unlike the first load in onCreateView, refreshes here need a login, and a logged-in
        // first show requests twice because onResume follows view creation.
        if (MyApplication.pref.isLogin()) {
            // 获取用户信息数据
            getData();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Reloads only when the fragment becomes visible, not when it is being hidden.
        super.onHiddenChanged(hidden);
        if (!hidden && MyApplication.pref.isLogin()) {
            // 获取用户信息数据
            getData();
        }
    }

    @Override
    protected void fillView(View view) {
        super.fillView(view);
        userName1 = (TextView) view.findViewById(R.id.user_name);
        userName2 = (TextView) view.findViewById(R.id.user_name_2);
        avatarImg = (ImageView) view.findViewById(R.id.user_img);
        balance = (TextView) view.findViewById(R.id.balance);
        // The recharge and pay buttons both go to the same top-up screen.
        view.findViewById(R.id.balance_add).setOnClickListener(this);
        view.findViewById(R.id.pay_btn).setOnClickListener(this);
        // 我在学 Tab栏3项
        view.findViewById(R.id.mine_tab_1).setOnClickListener(this);
        view.findViewById(R.id.mine_tab_2).setOnClickListener(this);
        view.findViewById(R.id.mine_tab_3).setOnClickListener(this);
        // 8个按键
        view.findViewById(R.id.item_1).setOnClickListener(this);
        view.findViewById(R.id.item_2).setOnClickListener(this);
        view.findViewById(R.id.item_3).setOnClickListener(this);
        view.findViewById(R.id.item_4).setOnClickListener(this);
        view.findViewById(R.id.item_5).setOnClickListener(this);
        view.findViewById(R.id.item_6).setOnClickListener(this);
        view.findViewById(R.id.item_7).setOnClickListener(this);
        view.findViewById(R.id.item_8).setOnClickListener(this);

        view.findViewById(R.id.user_layout).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.balance_add:   // 充值
            case R.id.pay_btn:      // 支付
                intent = new Intent(mContext, BlanceAddActivity.class);
                // Sends the balance text from the last reply, for example "12.0".
                intent.putExtra("balance", balanceAmount);
                startActivity(intent);
                break;
            case R.id.mine_tab_1:    // 我在学 -- 课程
                startActivity(new Intent(mContext, MyClassActivity.class));
                break;
            case R.id.mine_tab_2:    // 我在学 -- 成绩
                // gotoWeb opens the login screen instead when logged out.
                gotoWeb("user/grade");
                break;
            case R.id.mine_tab_3:    // 我在学 -- 导师
                gotoWeb("user/teacher");
                break;
            case R.id.item_1:        // 订单
                gotoWeb("order/1");
                break;
            case R.id.item_2:        // 离线缓存
                intent = new Intent(mContext, PolyvDownloadActivity.class);
                startActivity(intent);
                break;
            case R.id.item_3:        // 我的收藏
                gotoWeb("user/collect/subject");
                break;
            case R.id.item_4:
                gotoWeb("user/info");
                break;
            case R.id.item_5:        // 关于
                intent = new Intent(mContext, AboutActivity.class);
                startActivity(intent);
                break;
            case R.id.item_6:        // 联系我们
                gotoWeb("contact");
                break;
            case R.id.item_7:
                intent = new Intent(mContext, JhActivity.class);
                startActivity(intent);
                break;
            case R.id.item_8:      // 设置
                if (mineData == null) {     // no userIndex reply yet: logged out, log in first as gotoWeb does
                    if (!MyApplication.pref.isLogin()) startActivity(new Intent(mContext, WechatLoginActivity.class));
                    break;
                }
                intent = new Intent(mContext, SettingActivity.class);
                intent.putExtra("name1", mineData.optJSONObject("user").optString("NICK_NAME"));
                intent.putExtra("name2", mineData.optJSONObject("user").optString("MOBILE"));
                intent.putExtra("url", mineData.optJSONObject("user").optString("AVATAR"));
                // Request code 1 is matched in onActivityResult to catch the logout result.
                startActivityForResult(intent, 1);
                break;
            case R.id.user_layout:
                intent = new Intent(mContext, UserInfoActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Posts an empty RequestBean; on success it rewrites the avatar URL, stores the reply and
     * fills the views, and on error it shows the message.
     */
    private void getData() {
        RequestBean requestBean = new RequestBean();
        MyApplication.httpServer.userIndex(requestBean).enqueue(new LCallBack<JSONObject>(JSONObject.class) {
            @Override
            protected void onSuccess(JSONObject data) {
                Log.e("MineFragment", data.toString());
                try {
                    // Appends the stored URL timestamp to AVATAR in place, so the saved user JSON,
                    // the settings extra and the Glide load all use the stamped URL, and a new
                    // stamp gives Glide a new cache key.
                    data.optJSONObject("user")
                            .putOpt("AVATAR",
                                    data.optJSONObject("user").optString("AVATAR")
                                            + MyApplication.pref.getUrlTimeStamp());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // optDouble yields a double that is turned into text, so a balance of 12 becomes
                // "12.0", and a missing key gives "NaN".
                MineFragment.this.balanceAmount = data.optJSONObject("account").optDouble("VIRTUAL_BALANCE") + "";

                // Shows, for example, "余额：12.0币".
                balance.setText("余额：" + balanceAmount + "币");
                // Stored only after the avatar rewrite, so the settings screen receives the
                // stamped avatar URL.
                mineData = data;
                // 保存到 preferences
                MyApplication.pref.setUserString(data.optJSONObject("user").toString());
                // 昵称和手机号码
                userName1.setText(data.optJSONObject("user").optString("NICK_NAME"));
                userName2.setText(data.optJSONObject("user").optString("MOBILE"));
                // 头像图片
                GlideApp.with(mContext).load(MyAppConst.getImagUrlString(data
                        .optJSONObject("user").optString("AVATAR"))).placeholder(R.mipmap.avatar).into(avatarImg);
                loadDialog.dismiss();
            }

            @Override
            protected void onError(String error) {
                // On failure the views keep their earlier values, and the error text is both
                // logged and shown in a dialog.
                Log.e("MineFragment", error);
                loadDialog.dismiss();
                showTipDialog(error);
            }
        });
    }

    /**
     * Passes a relative path such as "user/grade" as the "url" extra, but only when logged in;
     * otherwise it opens the WeChat login screen and returns.
     */
    private void gotoWeb(String url) {
        if (!MyApplication.pref.isLogin()) {
            startActivity(new Intent(mContext, WechatLoginActivity.class));
            return;
        }
        Intent intent = new Intent(mContext, BrowserActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 设置页返回 99 时发送退出登录事件
        if (requestCode == 1 && resultCode == 99) {
            // Only request 1 (settings) with result 99 posts LoginOutEvent; this fragment clears
            // none of its own fields here.
            EventBus.getDefault().post(new BaseEvent.LoginOutEvent());
        }
    }
}
