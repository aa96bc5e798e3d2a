package com.vellador.jwzk.adapter;

import android.content.Context;

import com.vellador.jwzk.R;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

import org.json.JSONObject;

/**
 * Course rows of a class: the course title and, when the server sends it, the study progress.
 */
public class MyClassCourseAdapter extends CommonAdapter<JSONObject> {

    public MyClassCourseAdapter(Context context, int layoutId, List<JSONObject> dataList) {
        super(context,layoutId,dataList);

    }

    @Override
    protected void convert(ViewHolder holder, JSONObject s, int position) {
        JSONObject course = s.optJSONObject("modelCourse");
        holder.setText(R.id.item_title, course == null ? "" : course.optString("TITLE"));
        JSONObject product = s.optJSONObject("modelUserCurriculumProduct");
        // Set on every bind so a recycled view keeps no old progress.
        if (product != null && product.has("STUDY_RATIO")) {
            holder.setText(R.id.item_ratio, product.optString("STUDY_RATIO") + "%");
        } else {
            holder.setText(R.id.item_ratio, "");
        }
    }
}
