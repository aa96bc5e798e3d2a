/*
 * Shows a paged course list fetched from clsList, with pull-to-refresh and load-more. page holds
 * the page number sent with the next request. getList(true) resets it to 1 and replaces the list,
 * while getList(false) appends after onLoadMore has already advanced it. The size of each response
 * decides whether more pages remain. Tapping a course opens it in BrowserActivity for signed-in
 * users, and a PartialSelectedChange event reloads from page 1.
 */
package com.vellador.jwzk.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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
import com.vellador.jwzk.activity.loginReg.WechatLoginActivity;
import com.vellador.jwzk.adapter.CoursesAdapter;
import com.vellador.jwzk.base.BaseEvent;
import com.vellador.jwzk.base.LCallBack;
import com.vellador.jwzk.base.MyApplication;
import com.vellador.jwzk.bean.RequestBean;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class CoursesFragment extends BaseFragment {

    private RefreshLayout refreshLayout;
    CoursesAdapter adapter;
    List<JSONObject> dataList;
    private int page = 1;
    /**
     * Last successful response; only its "list" array is read.
     */
    JSONObject data;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_courses, null);
        this.inflater = inflater;
        fillView(view);
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    protected void fillView(View contentView) {
        super.fillView(contentView);
        refreshLayout = contentView.findViewById(R.id.refreshLayout);
        refreshLayout.setEnableOverScrollDrag(true);
        refreshLayout.setRefreshHeader(new MaterialHeader(mContext));
        refreshLayout.setRefreshFooter(new ClassicsFooter(mContext).setSpinnerStyle(SpinnerStyle.Scale));
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Advanced before the request. onError steps it back, so a retry asks for the same
                // page.
                page++;
                getList(false);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                getList(true);
            }
        });

        RecyclerView recyclerView = contentView.findViewById(R.id.recycler);
        dataList = new ArrayList<>();
        SyLinearLayoutManager layoutManager = new SyLinearLayoutManager(mContext);
        layoutManager.setOrientation(SyLinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CoursesAdapter(mContext, R.layout.item_courses, dataList);
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Guests are sent to WechatLoginActivity and no course opens.
                if (!MyApplication.pref.isLogin()) {
                    Intent intent = new Intent(mContext, WechatLoginActivity.class);
                    startActivity(intent);
                    return;
                }
                // optString gives an empty string when ID is missing, which produces the path
                // "curriculum/".
                String showID = dataList.get(position).optString("ID");
                Log.e("showID", showID);
                Intent intent = new Intent(mContext, BrowserActivity.class);
                intent.putExtra("url", "curriculum/" + showID);
                startActivity(intent);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        recyclerView.setAdapter(adapter);
        // The first load runs as a refresh, so it asks for page 1.
        getList(true);
    }

    private void getList(final boolean isRefresh) {
        if (isRefresh) page = 1;
        ArrayMap<String, String> mapParms = new ArrayMap<>();
        mapParms.put("page", page + "");
        // This page size must match the full-page check of 15 in onSuccess.
        mapParms.put("limit", "15");
        MyApplication.httpServer.clsList(new RequestBean(mapParms)).enqueue(new LCallBack<JSONObject>(JSONObject.class) {
            @Override
            protected void onSuccess(JSONObject json) {
                Log.e("myClassProduct", json.toString());
                data = json;
                if (isRefresh) {
                    // Cleared only after a successful refresh, so a failed refresh keeps the rows
                    // already shown.
                    dataList.clear();
                }
                // The response must hold a "list" array. Its items are appended in the order
                // received.
                for (int i = 0; i < data.optJSONArray("list").length(); i++) {
                    dataList.add(data.optJSONArray("list").optJSONObject(i));
                }
                adapter.notifyDataSetChanged();
                if (isRefresh) {
                    refreshLayout.finishRefresh(true);
                } else {
                    refreshLayout.finishLoadMore(true);
                }
                // A short page ends paging. For example, page 3 returning 7 items sets page back
                // to 2 and marks no more data, so a later load-more asks for page 3 again. After a
                // short refresh, page drops to 0.
                if (data.optJSONArray("list").length() < 15) {
                    page--;
                    refreshLayout.setNoMoreData(true);
                } else {
                    refreshLayout.setNoMoreData(false);
                }
                // loadDialog is dismissed on both success and error.
                loadDialog.dismiss();
            }

            @Override
            protected void onError(String tip) {
                Log.e("myClassProduct", tip);
                if (isRefresh) {
                    refreshLayout.finishRefresh(false);
                } else {
                    // Only load-more undoes its increment, since a refresh has already set page to
                    // 1.
                    page--;
                    refreshLayout.finishLoadMore(false);
                }
                loadDialog.dismiss();
                showTipDialog(tip);
            }
        });


    }

    /**
     * Registered in onCreateView after fillView, so this event can arrive only after the first
     * getList has started.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void partialSelectedChange(BaseEvent.PartialSelectedChange bean) {
        //        刷新列表
        getList(true);
    }

}
