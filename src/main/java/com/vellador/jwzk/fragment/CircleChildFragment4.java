/*
 * Shows a vertical list of ten empty JSON rows, each bound by CircleChild4Adapter with the item
 * layout item_cricle_child_4, inside the same fragment_circle_child_1 layout as the tab-3 variant.
 * onCreateView inflates the layout and passes it to fillView, which fills the row list, sets a
 * vertical layout manager and then attaches the adapter. Row taps and long presses have no effect.
 */
package com.vellador.jwzk.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vellador.jwzk.R;
import com.vellador.jwzk.Util.SyLinearLayoutManager;
import com.vellador.jwzk.adapter.CircleChild4Adapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CircleChildFragment4 extends BaseFragment {
    CircleChild4Adapter adapter;
    List<JSONObject> dataList;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A null root means the container is ignored and the XML root's layout attributes are not
        // applied against a parent.
        View view = inflater.inflate(R.layout.fragment_circle_child_1, null);
        // Saved into the inherited field before fillView is called.
        this.inflater = inflater;
        fillView(view);
        return view;
    }

    @Override
    protected void fillView(View contentView) {
        super.fillView(contentView);
        RecyclerView recyclerView = contentView.findViewById(R.id.recycler);
        // A fresh list of ten empty JSONObject entries is created on every fillView call, so the
        // adapter always starts with ten rows.
        dataList = new ArrayList<>();
        dataList.add(new JSONObject());
        dataList.add(new JSONObject());
        dataList.add(new JSONObject());
        dataList.add(new JSONObject());
        dataList.add(new JSONObject());
        dataList.add(new JSONObject());
        dataList.add(new JSONObject());
        dataList.add(new JSONObject());
        dataList.add(new JSONObject());
        dataList.add(new JSONObject());
        SyLinearLayoutManager layoutManager = new SyLinearLayoutManager(mContext);
        layoutManager.setOrientation(SyLinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CircleChild4Adapter(mContext, R.layout.item_cricle_child_4, dataList);
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Returning false does not consume the long press.
                return false;
            }
        });
        recyclerView.setAdapter(adapter);
    }
}
