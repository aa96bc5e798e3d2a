/*
 * Binds each error-question group to a row showing its title and count. A tap on the row's
 * goto_test button is routed to ErrorListActivity.gotoTest with that group's ids.
 */
package com.vellador.jwzk.ksKdlx;

import android.view.View;

import com.vellador.jwzk.R;
import com.vellador.jwzk.ksKdlx.bean.ErrorSujectBean;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class ErrorListAdapter extends CommonAdapter<ErrorSujectBean> {

    /**
     * Typed as ErrorListActivity rather than a plain Context so the click handler can call
     * gotoTest.
     */
    private ErrorListActivity activity;

    ErrorListAdapter(ErrorListActivity context, int layoutId, List<ErrorSujectBean> datas) {
        super(context, layoutId, datas);
        activity = context;
    }

    @Override
    protected void convert(ViewHolder holder, final ErrorSujectBean bean, int position) {
        holder.setText(R.id.title,bean.getTitle());
        holder.setText(R.id.count,bean.getCountStr());
        // The listener is set again on every bind, so a recycled row reports the bean it currently
        // shows, not an earlier one.
        holder.setOnClickListener(R.id.goto_test, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.gotoTest(bean.getIds());
            }
        });
    }

}
