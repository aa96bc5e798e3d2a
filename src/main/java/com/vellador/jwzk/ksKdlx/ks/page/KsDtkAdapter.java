/*
 * Grid adapter for the answer sheet: each cell shows a question's number. Its colours show whether
 * the question was answered and, in practice mode, whether it was answered correctly. getView
 * reuses recycled cells through a ViewHolder kept in the view tag, and setStyle repaints the
 * cell's round background drawable and text each time.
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
import com.vellador.jwzk.base.MyApplication;
import com.vellador.jwzk.ksKdlx.bean.KdlxSubject;
import com.vellador.jwzk.ksKdlx.ks.KsConst;

import java.util.List;

public class KsDtkAdapter extends BaseAdapter {

    /**
     * The list given by the caller, read by getCount, getItem and getView.
     */
    private List<KdlxSubject> lists;
    private Context context;


    KsDtkAdapter(Context context,List<KdlxSubject> lists){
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
        // Positions serve as ids; the list order is the question order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // A new cell is inflated only when there is nothing to recycle; otherwise its holder is
        // taken from the tag.
        if(convertView==null){
            viewHolder=new ViewHolder(context);

            convertView= View.inflate(context, R.layout.item_kdlx_dtk,null);
            viewHolder.textView = convertView.findViewById(R.id.text_view);
            viewHolder.bgLayout = convertView.findViewById(R.id.bg_layout);

            convertView.setTag(viewHolder);
        }else{
            viewHolder=(ViewHolder)convertView.getTag();
        }

        viewHolder.setStyle(lists.get(position));

        return convertView;
    }



    private static class ViewHolder{
        private Context context;
        private TextView textView;
        private QMUIRoundFrameLayout bgLayout;

        ViewHolder(Context context){
            this.context = context;
        }

        /**
         * Every branch sets the stroke, the fill and the text colour, because a recycled cell
         * still carries the style of the question it showed before.
         */
        void setStyle(KdlxSubject subject){
            textView.setText(String.valueOf(subject.getIndexNum()));

            // Casts the layout's background to QMUIRoundButtonDrawable so its fill and stroke can
            // be set.
            QMUIRoundButtonDrawable bgDrawable = (QMUIRoundButtonDrawable)bgLayout.getBackground();
            if (subject.isDone()){
                bgDrawable.setStrokeData(0,null);
                textView.setTextColor(Color.parseColor("#ffffff"));
                // Practice shows green for correct and red for wrong; formal exams only mark a
                // question as answered, in the theme colour.
                if (!KsConst.getInstance().isFormalTest){
                    // 模拟考试
                    if (subject.isSuccess()){
                        // 回答正确
                        bgDrawable.setBgData(ColorStateList.valueOf(Color.parseColor("#209d53")));
                    }else {
                        bgDrawable.setBgData(ColorStateList.valueOf(Color.parseColor("#ff0000")));
                    }
                }else {
                    bgDrawable.setBgData(ColorStateList.valueOf(MyApplication.mContext.getResources().getColor(R.color.themeColor)));

                }

            }else {
                // Unanswered cells get a 1dp grey border, a white fill and dark text.
                ColorStateList strokeColorStateList = ColorStateList.valueOf(Color.parseColor("#cccccc"));
                bgDrawable.setStrokeData(DensityUtil.dp2px(context,1),strokeColorStateList);
                ColorStateList bgColorStateList = ColorStateList.valueOf(Color.parseColor("#ffffff"));
                bgDrawable.setBgData(bgColorStateList);
                textView.setTextColor(Color.parseColor("#333333"));
            }
        }
    }
}
