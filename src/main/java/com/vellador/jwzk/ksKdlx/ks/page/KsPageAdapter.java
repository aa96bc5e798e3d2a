/*
 * Supplies the exam pager with one page per subject in KsConst's list and tells each page whether
 * to show the answers.
 */
package com.vellador.jwzk.ksKdlx.ks.page;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vellador.jwzk.R;
import com.vellador.jwzk.ksKdlx.bean.KdlxSubject;
import com.vellador.jwzk.ksKdlx.ks.KsConst;

import java.util.List;

public class KsPageAdapter extends RecyclerView.Adapter<KsPageViewHolder>{

    private List<KdlxSubject> list;
    private boolean showAnser = false;

    KsPageAdapter(){
        // Holds the shared list, so the item count and binding follow whatever KsConst.list
        // contains.
        this.list = KsConst.getInstance().list;
    }

    public void setShowAnser(boolean showAnser) {
        // showPage calls this on every page change; returning early when the flag is unchanged
        // avoids rebinding all pages on each swipe.
        if (showAnser == this.showAnser) return;
        this.showAnser = showAnser;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public KsPageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_ks_page,parent,false);
        return new KsPageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull KsPageViewHolder holder, int position) {
        // Pages are rebound with the current flag, so ending the test reveals answers on pages
        // already built.
        holder.setData(list.get(position),showAnser);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
