package com.vellador.jwzk.ksKdlx;

import android.content.Context;
import android.widget.ImageView;

import com.vellador.jwzk.R;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

import org.json.JSONObject;

/**
 * Rows built directly from the server JSON. Each item needs a "model" object, and isBuy picks the
 * action icon.
 */
public class LnztListAdapter extends CommonAdapter<JSONObject> {
    public LnztListAdapter(Context context, int layoutId, List<JSONObject> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder holder, JSONObject bean, int position) {
        holder.setText(R.id.title, bean.optJSONObject("model").optString("TITLE"));
        holder.setText(R.id.count, bean.optJSONObject("model").optString("COUNT_OF_VSET") + "人做过");
        ImageView img = holder.getView(R.id.action_img);
        // isBuy 0, or a missing field, shows add_biji. Any other value shows buy.
        if(bean.optInt("isBuy") == 0){
            img.setImageResource(R.mipmap.add_biji);
        }else{
            img.setImageResource(R.mipmap.buy);
        }
    }
}
