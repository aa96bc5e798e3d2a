/*
 * Shows a paged list of tests for the category id passed in the Intent. A pull-to-refresh layout
 * both reloads from page one and loads further pages at the bottom. page is the shared cursor:
 * refresh resets it to 1, load-more advances it, and getList's handlers step it back when a page
 * comes back short or fails. Every onResume triggers a refresh. Tapping a row sends a logged-out
 * user to login. Otherwise a bought test opens in the browser screen and any other test opens the
 * exam start screen.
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

public class LnztListActivity extends BaseActivity {
    LnztListAdapter adapter;
    List<JSONObject> dataList;
    private RefreshLayout refreshLayout;
    /**
     * Number of the last page requested. It starts at 1 and is reset to 1 by every refresh.
     */
    private int page = 1;
    private String test_category_id = "";
    /**
     * Must stay equal to the limit string sent in getList, because a reply with fewer rows than
     * this is taken as the last page.
     */
    private static final int pageSize = 15;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lnzt_list);
        findViewById(R.id.navigation_back).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        // getStringExtra gives null when the extra is absent, and that value is put into the
        // request parameters unchanged.
        test_category_id = getIntent().getStringExtra("test_category_id");

        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setEnableOverScrollDrag(true);
        refreshLayout.setRefreshHeader(new MaterialHeader(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this).setSpinnerStyle(SpinnerStyle.Scale));

        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // page is advanced before the request. onSuccess steps it back when the reply is
                // short, and onError when the request fails.
                page++;
                getList(false);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // page is not touched here; getList resets it to 1 itself when isRefresh is true.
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
                // Login is checked at tap time, not when the list loads, so logged-out users can
                // still browse the list.
                if (MyApplication.pref.isLogin()) {
                    JSONObject bean = dataList.get(position);
                    String showID = bean.optJSONObject("model").optString("ID");
                    // isBuy 1 opens test/show/<ID> in BrowserActivity. Any other value, including
                    // a missing field (optInt gives 0), goes to KsStartActivity with the ID.
                    if (bean.optInt("isBuy") == 1) {
                        Intent intent = new Intent(LnztListActivity.this, BrowserActivity.class);
                        intent.putExtra("url", "test/show/" + showID);
                        startActivity(intent);
                    } else {
                        Log.e("showID", showID);
                        Intent intent = new Intent(LnztListActivity.this, KsStartActivity.class);
                        intent.putExtra("showId", showID);
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(LnztListActivity.this, WechatLoginActivity.class);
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
    protected void onResume() {
        super.onResume();
        // autoRefresh plays the refresh animation and fires onRefresh, so the first load comes
        // through here rather than from onCreate. It also reloads the list whenever the screen
        // comes back to the front.
        refreshLayout.autoRefresh();
    }

    private void getList(final boolean isRefresh) {
        if (isRefresh) {
            page = 1;
        }
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("page", page + "");
        params.put("limit", "15");
        // courseId and year are always sent empty, so only test_category_id narrows the list.
        params.put("courseId", "");
        params.put("year", "");
        params.put("test_category_id", test_category_id);
        MyApplication.httpServer.testgetlist(new RequestBean(params)).enqueue(new LCallBack<JSONObject>(JSONObject.class) {
            @Override
            protected void onSuccess(JSONObject data) {
                Log.e("testgetlist", data.toString());
                // Only a refresh clears the rows; a load-more reply is appended after the rows
                // already shown.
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
                // Example with 15 per page: a load-more that moved page to 3 and got back 7 rows
                // sets page back to 2 and turns off further loading. page then again names the
                // last full page.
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
                    // A failed load-more undoes the page++ from onLoadMore, so the next attempt
                    // asks for the same page. A failed refresh leaves the rows already shown in
                    // place.
                    page--;
                    refreshLayout.finishLoadMore(false);
                }
                loadDialog.dismiss();
                showTipDialog(error);
            }
        });
    }
}
