/*
 * Binds news rows from the top-level title and time keys. It also loads an image through GlideApp
 * from IMG_URL inside the nested model object, resolved by MyAppConst.getUrlString.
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

public class HomeNews2Adapter extends CommonAdapter<JSONObject> {

    public HomeNews2Adapter(Context context, int layoutId, List<JSONObject> dataList) {
        super(context,layoutId,dataList);

    }

    @Override
    protected void convert(ViewHolder holder, JSONObject s, int position) {
        holder.setText(R.id.news_title,s.optString("title"));
        holder.setText(R.id.news_date,s.optString("time"));
        ImageView imgView = holder.getView(R.id.news_img);
        // The image is loaded without a placeholder, so the view has nothing set until the load
        // finishes.
        GlideApp.with(mContext).load(MyAppConst.getUrlString(s.optJSONObject("model").optString("IMG_URL"))).into(imgView);
    }
}
