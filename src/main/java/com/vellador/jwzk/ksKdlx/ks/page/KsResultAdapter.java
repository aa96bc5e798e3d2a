/*
 * Fills the result grid with one round cell per question, numbered by its index number and colored
 * by whether it was answered and whether the answer was right. getView inflates item_kdlx_dtk only
 * when no reused view is passed in. It keeps the looked-up views in a ViewHolder stored as the
 * view's tag and restyles the cell through setStyle on every call. The adapter holds the caller's
 * list itself rather than a copy.
 */
package com.vellador.jwzk.ksKdlx.ks.page;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButtonDrawable;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundFrameLayout;
import com.vellador.jwzk.R;
import com.vellador.jwzk.Util.DensityUtil;
import com.vellador.jwzk.ksKdlx.bean.KdlxSubject;

import java.util.List;

/**
 * 考试结果数据
 */
public class KsResultAdapter extends BaseAdapter {

    private Context context;
    private List<KdlxSubject> lists;

    KsResultAdapter(Context context, List<KdlxSubject> lists) {
        this.context = context;
        this.lists = lists;
    }

    @Override
    public int getCount() {
        return lists.size();
    }

    @Override
    public KdlxSubject getItem(int position) {
        return lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the slot, not the question.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A reused cell comes back with its ViewHolder in the tag, so findViewById runs only for
        // newly inflated cells.
        if (convertView == null) {
            viewHolder = new ViewHolder(context);
            convertView = View.inflate(context, R.layout.item_kdlx_dtk, null);
            viewHolder.textView = convertView.findViewById(R.id.text_view);
            viewHolder.bgLayout = convertView.findViewById(R.id.bg_layout);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // setStyle sets the stroke, fill and text color in both branches, which a reused cell
        // needs so no colors carry over from its last question.
        viewHolder.setStyle(lists.get(position));
        return convertView;
    }

    private static class ViewHolder {
        /**
         * The context is kept only for the dp-to-pixel conversion of the outline width.
         */
        private Context context;
        //序号
        private TextView textView;
        //圆形背景
        private QMUIRoundFrameLayout bgLayout;

        ViewHolder(Context context) {
            this.context = context;
        }

        void setStyle(KdlxSubject bean) {
            textView.setText(String.valueOf(bean.getIndexNum()));
            QMUIRoundButtonDrawable background = (QMUIRoundButtonDrawable) bgLayout.getBackground();
            // A done cell drops the stroke and takes a solid fill chosen by isSuccess; an open
            // cell gets a 1dp outline converted to pixels for this screen, on a solid fill.
            if (bean.isDone()) {
                background.setStrokeData(0, null);
                textView.setTextColor(Color.parseColor("#ffffff"));
                if (bean.isSuccess()) {//正确
                    background.setBgData(ColorStateList.valueOf(Color.parseColor("#209d53")));
                } else {//错误
                    background.setBgData(ColorStateList.valueOf(Color.parseColor("#ff0000")));
                }
            } else {
                ColorStateList strokeColor = ColorStateList.valueOf(Color.parseColor("#cccccc"));
                background.setStrokeData(DensityUtil.dp2px(context, 1.0F), strokeColor);
                background.setBgData(ColorStateList.valueOf(Color.parseColor("#ffffff")));
                textView.setTextColor(Color.parseColor("#333333"));
            }
        }
    }
}
