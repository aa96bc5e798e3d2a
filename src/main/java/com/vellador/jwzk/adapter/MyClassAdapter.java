/*
 * Binds each class entry to a row. The title and image come from its modelCurriculum object, and
 * the progress comes from modelUserCurriculum's STUDY_RATIO with a percent sign appended.
 */
package com.vellador.jwzk.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.vellador.jwzk.R;
import com.vellador.jwzk.Util.GlideApp;
import com.vellador.jwzk.base.MyAppConst;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

import org.json.JSONObject;

public class MyClassAdapter extends CommonAdapter<JSONObject> {

    public MyClassAdapter(Context context, int layoutId, List<JSONObject> dataList) {
        super(context,layoutId,dataList);

    }

    @Override
    protected void convert(ViewHolder holder, JSONObject s, int position) {
        holder.setText(R.id.item_title,s.optJSONObject("modelCurriculum").optString("TITLE"));
        holder.setText(R.id.right_1,s.optJSONObject("modelUserCurriculum").optString("STUDY_RATIO")+"%");
        // right_2 is set to empty text on every bind, so a reused row never keeps earlier text
        // there.
        holder.setText(R.id.right_2,"");
        ImageView imgView = holder.getView(R.id.item_img);
        // The currbg placeholder shows while the image loads.
        GlideApp.with(mContext).load(MyAppConst.getUrlString(s.optJSONObject("modelCurriculum").optString("IMG_URL"))).placeholder(R.mipmap.currbg).into(imgView);
    }
}
