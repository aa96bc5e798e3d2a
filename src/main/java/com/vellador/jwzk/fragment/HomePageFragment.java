/*
 * Builds and drives the home screen: a pull-to-refresh layout, an image banner, a grid of
 * navigation entries and three news lists, all filled from JSON that the companion model fetches.
 * On creation it shows the loading dialog and asks the model for the category list.
 * getPartialListSuccess then settles the current category id in preferences, posts the result on
 * EventBus and requests home data. The success path of that request fills the banner, grid and
 * lists and closes both the dialog and the refresh spinner. Pull refresh and category-change
 * events rerun only the home-data request, and click handlers turn positions into activity
 * launches using ids and links read from the model's stored data.
 */
package com.vellador.jwzk.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.vellador.jwzk.R;
import com.vellador.jwzk.Util.CustomGridView;
import com.vellador.jwzk.Util.DensityUtil;
import com.vellador.jwzk.Util.GlideApp;
import com.vellador.jwzk.Util.SyLinearLayoutManager;
import com.vellador.jwzk.activity.BrowserActivity;
import com.vellador.jwzk.activity.KdlxBrowserActivity;
import com.vellador.jwzk.activity.loginReg.WechatLoginActivity;
import com.vellador.jwzk.adapter.HomeNavAdapter;
import com.vellador.jwzk.adapter.HomeNews1Adapter;
import com.vellador.jwzk.adapter.HomeNews2Adapter;
import com.vellador.jwzk.base.BaseEvent;
import com.vellador.jwzk.base.MyApplication;
import com.vellador.jwzk.ksKdlx.ErrorListActivity;
import com.vellador.jwzk.ksKdlx.LnztListActivity;
import com.vellador.jwzk.ksKdlx.MoniPageActivity;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class HomePageFragment extends BaseFragment implements View.OnClickListener {
    private RefreshLayout refreshLayout;
    /**
     * Created in onCreateView after fillView, so the listeners set up in fillView only dereference
     * it when they fire, never during setup.
     */
    private HomePageModel model;
    private View contentView;
    private Banner banner;
    private HomeNavAdapter navAdapter;
    private HomeNews1Adapter news1Adapter;
    private HomeNews2Adapter news2Adapter;
    private HomeNews2Adapter news3Adapter;
    /**
     * Backs the grid adapter, so an index here is the same as a grid position. It is filled only
     * by setNavData, which the grid click handler relies on for LINK_URL lookups.
     */
    List<JSONObject> navList;
    /**
     * These three lists are handed to their adapters by reference, so they are refilled in place
     * with clear and add, followed by notifyDataSetChanged, rather than replaced.
     */
    private List<JSONObject> news1List;
    private List<JSONObject> news2List;
    private List<JSONObject> news3List;
    private RecyclerView newsRecycler1;
    private RecyclerView newsRecycler2;
    private RecyclerView newsRecycler3;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_page, null);
        this.inflater = inflater;
        fillView(view);
        // Registration must happen before partialSelectedChange can receive category changes.
        EventBus.getDefault().register(this);
        // The dialog stays up until either getHomeDataSuccess or getDataError dismisses it, which
        // covers both the success and the failure outcome of the request chain started below.
        loadDialog.show();
        model=new HomePageModel(this);
        model.getPartialList();
        return view;
    }

    @Override
    protected void fillView(View view) {
        super.fillView(view);
        contentView = view;
        refreshLayout = (RefreshLayout) view.findViewById(R.id.refreshLayout);

        refreshLayout.setEnableOverScrollDrag(true);
        MaterialHeader header = new MaterialHeader(mContext);
        refreshLayout.setRefreshHeader(header);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // A pull refresh reloads home data only. finishRefresh is called from
                // getHomeDataSuccess or getDataError.
                model.getHomeData();
            }
        });

        view.findViewById(R.id.nav_center).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the category title only posts HomePageShowLayout; this fragment has no
                // subscriber for that event itself.
                EventBus.getDefault().post(new BaseEvent.HomePageShowLayout());
            }
        });
        banner = (Banner) view.findViewById(R.id.banner);
        ViewGroup.LayoutParams bannerParams=banner.getLayoutParams();
        int width= DensityUtil.widthPixels();
        // Keeps the banner at a 478:243 width-to-height ratio of the screen width; the float
        // multiply keeps the fraction until the cast. For example, a width of 1080 gives
        // 243*1080/478 = 549.04, which truncates to 549.
        bannerParams.height= (int) (243f*width/478);
        //设置banner样式
        banner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR);
        //设置图片加载器
        banner.setImageLoader(new ImageLoader() {
            @Override
            public void displayImage(Context context, Object path, ImageView imageView) {
                GlideApp.with(context).load(path).into(imageView);
            }
        });
        // The banner starts with no images; the real URLs arrive later through setBannerData.
        List<String> images = new ArrayList<>();
        banner.setImages(images);
        //设置banner动画效果
        banner.setBannerAnimation(Transformer.Default);
        //设置自动轮播，默认为true
        banner.isAutoPlay(false);
        //设置轮播时间
        banner.setDelayTime(3000);
        //设置指示器位置（当banner模式中有指示器时）
        banner.setIndicatorGravity(BannerConfig.CENTER);
        //banner设置方法全部调用完毕时最后调用
        banner.start();
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                String linkUrl = model.getBannerLink(position);
                // getBannerLink returns an empty string when a banner has no LINK_URL, so such
                // banners ignore taps.
                if (linkUrl.length() == 0)
                    return;
                Intent intent = new Intent(mContext, BrowserActivity.class);
                intent.putExtra("url", linkUrl);
                startActivity(intent);
            }
        });

        CustomGridView gridView = (CustomGridView) view.findViewById(R.id.grid_view);
        navList = new ArrayList<>();
        navAdapter = new HomeNavAdapter(mContext, navList);
        gridView.setAdapter(navAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The login check comes first, so every grid entry, including the fixed positions
                // below, sends logged-out users to the login screen.
                if (!MyApplication.pref.isLogin()) {
                    Intent intent = new Intent(mContext, WechatLoginActivity.class);
                    startActivity(intent);
                    return;
                }
                // Positions 0 to 3 open fixed screens, and each branch returns, so the order of
                // these checks does not matter. Any position from 4 upward falls through to the
                // browser.
                if (position==3){
                    Intent intent = new Intent(mContext, ErrorListActivity.class);
                    startActivity(intent);
                    return;
                }
                if (position==0){
                    Intent intent = new Intent(mContext, KdlxBrowserActivity.class);
                    startActivity(intent);
                    return;
                }
                if (position==1){
                    Intent intent = new Intent(mContext, LnztListActivity.class);
                    // Passes on the text after "test/" in the entry's LINK_URL. For example,
                    // "/exam/test/12" splits into "/exam/" and "12", and "12" is sent as
                    // test_category_id.
                    intent.putExtra("test_category_id",navList.get(position).optString("LINK_URL").split("test/")[1]);
                    startActivity(intent);
                    return;
                }
                if (position==2){
                    Intent intent = new Intent(mContext, MoniPageActivity.class);
                    startActivity(intent);
                    return;
                }
                String linkUrl=navList.get(position).optString("LINK_URL");
                // Drops the first character of the link, so "/news/5" becomes "news/5", matching
                // the relative form of the other browser URLs built in this class.
                linkUrl=linkUrl.substring(1,linkUrl.length());

                Intent intent = new Intent(mContext, BrowserActivity.class);
                intent.putExtra("url", linkUrl);
                startActivity(intent);
            }
        });

        news1List = new ArrayList<>();
        newsRecycler1 = (RecyclerView) view.findViewById(R.id.news_recyclerView1);
        SyLinearLayoutManager layoutManager = new SyLinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayout.VERTICAL);
        layoutManager.setScrollEnabled(false);
        newsRecycler1.setLayoutManager(layoutManager);
        // The first list uses its own adapter and item layout; lists 2 and 3 share
        // HomeNews2Adapter with item_home_news2.
        news1Adapter = new HomeNews1Adapter(mContext, R.layout.item_home_news1, news1List);

        news1Adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                Log.e("item",""+position);
                // Maps the tapped row to the same index in the stored "lsHotDot" list and reads
                // that entry's model.SHOW_ID. The key must match the array that getHomeDataSuccess
                // copies into news1List, or a row opens the wrong item.
                String showId=model.getShowId("lsHotDot",position);
                Log.e("showId",showId);
                Intent intent = new Intent(mContext, BrowserActivity.class);
                intent.putExtra("url","news/show/"+showId);
                startActivity(intent);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        newsRecycler1.setAdapter(news1Adapter);

        news2List = new ArrayList<>();
        newsRecycler2 = (RecyclerView) view.findViewById(R.id.news_recyclerView2);
        SyLinearLayoutManager layoutManager2 = new SyLinearLayoutManager(mContext);
        layoutManager2.setOrientation(LinearLayout.VERTICAL);
        layoutManager2.setScrollEnabled(false);
        newsRecycler2.setLayoutManager(layoutManager2);
        news2Adapter = new HomeNews2Adapter(mContext, R.layout.item_home_news2, news2List);
        news2Adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                Log.e("item",""+position);
                // "lsNews" matches the array that getHomeDataSuccess copies into news2List.
                String showId=model.getShowId("lsNews",position);
                Log.e("showId",showId);
                Intent intent = new Intent(mContext, BrowserActivity.class);
                intent.putExtra("url","news/show/"+showId);
                startActivity(intent);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        newsRecycler2.setAdapter(news2Adapter);


        news3List = new ArrayList<>();
        newsRecycler3 = (RecyclerView) view.findViewById(R.id.news_recyclerView3);
        SyLinearLayoutManager layoutManager3 = new SyLinearLayoutManager(mContext);
        layoutManager3.setOrientation(LinearLayout.VERTICAL);
        layoutManager3.setScrollEnabled(false);
        newsRecycler3.setLayoutManager(layoutManager3);
        news3Adapter = new HomeNews2Adapter(mContext, R.layout.item_home_news2, news3List);
        news3Adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                Log.e("item",""+position);
                // "lsPolicy" matches the array that getHomeDataSuccess copies into news3List.
                String showId=model.getShowId("lsPolicy",position);
                Log.e("showId",showId);
                Intent intent = new Intent(mContext, BrowserActivity.class);
                intent.putExtra("url","news/show/"+showId);
                startActivity(intent);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        newsRecycler3.setAdapter(news3Adapter);

        // All three "more" buttons share this fragment as their listener and are told apart by
        // view id in onClick.
        view.findViewById(R.id.list_1_more).setOnClickListener(this);
        view.findViewById(R.id.list_2_more).setOnClickListener(this);
        view.findViewById(R.id.list_3_more).setOnClickListener(this);

    }

    private void hideTab(){
        contentView.findViewById(R.id.list_layout_1).setVisibility(View.GONE);
        contentView.findViewById(R.id.list_layout_2).setVisibility(View.GONE);
        contentView.findViewById(R.id.list_layout_3).setVisibility(View.GONE);
    }

    /**
     * Keeps the stored category id if it still appears in lsCategory and shows that category's
     * title. Otherwise it stores and shows the first category instead. For example, with a stored
     * id "7" and ids ["3","7"], the title of "7" is shown; with a stored id "9", the id is reset
     * to "3".
     */
    protected void getPartialListSuccess(JSONObject result) {
        TextView textView = (TextView) contentView.findViewById(R.id.nav_center_text);
        // An empty stored id means no category has been chosen yet, so the first entry of
        // lsCategory is taken directly.
        if (MyApplication.pref.gettId().equals("") || MyApplication.pref.gettId().length()==0 || MyApplication.pref.gettId() ==null) {
            MyApplication.pref.settId(result.optJSONArray("lsCategory").optJSONObject(0).optString("ID"));
            textView.setText(result.optJSONArray("lsCategory").optJSONObject(0).optString("TITLE"));
        } else {
            boolean isPartialIdInList = false;
            // The loop does not stop at a match, so if ids repeat, the title of the last matching
            // entry is the one shown.
            for (int i = 0; i < result.optJSONArray("lsCategory").length(); i++) {
                String id = result.optJSONArray("lsCategory").optJSONObject(i).optString("ID");
                if (MyApplication.pref.gettId().equals(id)) {
                    textView.setText(result.optJSONArray("lsCategory").optJSONObject(i).optString("TITLE"));
                    isPartialIdInList = true;
                }
            }
            if (!isPartialIdInList) {
                MyApplication.pref.settId(result.optJSONArray("lsCategory").optJSONObject(0).optString("ID"));
                textView.setText(result.optJSONArray("lsCategory").optJSONObject(0).optString("TITLE"));
            }
        }
        // Shares the whole category response with other EventBus subscribers before the home data
        // is loaded.
        EventBus.getDefault().post(new BaseEvent.MainGetPPartial(result));
        // Home data is requested only after the category id is settled, which chains the two
        // requests in that order.
        model.getHomeData();
    }

    /**
     * Handles failure from both the category request and the home-data request. It closes the
     * dialog, ends any pull refresh with a failed state, and shows the message.
     */
    protected void getDataError(String error) {
        loadDialog.dismiss();
        refreshLayout.finishRefresh(false);
        showToast(error);
    }

    protected void setBannerData(List<String> urlList) {
        // start is called again after setImages so that the banner rebuilds its pages from the new
        // URL list.
        banner.setImages(urlList);
        banner.start();
    }

    protected void setNavData(List<JSONObject> jsonObjectList) {
        // Refills the list instance the grid adapter already holds, so the adapter sees the new
        // menu without being replaced.
        navList.clear();
        navList.addAll(jsonObjectList);
        navAdapter.notifyDataSetChanged();
    }

    /**
     * Copies the "list" arrays under lsHotDot, lsNews and lsPolicy into lists 1, 2 and 3. This is
     * the same key-to-list pairing that the item click handlers pass to getShowId.
     */
    protected void getHomeDataSuccess(JSONObject homeData) {
        news1List.clear();
        news2List.clear();
        news3List.clear();
        String[] keyList = {"lsHotDot", "lsNews", "lsPolicy"};
        for (int i = 0; i < homeData.optJSONObject(keyList[0]).optJSONArray("list").length(); i++) {
            JSONObject item = homeData.optJSONObject(keyList[0]).optJSONArray("list").optJSONObject(i);
            news1List.add(item);
        }
        for (int i = 0; i < homeData.optJSONObject(keyList[1]).optJSONArray("list").length(); i++) {
            JSONObject item = homeData.optJSONObject(keyList[1]).optJSONArray("list").optJSONObject(i);
            news2List.add(item);
        }
        for (int i = 0; i < homeData.optJSONObject(keyList[2]).optJSONArray("list").length(); i++) {
            JSONObject item = homeData.optJSONObject(keyList[2]).optJSONArray("list").optJSONObject(i);
            news3List.add(item);
        }
        // The dialog and refresh spinner are ended before the adapters are notified. The model
        // calls this method last, after setBannerData and setNavData.
        loadDialog.dismiss();
        refreshLayout.finishRefresh(true);

        news1Adapter.notifyDataSetChanged();
        news2Adapter.notifyDataSetChanged();
        news3Adapter.notifyDataSetChanged();
    }

    /**
     * Runs on the main thread because the handler updates a TextView and shows the dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void partialSelectedChange(BaseEvent.PartialSelectedChange partialSelectedChange) {
        TextView textView = (TextView) contentView.findViewById(R.id.nav_center_text);
        textView.setText(partialSelectedChange.getJsonObject().optString("TITLE"));
        // The new id is saved before reloading, so a later getPartialListSuccess will recognise it
        // as the current category.
        MyApplication.pref.settId(partialSelectedChange.getJsonObject().optString("ID"));
        loadDialog.show();
        model.getHomeData();
    }

    /**
     * Each "more" button opens the browser with a relative URL: list 1 maps to "news/1", list 2 to
     * "news/2" and list 3 to "news/3".
     */
    @Override
    public void onClick(View v) {
        if (v.getId()==R.id.list_1_more){
            Intent intent=new Intent(mContext, BrowserActivity.class);
            intent.putExtra("url","news/1");
            startActivity(intent);
        }
        else if (v.getId()==R.id.list_2_more){
            Intent intent=new Intent(mContext,BrowserActivity.class);
            intent.putExtra("url","news/2");
            startActivity(intent);
        }
        else if (v.getId()==R.id.list_3_more){
            Intent intent=new Intent(mContext,BrowserActivity.class);
            intent.putExtra("url","news/3");
            startActivity(intent);
        }
    }
}
