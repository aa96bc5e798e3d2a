/*
 * Shows a paged, pull-to-refresh list of items for a category chosen from ids by index. getList
 * sends the page, a limit of 15 and ids[index] through httpServer.infogetlist and fills dataList,
 * which CircleChild2Adapter renders. Refresh restarts at page 1, load-more bumps the page before
 * its request, and a short or failed page steps it back. Tapping a row opens BrowserActivity at a
 * path built from the row's model ID.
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
import com.vellador.jwzk.adapter.CircleChild2Adapter;
import com.vellador.jwzk.base.LCallBack;
import com.vellador.jwzk.base.MyApplication;
import com.vellador.jwzk.bean.RequestBean;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CircleChildFragment2 extends BaseFragment {
    private RefreshLayout refreshLayout;
    private int page = 1;
    List<JSONObject> dataList = new ArrayList<>();
    CircleChild2Adapter adapter;
    /**
     * index picks the ids entry sent as category_id. As an int field it is 0 until set, which
     * selects the first id. A value outside 0–2 throws ArrayIndexOutOfBoundsException in getList.
     */
    int index;
    /**
     * Three category ids, chosen by index.
     */
    private String[] ids={"27B0254C2D0D45F58951A993F5B5511A","0B5B32925B604A10A7682D6D89431FA3","CE2503B9EA744F5A8BDABE2F36D7164E"};

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // This reuses the fragment_circle_child_1 layout, so the refreshLayout and recycler ids
        // are the same as in that fragment.
        View view = inflater.inflate(R.layout.fragment_circle_child_1, null);
        this.inflater = inflater;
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
                // The short-page check in onSuccess steps this back, as does a failure in onError.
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
        // The adapter gets the Context and the second item layout, not this fragment.
        adapter = new CircleChild2Adapter(mContext, R.layout.item_cricle_child_2, dataList);
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                Intent intent=new Intent();
                // For example, a model ID of 42 gives "jrq/show/42", passed to BrowserActivity as
                // the "url" extra.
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
        // The first load starts at page 1 as soon as the views are bound.
        getList(true);

    }

    private void getList(boolean isRefresh) {
        if (isRefresh)
            page = 1;
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("page", page + "");
        map.put("limit", "15");
        // index is read on every request, so changing it before a refresh switches the category
        // that gets loaded.
        map.put("category_id", ids[index]);
        MyApplication.httpServer.infogetlist(new RequestBean(map)).enqueue(new LCallBack<JSONObject>(JSONObject.class) {
            @Override
            protected void onSuccess(JSONObject data) {
                Log.e("myClassProduct", data.toString());
                // The old rows are cleared only on refresh and only once the reply arrives.
                // Load-more appends instead.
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
                // Tracing it: if page 2 returns 0 rows, page drops back to 1 and the footer is
                // told there is no more data. A full page of 15 leaves page as it is.
                if (data.optJSONArray("list").length() < 15) {
                    page--;
                    refreshLayout.setNoMoreData(true);
                } else
                    refreshLayout.setNoMoreData(false);
                // getList never shows loadDialog itself, so this only closes it if some other call
                // left it open.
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

}
