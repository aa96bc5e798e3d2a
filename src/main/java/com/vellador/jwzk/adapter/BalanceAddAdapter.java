/*
 * ListView adapter that shows each JSON entry as a top-up option: its VIRTUAL_COUNT with a coin
 * suffix, and its TITLE after a price label. getView inflates balance_add_item only when no
 * recycled view is offered. It caches the title, price and background views in a ViewHolder stored
 * as the view's tag, so later binds skip findViewById.
 */
package com.vellador.jwzk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellador.jwzk.R;

import java.util.List;

import org.json.JSONObject;

public class BalanceAddAdapter extends BaseAdapter {

    private Context context;
    private List<JSONObject> lists;

    public BalanceAddAdapter(Context context, List<JSONObject> lists) {
        this.context = context;
        // The list is kept by reference, so callers must call notifyDataSetChanged after changing
        // it.
        this.lists = lists;
    }

    @Override
    public int getCount() {
        return lists.size();
    }

    @Override
    public JSONObject getItem(int position) {
        return lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the ID, so IDs are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.balance_add_item, null);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.price = (TextView) convertView.findViewById(R.id.price);
            holder.bgLayout=  (LinearLayout) convertView.findViewById(R.id.item_bg);
            convertView.setTag(holder);
        } else {
            // 取出holder
            holder = (ViewHolder) convertView.getTag();
        }

        holder.title.setText(lists.get(position).optString("VIRTUAL_COUNT")+"币");
        holder.price.setText("售价:"+lists.get(position).optString("TITLE"));
        // Every row is marked selected whatever its position, so the background's selected state
        // shows on all items.
        holder.bgLayout.setSelected(true);
        return convertView;
    }

    private static class ViewHolder {
        private TextView title;
        private TextView price;
        private LinearLayout bgLayout;
    }
}
