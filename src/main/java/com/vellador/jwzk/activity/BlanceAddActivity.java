/*
 * Top-up screen for a balance. On create it loads the recharge options into a grid. Tapping one
 * sends an order confirmation with the option's id and the chosen payment channel. The reply
 * drives either Alipay, run on a worker thread with its result returned through a weak-referenced
 * handler, or a WeChat request whose result arrives later as an EventBus event. Both paths end in
 * payResult, which on success reloads the balance text. payType is shared state: the two payment
 * rows write it, and both goPay and pay read it.
 */
package com.vellador.jwzk.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.ArrayMap;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.vellador.jwzk.R;
import com.vellador.jwzk.Util.CustomGridView;
import com.vellador.jwzk.adapter.BalanceAddAdapter;
import com.vellador.jwzk.base.BaseEvent;
import com.vellador.jwzk.base.LCallBack;
import com.vellador.jwzk.base.MyApplication;
import com.vellador.jwzk.bean.PayResult;
import com.vellador.jwzk.bean.RequestBean;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class BlanceAddActivity extends BaseActivity {

    private BalanceAddAdapter addAdapter;
    /**
     * The adapter holds this same list, so it is cleared and refilled in place rather than
     * replaced.
     */
    private List<JSONObject> arrList;
    private TextView blaceTV;
    private LinearLayout payLayout1, payLayout2;
    private ImageView check1, check2;
    /**
     * 0 selects Alipay and 1 selects WeChat. The default of 0 matches check1 being shown as
     * selected in onCreate.
     */
    private int payType = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance_add);

        blaceTV = findViewById(R.id.balance);
        blaceTV.setText(getIntent().getStringExtra("balance"));

        findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        CustomGridView gridView = findViewById(R.id.grid_view);
        arrList = new ArrayList<>();
        addAdapter = new BalanceAddAdapter(this, arrList);
        gridView.setAdapter(addAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes arrList directly, so grid order must match list order.
                goPay(position);
            }
        });


        // Registering lets wechatPay receive WeChat payment results. onDestroy unregisters it.
        EventBus.getDefault().register(this);
        payLayout1 = findViewById(R.id.pay_1);
        payLayout2 = findViewById(R.id.pay_2);
        check1 = findViewById(R.id.check_1);
        check2 = findViewById(R.id.check_2);


        payLayout1.setOnClickListener(payChosess);
        payLayout2.setOnClickListener(payChosess);
        check1.setImageResource(R.mipmap.selected);
        check2.setImageResource(R.mipmap.unselected);

        loadDialog.show();
        getData();
    }

    /**
     * Any clicked view other than payLayout1 is treated as the WeChat row.
     */
    private View.OnClickListener payChosess = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == payLayout1) {
                check1.setImageResource(R.mipmap.selected);
                check2.setImageResource(R.mipmap.unselected);
                payType = 0;
            } else {
                check1.setImageResource(R.mipmap.unselected);
                check2.setImageResource(R.mipmap.selected);
                payType = 1;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void getData() {
        ArrayMap<String, String> map = new ArrayMap<>();
        MyApplication.httpServer.getRechargeList(new RequestBean(map)).enqueue(new LCallBack<JSONObject>(JSONObject.class) {
            @Override
            protected void onSuccess(JSONObject response) {
                Log.e("getRechargeList", response.toString());

                arrList.clear();
                // Copies each entry of the response's list array into arrList, replacing the old
                // contents. The grid is then refreshed.
                for (int i = 0; i < response.optJSONArray("list").length(); i++) {
                    arrList.add(response.optJSONArray("list").optJSONObject(i));
                }
                addAdapter.notifyDataSetChanged();
                // Closes the loading dialog that onCreate showed before calling getData.
                loadDialog.dismiss();
            }

            @Override
            protected void onError(String error) {
                Log.e("myClassList", error);
                loadDialog.dismiss();
                showTipDialog(error);
            }
        });
    }

    private void goPay(int position) {
        loadDialog.show();
        ArrayMap<String, String> map = new ArrayMap<>();
        // The option's server id is read from its "ID" field.
        map.put("id", arrList.get(position).optString("ID"));

        // For example, payType 1 sends payment_type WeChat plus an appid. payType 0 sends Alipay
        // with no appid.
        String paymentType = payType == 1 ? "WeChat" : "Alipay";
        if (payType == 1) {
            map.put("appid", "YOUR_WECHAT_APP_ID");
        }
        map.put("payment_type", paymentType);

        MyApplication.httpServer.orderConfirm(new RequestBean(map)).enqueue(new LCallBack<JSONObject>(JSONObject.class) {
            @Override
            protected void onSuccess(JSONObject response) {
                Log.e("orderConfirm", response.toString());
                // pay reads the current payType, which decides whether the reply is read as Alipay
                // or WeChat data.
                pay(response);
                loadDialog.dismiss();
            }

            @Override
            protected void onError(String error) {
                Log.e("myClassList", error);
                loadDialog.dismiss();
                showTipDialog(error);
            }
        });
    }

    private void pay(JSONObject response) {
        if (payType == 0) {
            // For Alipay, the order string sits in paydata.LinkUrl and is passed unchanged to
            // payV2.
            final String orderInfo = response.optJSONObject("paydata").optString("LinkUrl");   // 订单信息

            Runnable payRunnable = new Runnable() {
                @Override
                public void run() {
                    PayTask alipay = new PayTask(BlanceAddActivity.this);
                    // payV2 blocks until the user leaves the Alipay flow, which is why it runs on
                    // its own thread. The result map goes to mHandler with what 0 so it is handled
                    // on the main thread.
                    Map<String, String> result = alipay.payV2(orderInfo, true);
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                }
            };
            Thread payThread = new Thread(payRunnable);
            payThread.start();
        } else {
            //初始化微信api
            IWXAPI wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
            wxApi.registerApp("YOUR_WECHAT_APP_ID");
            // Each field of the "package" object is copied into the matching PayReq field.
            JSONObject JsonOrder = response.optJSONObject("package");
            PayReq req = new PayReq();
            req.appId = "YOUR_WECHAT_APP_ID";//应用ID
            req.partnerId = JsonOrder.optString("partnerid");//商户号
            req.prepayId = JsonOrder.optString("prepayid"); //预支付单ID
            req.nonceStr = JsonOrder.optString("noncestr");//随机码
            req.timeStamp = JsonOrder.optString("timestamp");//时间戳
            req.packageValue = JsonOrder.optString("package");
            req.sign = JsonOrder.optString("sign");//签名
            // This only launches WeChat. The outcome comes back later as a BaseEvent.PayReuslt
            // delivered to wechatPay.
            wxApi.sendReq(req);//发送调起微信的请求
        }
    }

    /**
     * Delivered on the main thread because payResult touches views and dialogs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void wechatPay(BaseEvent.PayReuslt event) {//微信支付结果
        Log.e("PayReuslt", event.isResult() + "");
        payResult(event.isResult());
    }

    /**
     * Shared end point for both channels. Success shows the loader and refetches the balance;
     * failure shows a brief tip.
     */
    private void payResult(boolean result) {
        if (result) {
            loadDialog.show();
            getBalance();
        } else {
            showTipDialog("支付失败");
        }
    }

    private void getBalance() {
        MyApplication.httpServer.userIndex(new RequestBean()).enqueue(new LCallBack<JSONObject>(JSONObject.class) {
            @Override
            protected void onSuccess(JSONObject response) {
                Log.e("MineFragment", response.toString());
                JSONObject account = response.optJSONObject("account");
                // The server's VIRTUAL_BALANCE replaces the balance that was passed in through the
                // intent.
                blaceTV.setText(account.optString("VIRTUAL_BALANCE"));
                loadDialog.dismiss();
            }

            @Override
            protected void onError(String error) {
                Log.e("MineFragment", error);
                loadDialog.dismiss();
                showTipDialog(error);
            }
        });
    }

    /**
     * Built during activity construction on the main thread, so its messages are handled on the
     * main looper.
     */
    private final MyHandler mHandler = new MyHandler(this);

    /**
     * Static, with a weak reference, so a queued message does not keep a finished activity alive.
     * Messages that arrive after the activity is collected are ignored.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<BlanceAddActivity> mActivity;

        MyHandler(BlanceAddActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.e("handleMessage", msg.obj.toString() + "   " + msg.obj);
            BlanceAddActivity activity = mActivity.get();
            if (activity != null) {
                switch (msg.what) {
                    case 0:
                        @SuppressWarnings("unchecked")
                        PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                        // The Alipay status codes are compared as strings. For example, "8000"
                        // takes the true branch and reloads the balance, and any code outside the
                        // three listed goes to the failure tip.
                        String resultStatus = payResult.getResultStatus();
                        Log.e("status", resultStatus);
                        // 9000、8000、6004 均按支付成功处理
                        if (resultStatus.equals("9000") || resultStatus.equals("8000") || resultStatus.equals("6004")) {
                            activity.payResult(true);
                        } else {
                            activity.payResult(false);

                        }
                        break;
                    default:
                        break;
                }
            }
            // Passes the message on to the default Handler behaviour after the switch.
            super.handleMessage(msg);
        }
    }

}
