/*
 * Shows one row per course of a class. The title is read from each JSONObject's nested modelCourse
 * object and placed in the item_title view of the given layout.
 */
package com.vellador.jwzk.adapter;

import android.content.Context;

import com.vellador.jwzk.R;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

import org.json.JSONObject;

/**
 * Course rows of a class: the course title.
 */
public class MyClassCourseAdapter extends CommonAdapter<JSONObject> {

    public MyClassCourseAdapter(Context context, int layoutId, List<JSONObject> dataList) {
        super(context,layoutId,dataList);

    }

    @Override
    protected void convert(ViewHolder holder, JSONObject s, int position) {
        // The title is read from inside modelCourse, not from the row object itself. optString
        // returns an empty string when TITLE is absent, so the row is then left blank.
        holder.setText(R.id.item_title, s.optJSONObject("modelCourse").optString("TITLE"));
    }
}
