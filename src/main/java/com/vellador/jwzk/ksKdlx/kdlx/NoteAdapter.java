/*
 * Binds each note of one KdlxSubject into a list row and handles its like button. The adapter is
 * built over the subject's own note list, so convert and zanAction read the same NoteBean objects.
 * zanAction sends a like request for the note at a position. Only when the server answers does it
 * flip the note's liked flag, move its count by one and rebind every row. The loading and tip
 * dialogs belong to the activity held in KdlxConst, which must be set before a like is tapped.
 */
package com.vellador.jwzk.ksKdlx.kdlx;

import android.content.Context;
import android.graphics.Color;
import android.util.ArrayMap;
import android.util.Log;
import android.view.View;

import com.vellador.jwzk.R;
import com.vellador.jwzk.base.LCallBack;
import com.vellador.jwzk.base.MyApplication;
import com.vellador.jwzk.bean.RequestBean;
import com.vellador.jwzk.ksKdlx.bean.KdlxSubject;
import com.vellador.jwzk.ksKdlx.bean.NoteBean;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import org.json.JSONObject;

public class NoteAdapter extends CommonAdapter<NoteBean> {

    /**
     * Kept so zanAction can reach the note list after construction; it is the same list passed to
     * the superclass.
     */
    private KdlxSubject kdlxSubject;

    NoteAdapter(Context context, int layoutId, KdlxSubject kdlxSubject) {
        super(context, layoutId, kdlxSubject.getNoteList());
        this.kdlxSubject = kdlxSubject;
    }

    @Override
    protected void convert(ViewHolder holder, NoteBean item, int position) {
        holder.setText(R.id.nickname,item.getNickname());
        holder.setText(R.id.date,item.getTime());
        holder.setText(R.id.zan_count,String.valueOf(item.getZanCount()));
        // Liked notes show the filled icon and a theme-coloured count. Both branches set the icon
        // and the colour because rows are recycled.
        if (item.isZan()){
            holder.setImageResource(R.id.zan_img,R.mipmap.zaned);
            holder.setTextColor(R.id.zan_count,mContext.getResources().getColor(R.color.themeColor));
        }else {
            holder.setImageResource(R.id.zan_img,R.mipmap.zan);
            holder.setTextColor(R.id.zan_count,Color.parseColor("#666666"));
        }
        holder.setOnClickListener(R.id.dianzan, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is the one bound when this row was last drawn; notifyDataSetChanged
                // rebinds it, so it stays current after a like.
                zanAction(position);
            }
        });
        holder.setText(R.id.content,item.getContents());
    }

    private void zanAction(final int position){
        // Read before the request so the callback toggles from the state the user saw when
        // tapping.
        final boolean isZan = kdlxSubject.getNoteList().get(position).isZan();
        KdlxConst.getInstance().activity.loadDialog.show();
        ArrayMap<String,String> map = new ArrayMap<>();
        map.put("action","NOTE");
        map.put("id",kdlxSubject.getNoteList().get(position).getId());
        // Nothing changes locally until the server succeeds; on error the note stays as it was and
        // the message is shown in the activity's tip dialog.
        MyApplication.httpServer.zan(new RequestBean(map))
                .enqueue(new LCallBack<JSONObject>(JSONObject.class) {
                    @Override
                    protected void onSuccess(JSONObject data) {
                        Log.e("zan",data.toString());
                        NoteBean noteBean = kdlxSubject.getNoteList().get(position);
                        noteBean.setZan(!isZan);

                        // Example: a note with 5 likes that is not yet liked becomes liked with 6;
                        // tapping again on that liked note with 6 takes it back to 5.
                        if (isZan){
                            noteBean.setZanCount(noteBean.getZanCount() - 1);
                        }else {
                            noteBean.setZanCount(noteBean.getZanCount() + 1);
                        }
                        notifyDataSetChanged();
                        KdlxConst.getInstance().activity.loadDialog.dismiss();
                    }

                    @Override
                    protected void onError(String errorMsg) {
                        Log.e("zan",errorMsg);
                        KdlxConst.getInstance().activity.loadDialog.dismiss();
                        KdlxConst.getInstance().activity.showTipDialog(errorMsg);
                    }
                });
    }
}
