/*
 * Supplies one page per subject in the list taken from KdlxConst.getInstance() at construction. It
 * inflates item_kdlx_page and hands each subject and the showAnser flag to
 * KdlxPageViewHolder.setData.
 */
package com.vellador.jwzk.ksKdlx.kdlx;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vellador.jwzk.R;
import com.vellador.jwzk.ksKdlx.bean.KdlxSubject;

import java.util.List;

/***
 实现数据与view的连接
 * */
public class KdlxPageAdapter extends RecyclerView.Adapter<KdlxPageViewHolder> {
    private boolean showAnser = false;   //不显示答案
    private List<KdlxSubject> list=KdlxConst.getInstance().list;

    KdlxPageAdapter() {}

    public void setShowAnser(boolean showAnser){
        // Every page is rebound so that each holder gets the new flag. setData always hides the
        // answer first, so turning the flag off hides answers on pages that are not done.
        this.showAnser = showAnser;
        notifyDataSetChanged();
    }


    @NonNull
    @Override   //创建ViewHolder
    public KdlxPageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_kdlx_page,parent,false);
        return new KdlxPageViewHolder(view);
    }

    @Override
    public int getItemCount() {//返回要显示的item条目的个数
        return list.size();
    }

    @Override
    public void  onBindViewHolder(@NonNull KdlxPageViewHolder holder, int position) {
        holder.setData(list.get(position),showAnser);
    }
}
