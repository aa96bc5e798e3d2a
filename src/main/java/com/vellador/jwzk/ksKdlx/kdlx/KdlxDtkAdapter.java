/*
 * Feeds the answer-sheet grid with one cell per subject in the list held by
 * KdlxConst.getInstance(). Each cell is labelled with the subject's index number and styled by
 * whether the subject is done and, if done, whether it succeeded. Cells are recycled through a
 * ViewHolder stored in the view tag.
 */
package com.vellador.jwzk.ksKdlx.kdlx;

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

public class KdlxDtkAdapter extends BaseAdapter {

	private Context context;


	KdlxDtkAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		// Count and items are read from the shared list on every call, so changes to it show once
		// the grid redraws.
		return KdlxConst.getInstance().list.size();
	}

	@Override
	public KdlxSubject getItem(int i) {
		return KdlxConst.getInstance().list.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder(context);
			view = View.inflate(context, R.layout.item_kdlx_dtk, null);
			holder.textView = view.findViewById(R.id.text_view);
			holder.bgLayout = view.findViewById(R.id.bg_layout);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Style is set on every bind because a recycled cell still carries the previous subject's
		// colours and stroke.
		holder.setStyle(KdlxConst.getInstance().list.get(i));
		return view;
	}


	private static class ViewHolder {

		private Context context;

		ViewHolder(Context context) {
			this.context = context;
		}

		private TextView textView;
		private QMUIRoundFrameLayout bgLayout;

		void setStyle(KdlxSubject subject) {
			textView.setText(String.valueOf(subject.getIndexNum()));
			// The cast assumes the item layout's background is a QMUIRoundButtonDrawable; it is
			// changed in place rather than replaced.
			QMUIRoundButtonDrawable bgData = (QMUIRoundButtonDrawable) bgLayout.getBackground();
			// Done cells drop their stroke and take light text, with a background chosen by
			// isSuccess; open cells get a 1 dp stroke, converted to pixels with the holder's
			// context.
			if (subject.isDone()) {
				bgData.setStrokeData(0, null);
				textView.setTextColor(Color.parseColor("#ffffff"));
				if (subject.isSuccess()) {
					bgData.setBgData(ColorStateList.valueOf(Color.parseColor("#209d53")));
				} else {
					bgData.setBgData(ColorStateList.valueOf(Color.parseColor("#ff0000")));
				}
			} else {
				ColorStateList strokeColor = ColorStateList.valueOf(Color.parseColor("#cccccc"));
				bgData.setStrokeData(DensityUtil.dp2px(context, 1.0F), strokeColor);
				bgData.setBgData(ColorStateList.valueOf(Color.parseColor("#ffffff")));
				textView.setTextColor(Color.parseColor("#333333"));
			}

		}

	}
}
