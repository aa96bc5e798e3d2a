/*
 * Binds course entries to rows with an image, a title and a price. The image is loaded through
 * GlideApp from IMG_URL, resolved by MyAppConst.getUrlString, with currbg as placeholder.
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

public class CoursesAdapter extends CommonAdapter<JSONObject> {

    public CoursesAdapter(Context context, int layoutId, List<JSONObject> dataList) {
        super(context,layoutId,dataList);

    }

    @Override
    protected void convert(ViewHolder holder, JSONObject s, int position) {
        ImageView imgView = holder.getView(R.id.item_img);
        GlideApp.with(mContext).load(MyAppConst.getUrlString(s.optString("IMG_URL"))).placeholder(R.mipmap.currbg).into(imgView);
        holder.setText(R.id.item_title,s.optString("TITLE"));
        // optDouble gives NaN for a missing or non-numeric MIN_PRICE, and NaN == 0 is false. Such
        // rows reach the else branch and show optString's value, possibly empty, followed by the
        // suffix. Only a numeric zero blanks the price.
        if (s.optDouble("MIN_PRICE")==0){
            holder.setText(R.id.item_price,"");
        }else {
            holder.setText(R.id.item_price,s.optString("MIN_PRICE")+"学习币");
        }

    }
}
