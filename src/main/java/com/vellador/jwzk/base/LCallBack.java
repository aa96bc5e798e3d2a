/*
 * Adapts Retrofit's callback to a two-method contract. onResponse first saves any refreshed token
 * or category into MyApplication.pref, then calls exactly one of onSuccess or onError. A transport
 * failure calls onError with a fixed message.
 */
package com.vellador.jwzk.base;

import com.vellador.jwzk.bean.ResponseBean;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Unwraps the server's envelope. out_status 1 hands the ResponseBean, or out_bodydata as a
 * JSONObject, to onSuccess; anything else hands out_msg to onError. A refreshed token or category
 * in the envelope is stored first.
 */
public abstract class LCallBack<T> implements Callback<ResponseBean> {
    /**
     * Chooses what onSuccess receives. ResponseBean.class yields the whole envelope; any other
     * type yields the parsed body as a JSONObject, cast to T.
     */
    private Class<T> type;

    public LCallBack(Class<T> type) {
        this.type = type;
    }

    protected abstract void onSuccess(T t);

    protected abstract void onError(String message);

    @Override
    @SuppressWarnings("unchecked")
    public void onResponse(Call<ResponseBean> call, Response<ResponseBean> response) {
        ResponseBean bean = response.body();
        if (bean == null) {
            // Retrofit gives a null body for non-2xx replies, so the HTTP code is reported
            // instead, for example 服务器错误 500.
            onError("服务器错误 " + response.code());
            return;
        }
        // The token and category are stored before the status check. A refusal that carries a
        // refreshed token therefore still updates the preferences.
        if (bean.getOut_refusertoken() == 1) {
            MyApplication.pref.setToken(bean.getOut_usertoken());
        }
        if (bean.getOut_refjtkcategory() == 1) {
            MyApplication.pref.settId(bean.getOut_jtkcategory());
        }
        if (bean.getOut_status() != 1) {
            onError(bean.getOut_msg());
            return;
        }
        if (type == ResponseBean.class) {
            onSuccess((T) bean);
            return;
        }
        String body = bean.getOut_bodydata();
        JSONObject data;
        try {
            // An absent or empty out_bodydata becomes an empty JSONObject, so onSuccess still gets
            // a non-null object.
            data = new JSONObject(body == null || body.length() == 0 ? "{}" : body);
        } catch (JSONException e) {
            onError("数据错误");
            return;
        }
        onSuccess((T) data);
    }

    @Override
    public void onFailure(Call<ResponseBean> call, Throwable t) {
        onError("网络错误");
    }
}
