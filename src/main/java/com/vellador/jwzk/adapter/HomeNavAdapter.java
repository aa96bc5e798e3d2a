/*
 * ListView adapter for navigation entries. Each cell shows its TITLE and an icon loaded through
 * GlideApp from FILE_PATH, resolved by MyAppConst.getImagUrlString. item_home_nav is inflated only
 * when no recycled view is offered. The title and icon views are cached in a ViewHolder set as the
 * view's tag.
 */
package com.vellador.jwzk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellador.jwzk.R;
import com.vellador.jwzk.Util.GlideApp;
import com.vellador.jwzk.base.MyAppConst;

import java.util.List;

import org.json.JSONObject;

public class HomeNavAdapter extends BaseAdapter {

    private Context context;
    private List<JSONObject> lists;

    public HomeNavAdapter(Context context, List<JSONObject> lists) {
        this.context = context;
        // The list is kept by reference, so the caller's later edits appear after
        // notifyDataSetChanged.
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
        // The position doubles as the ID, so IDs shift when entries are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_home_nav, null);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.icon = (ImageView) convertView.findViewById(R.id.img);

            // This tag is what lets the else branch reuse the cached views instead of looking them
            // up again.
            convertView.setTag(holder);
        } else {
            // 取出holder
            holder = (ViewHolder) convertView.getTag();
        }

        String ImageUrl = MyAppConst.getImagUrlString(lists.get(position).optString("FILE_PATH"));
        holder.title.setText(lists.get(position).optString("TITLE"));
        GlideApp.with(context).load(ImageUrl).into(holder.icon);
        return convertView;
    }

    private static class ViewHolder {
        private TextView title;
        private ImageView icon;
    }
}
