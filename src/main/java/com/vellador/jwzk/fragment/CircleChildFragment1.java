/*
 * Shows a paged list for one fixed category in a pull-to-refresh RecyclerView and sends like
 * requests. getList sends the page, a limit of 15 and the category id through
 * httpServer.infogetlist, then fills dataList, which CircleChild1Adapter renders. The refresh
 * listener drives paging: refresh restarts at page 1, and load-more bumps the page before it asks.
 * Tapping a row opens BrowserActivity at a path built from the row's model ID. zanIndex posts a
 * like for one row and updates its count from the reply, and refresh lets a host reload from page
 * one.
 */
package com.vellador.jwzk.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.ArrayMap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.vellador.jwzk.R;
import com.vellador.jwzk.Util.SyLinearLayoutManager;
import com.vellador.jwzk.activity.BrowserActivity;
import com.vellador.jwzk.adapter.CircleChild1Adapter;
import com.vellador.jwzk.base.LCallBack;
import com.vellador.jwzk.base.MyApplication;
import com.vellador.jwzk.bean.RequestBean;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CircleChildFragment1 extends BaseFragment {
    private RefreshLayout refreshLayout;
    private int page = 1;
    /**
     * Each entry is one object from the response "list", holding a "model" object whose "ID" and
     * "COUNT_OF_ZAN" are read here. The adapter renders this same list, so any change to it needs
     * a notify call.
     */
    List<JSONObject> dataList = new ArrayList<>();
    CircleChild1Adapter adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_circle_child_1, null);
        this.inflater = inflater;
        // Views are bound, and the first request sent, before the view is returned.
        fillView(view);
        return view;
    }

    @Override
    protected void fillView(View root) {
        super.fillView(root);
        refreshLayout = (RefreshLayout) root.findViewById(R.id.refreshLayout);
        refreshLayout.setEnableOverScrollDrag(true);
        refreshLayout.setRefreshHeader(new MaterialHeader(mContext));
        refreshLayout.setRefreshFooter(new ClassicsFooter(mContext).setSpinnerStyle(SpinnerStyle.Scale));
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // page is advanced before the request. A short page steps it back in onSuccess, a
                // failed one in onError.
                page++;
                getList(false);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                getList(true);
            }
        });
        RecyclerView recyclerView = root.findViewById(R.id.recycler);
        SyLinearLayoutManager linearLayoutManager = new SyLinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter is given this fragment itself, not just a Context.
        adapter = new CircleChild1Adapter(this, R.layout.item_cricle_child_1, dataList);
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                Intent intent=new Intent();
                // For example, a model ID of 42 gives "jrq/show/42", which BrowserActivity
                // receives under the "url" extra.
                String url="jrq/show/"+dataList.get(position).optJSONObject("model").optString("ID");
                intent.setClass(mContext,BrowserActivity.class);
                intent.putExtra("url",url);
                startActivity(intent);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        recyclerView.setAdapter(adapter);
        // The first load, at page 1, starts as soon as the views are bound.
        getList(true);

    }

    private void getList(boolean isRefresh) {
        // Pull-to-refresh and refresh() both start over from page 1.
        if (isRefresh)
            page = 1;
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("page", page + "");
        // The limit of 15 is also the short-page threshold in onSuccess, so the two must change
        // together.
        map.put("limit", "15");
        map.put("category_id", "9912DA96C8E5467E8B27E0DCD53412BF");
        MyApplication.httpServer.infogetlist(new RequestBean(map)).enqueue(new LCallBack<JSONObject>(JSONObject.class) {
            @Override
            protected void onSuccess(JSONObject data) {
                Log.e("myClassProduct", data.toString());
                // The list is cleared only on refresh and only once the reply arrives, so the old
                // rows stay visible while loading. Load-more appends instead.
                if (isRefresh)
                    dataList.clear();
                for (int i = 0; i < data.optJSONArray("list").length(); i++) {
                    dataList.add(data.optJSONArray("list").optJSONObject(i));
                }
                adapter.notifyDataSetChanged();
                if (isRefresh)
                    refreshLayout.finishRefresh(true);
                else
                    refreshLayout.finishLoadMore(true);
                // Tracing it: if page 3 returns 15 rows, page stays 3 and more loading is allowed.
                // If page 4 then returns 7 rows, page drops back to 3 and the footer is told there
                // is no more data.
                if (data.optJSONArray("list").length() < 15) {
                    page--;
                    refreshLayout.setNoMoreData(true);
                } else
                    refreshLayout.setNoMoreData(false);
                // getList never shows loadDialog itself. This only closes it if another call, such
                // as zanIndex, left it open.
                loadDialog.dismiss();
            }

            @Override
            protected void onError(String message) {
                Log.e("myClassProduct", message);
                if (isRefresh)
                    refreshLayout.finishRefresh(false);
                else {
                    // This undoes the increment from onLoadMore, so a retry asks for the same page
                    // again.
                    page--;
                    refreshLayout.finishLoadMore(false);
                }
                loadDialog.dismiss();
                showTipDialog(message);
            }
        });

    }

    public void zanIndex(final int postion) {
        // The loading dialog stays up until the reply or the error arrives.
        loadDialog.show();
        ArrayMap<String, String> map = new ArrayMap<>();
        // The row's model ID is sent with the action "INFO".
        map.put("id", dataList.get(postion).optJSONObject("model").optString("ID"));
        map.put("action", "INFO");
        MyApplication.httpServer.zan(new RequestBean(map)).enqueue(new LCallBack<JSONObject>(JSONObject.class) {
            @Override
            protected void onSuccess(JSONObject data) {
                Log.e("zan", data.toString());
                try {
                    // The reply, not the row's current isZan, decides which way to go. Status 1
                    // marks the row liked and adds one to the count; any other status marks it
                    // unliked and subtracts one, so a count of 5 becomes 4.
                    if (data.optInt("status") == 1) {
                        dataList.get(postion).putOpt("isZan", 1);
                        dataList.get(postion).optJSONObject("model").put("COUNT_OF_ZAN", dataList.get(postion).optJSONObject("model").optInt("COUNT_OF_ZAN") + 1);
                    } else {
                        dataList.get(postion).putOpt("isZan", 0);
                        dataList.get(postion).optJSONObject("model").put("COUNT_OF_ZAN", dataList.get(postion).optJSONObject("model").optInt("COUNT_OF_ZAN") - 1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Only the changed row is redrawn.
                adapter.notifyItemChanged(postion);
                loadDialog.dismiss();
            }

            @Override
            protected void onError(String message) {
                Log.e("zan", message);
                loadDialog.dismiss();
                showTipDialog(message);
            }
        });
    }

    /**
     * A public entry point for a host to reload the list from page 1.
     */
    public void refresh() {
        getList(true);
    }
}
