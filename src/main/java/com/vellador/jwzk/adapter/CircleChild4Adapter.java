/*
 * Generic JSON-backed RecyclerView adapter with an empty convert. Rows appear exactly as the
 * layout inflates them, and the list only controls the row count.
 */
package com.vellador.jwzk.adapter;

import android.content.Context;

import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

import org.json.JSONObject;

public class CircleChild4Adapter extends CommonAdapter<JSONObject> {

    public CircleChild4Adapter(Context context, int layoutId, List<JSONObject> dataList) {
        super(context,layoutId,dataList);

    }

    @Override
    protected void convert(ViewHolder holder, JSONObject s, int position) {



    }
}
