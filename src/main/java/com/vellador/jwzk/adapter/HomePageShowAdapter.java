/*
 * Tab-like list that draws the selected row in the theme color and all others in gray. The
 * constructor picks the first entry whose ID equals MyApplication.pref.gettId(), and stays at 0
 * when none match. setSelected later moves the selection and redraws only the two rows affected.
 */
package com.vellador.jwzk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.vellador.jwzk.R;
import com.vellador.jwzk.base.MyApplication;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

import org.json.JSONObject;

public class HomePageShowAdapter extends CommonAdapter<JSONObject> {
    /**
     * Public so callers can read the current selection. Writing it directly skips the row
     * refreshes that setSelected performs.
     */
    public int selectedPos=0;

    public HomePageShowAdapter(Context context, int layoutId, List<JSONObject> dataList) {
        super(context,layoutId,dataList);

        for (int i=0;i<dataList.size();i++){
            String id=dataList.get(i).optString("ID");
            // The break keeps the first match when several entries share the stored ID.
            if (MyApplication.pref.gettId().equals(id)){
                selectedPos=i;
                break;
            }
        }
    }

    @Override
    protected void convert(ViewHolder holder, JSONObject s, int position) {
        TextView text = holder.getView(R.id.title);
        text.setText(s.optString("TITLE"));

        if (selectedPos==position){
            text.setTextColor(mContext.getResources().getColor(R.color.themeColor));
        }else {
            text.setTextColor(Color.parseColor("#555555"));
        }
    }

    public void setSelected(int pos) {
        // Choosing the already selected position is ignored, so repeated taps cause no redraw.
        if (pos != selectedPos) {
            int oldPos=selectedPos;
            selectedPos = pos;
            // The old row must be redrawn as well, or it would keep its highlight.
            notifyItemChanged(oldPos);
            notifyItemChanged(selectedPos);
        }
    }
}
