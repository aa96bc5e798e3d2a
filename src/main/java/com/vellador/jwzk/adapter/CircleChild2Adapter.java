/*
 * Binds each entry's model object to a row showing its title, its click count with a suffix, and
 * its ADD_TIME with the first three hyphens replaced by date-unit characters.
 */
package com.vellador.jwzk.adapter;

import android.content.Context;

import com.vellador.jwzk.R;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

import org.json.JSONObject;

public class CircleChild2Adapter extends CommonAdapter<JSONObject> {

    public CircleChild2Adapter(Context context, int layoutId, List<JSONObject> dataList) {
        super(context,layoutId,dataList);

    }

    @Override
    protected void convert(ViewHolder holder, JSONObject s, int position) {
        holder.setText(R.id.title,s.optJSONObject("model").optString("TITLE"));
        holder.setText(R.id.count_browse,s.optJSONObject("model").optString("COUNT_OF_CLICK")+"浏览");

        String addTime = s.optJSONObject("model").optString("ADD_TIME");
        // A yyyy-MM-dd value has only two hyphens, so it becomes yyyy年MM月dd. The third replacement
        // finds nothing unless a later hyphen exists, and any text after the date is kept.
        String date = addTime.replaceFirst("-", "年").replaceFirst("-", "月").replaceFirst("-", "日");

        holder.setText(R.id.date_text,date);
    }
}
