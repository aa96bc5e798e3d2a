/*
 * Shows a paged list of tests for one of two fixed categories, chosen by two tabs, with the same
 * refresh and paging flow as the single-category list. selected indexes ids and is sent as
 * test_category_id. Switching tabs updates selected and the tab highlight, then triggers a refresh
 * that resets page to 1 and replaces the rows. Each onResume also refreshes. Taps follow the same
 * login and purchase rules, and the exam start screen also gets a title chosen from the current
 * tab.
 */
package com.vellador.jwzk.ksKdlx;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.ArrayMap;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.vellador.jwzk.R;
import com.vellador.jwzk.Util.SyLinearLayoutManager;
import com.vellador.jwzk.activity.BaseActivity;
import com.vellador.jwzk.activity.BrowserActivity;
import com.vellador.jwzk.activity.loginReg.WechatLoginActivity;
import com.vellador.jwzk.base.LCallBack;
import com.vellador.jwzk.base.MyApplication;
import com.vellador.jwzk.bean.RequestBean;
import com.vellador.jwzk.ksKdlx.ks.page.KsStartActivity;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MoniPageActivity extends BaseActivity implements View.OnClickListener {
    private TextView tab1, tab2;
    LnztListAdapter adapter;
    List<JSONObject> dataList;
    private RefreshLayout refreshLayout;
    /**
     * Index into ids of the active tab: 0 for tab_1, 1 for tab_2. It also picks the title passed
     * to KsStartActivity.
     */
    private int selected = 0;
    /**
     * Number of the last page requested. It is advanced before a load-more request and stepped
     * back by getList's handlers when the reply is short or the request fails.
     */
    private int page = 1;
    /**
     * Category ids sent as test_category_id, in tab order.
     */
    private String[] ids = {"DAB5A7A2C1354AA5826544334FFAFFED"
            , "302A030C537D40488B3209F23A0CCFB2"};
    /**
     * Must equal the limit sent in getList, because a reply with fewer rows marks the last page.
     */
    private static final int pageSize = 15;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moni_page);
        tab1 = (TextView) findViewById(R.id.tab_1);
        tab2 = (TextView) findViewById(R.id.tab_2);
        // tab_1 starts highlighted to match the initial selected value of 0.
        tab1.setSelected(true);
        tab1.setOnClickListener(this);
        tab2.setOnClickListener(this);

        findViewById(R.id.navigation_back).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setEnableOverScrollDrag(true);
        refreshLayout.setRefreshHeader(new MaterialHeader(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this).setSpinnerStyle(SpinnerStyle.Scale));

        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // page is advanced before the request. The handlers in getList undo this on a
                // short reply or a failure.
                page++;
                getList(false);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                getList(true);
            }
        });

        final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler);
        dataList = new ArrayList<>();
        SyLinearLayoutManager layoutManager = new SyLinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new LnztListAdapter(this, R.layout.item_lnzt, dataList);
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                if (MyApplication.pref.isLogin()) {
                    JSONObject bean = dataList.get(position);
                    String showID = bean.optJSONObject("model").optString("ID");
                    if (bean.optInt("isBuy") == 1) {
                        Intent intent = new Intent(MoniPageActivity.this, BrowserActivity.class);
                        intent.putExtra("url", "test/show/" + showID);
                        startActivity(intent);
                    } else {
                        Log.e("showID", showID);
                        Intent intent = new Intent(MoniPageActivity.this, KsStartActivity.class);
                        intent.putExtra("showId", showID);
                        // The title comes from the tab that is active when the row is tapped.
                        intent.putExtra("title",selected==0?"模拟试题":"通关密卷");
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(MoniPageActivity.this, WechatLoginActivity.class);
                    startActivity(intent);
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // Tapping the tab that is already selected returns early, so it causes no reload.
        if (v.isSelected()) {
            return;
        }
        if (v.getId() == R.id.tab_1) {
            tab1.setSelected(true);
            tab2.setSelected(false);
            selected = 0;
        } else {
            tab1.setSelected(false);
            tab2.setSelected(true);
            selected = 1;
        }
        // The old tab's rows are cleared only when the new reply arrives, so they stay visible
        // until then and remain if the request fails.
        refreshLayout.autoRefresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This fires onRefresh, which is how the first load happens. It also reloads the current
        // tab whenever the screen returns to the front.
        refreshLayout.autoRefresh();
    }

    private void getList(final boolean isRefresh) {
        if (isRefresh) {
            page = 1;
        }
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("page", page + "");
        params.put("limit", "15");
        params.put("test_category_id", ids[selected]);
        MyApplication.httpServer.testgetlist(new RequestBean(params)).enqueue(new LCallBack<JSONObject>(JSONObject.class) {
            @Override
            protected void onSuccess(JSONObject data) {
                Log.e("testgetlist", data.toString());
                // Only a refresh clears the rows; a load-more appends.
                if (isRefresh) {
                    dataList.clear();
                }
                for (int i = 0; i < data.optJSONArray("list").length(); i++) {
                    dataList.add(data.optJSONArray("list").optJSONObject(i));
                }
                adapter.notifyDataSetChanged();
                if (isRefresh) {
                    refreshLayout.finishRefresh(true);
                } else {
                    refreshLayout.finishLoadMore(true);
                }
                // Example: page 2 returns 15 rows, so more can load. Page 3 then returns 4, so
                // page goes back to 2 and the footer stops loading until the next refresh.
                if (data.optJSONArray("list").length() < pageSize) {
                    page--;
                    refreshLayout.setNoMoreData(true);
                } else {
                    refreshLayout.setNoMoreData(false);
                }
                loadDialog.dismiss();
            }

            @Override
            protected void onError(String error) {
                Log.e("myClassProduct", error);
                if (isRefresh) {
                    refreshLayout.finishRefresh(false);
                } else {
                    // A failed load-more undoes the page++, so the next attempt asks for the same
                    // page.
                    page--;
                    refreshLayout.finishLoadMore(false);
                }
                loadDialog.dismiss();
                showTipDialog(error);
            }
        });
    }
}
