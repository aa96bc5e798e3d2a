/*
 * RecyclerView adapter for the post list of CircleChildFragment1. Each row shows the author's
 * avatar and nickname from modelUser, and the title, view count, answer count and like count from
 * model. Taps on either the like count or the like icon go to the fragment's zanIndex with the row
 * position, which convert stores as those views' tag on every bind. The row's isZan flag chooses
 * between the highlighted and the plain like style.
 */
package com.vellador.jwzk.adapter;

import android.graphics.Color;
import android.view.View;

import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.vellador.jwzk.R;
import com.vellador.jwzk.Util.GlideApp;
import com.vellador.jwzk.base.MyAppConst;
import com.vellador.jwzk.fragment.CircleChildFragment1;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

import org.json.JSONObject;

public class CircleChild1Adapter extends CommonAdapter<JSONObject> {
    /**
     * All rows share this one listener, which finds the tapped row from the view's Integer tag set
     * in convert.
     */
    private View.OnClickListener onClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            fragment1.zanIndex((Integer) v.getTag());
        }
    };
    private CircleChildFragment1 fragment1;

    public CircleChild1Adapter(CircleChildFragment1 fragment, int layoutId, List<JSONObject> dataList) {
        // The context comes from the fragment's mContext, so that must be set before the adapter
        // is built.
        super(fragment.mContext,layoutId,dataList);
        fragment1=fragment;
    }

    @Override
    protected void convert(ViewHolder holder, JSONObject s, int position) {
        QMUIRadiusImageView imgView = holder.getView(R.id.user_img);
        GlideApp.with(mContext).load(MyAppConst.getUrlString(s.optJSONObject("modelUser").optString("AVATAR"))).placeholder(R.mipmap.avatar).into(imgView);
        holder.setText(R.id.user_name,s.optJSONObject("modelUser").optString("NICK_NAME"));
        holder.setText(R.id.title,s.optJSONObject("model").optString("TITLE"));
        holder.setText(R.id.count_browse,s.optJSONObject("model").optString("COUNT_OF_CLICK")+"浏览");
        holder.setText(R.id.count_ans,s.optJSONObject("model").optString("COUNT_OF_EVALUATE")+"回答");
        // optInt gives 0 when the count is missing or not numeric.
        holder.setText(R.id.zan_count,String.valueOf(s.optJSONObject("model").optInt("COUNT_OF_ZAN")));
        int zan = s.optInt("isZan");
        // Tags are rewritten on every bind because holders are reused across positions; a stale
        // tag would send the like to the wrong row.
        holder.setTag(R.id.zan_count,position);
        holder.setTag(R.id.zan_img,position);
        holder.getView(R.id.zan_count).setOnClickListener(onClickListener);
        holder.getView(R.id.zan_img).setOnClickListener(onClickListener);
        // Only the value 1 counts as liked. A missing isZan reads as 0 and gets the plain style.
        if(zan==1){
            holder.setTextColor(R.id.zan_count,mContext.getResources().getColor(R.color.themeColor));
            holder.setImageResource(R.id.zan_img,R.mipmap.zaned);
        }else{
            holder.setTextColor(R.id.zan_count, Color.parseColor("#666666"));
            holder.setImageResource(R.id.zan_img,R.mipmap.zan);
        }

    }
}
