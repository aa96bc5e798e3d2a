/*
 * Binds each news entry's lowercase title and time keys straight to news_title and news_date. A
 * missing key shows as empty text, because optString returns an empty string.
 */
package com.vellador.jwzk.adapter;

import android.content.Context;

import com.vellador.jwzk.R;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

import org.json.JSONObject;

public class HomeNews1Adapter extends CommonAdapter<JSONObject> {

    public HomeNews1Adapter(Context context, int layoutId, List<JSONObject> dataList) {
        super(context,layoutId,dataList);

    }

    @Override
    protected void convert(ViewHolder holder, JSONObject s, int position) {
        holder.setText(R.id.news_title,s.optString("title"));
        holder.setText(R.id.news_date,s.optString("time"));
    }
}
