/*
 * Pages horizontally through the subjects in the shared KdlxConst list, one full-width
 * RecyclerView page at a time. A PagerSnapHelper and a scroll listener keep showPosition on the
 * settled page and update the favourite icon for it. The bottom tabs toggle answer display in the
 * adapter, open KdlxDtkActivity with request code 1, and share a help link for the current
 * subject. The favourite button toggles the current subject on the server. onActivityResult then
 * reacts to the codes the child screens return: it can close the pager, reset it to the first
 * page, jump to a page, or redraw the pages.
 */
package com.vellador.jwzk.ksKdlx.kdlx;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.util.ArrayMap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.vellador.jwzk.R;
import com.vellador.jwzk.Util.AlertDialog;
import com.vellador.jwzk.activity.BaseActivity;
import com.vellador.jwzk.base.LCallBack;
import com.vellador.jwzk.base.MyAppConst;
import com.vellador.jwzk.base.MyApplication;
import com.vellador.jwzk.bean.RequestBean;
import com.vellador.jwzk.ksKdlx.bean.KdlxSubject;

import java.util.List;

import org.json.JSONObject;

public class KdlxActivity extends BaseActivity implements View.OnClickListener {

    LinearLayoutManager mPagerLayoutManager;
    KdlxPageAdapter mRecyclerViewAdapter;
    ViewGroup mPagerWrap;
    RecyclerView mRecyclerView;
    SnapHelper mSnapHelper;
    ImageView anserImg;
    TextView anserText;
    /**
     * Whether answers are shown. It starts false and is flipped by tab_2; setShowAnser then passes
     * it on to the adapter.
     */
    boolean showAnser;
    ImageView collection;

    /**
     * The index in KdlxConst.getInstance().list of the page on screen. The favourite, share and
     * collectionAction code all read the subject at this index.
     */
    int showPosition = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kdlx);

        // 标题
        TextView title = findViewById(R.id.title);
        String _title = getIntent().getStringExtra("title");
        title.setText((_title == null ? "考点练习" : _title));

        // 返回按钮
        findViewById(R.id.navigation_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        collection = findViewById(R.id.collection);
        collection.setOnClickListener(this);

        findViewById(R.id.tab_1).setOnClickListener(this);
        findViewById(R.id.tab_2).setOnClickListener(this);
        findViewById(R.id.tab_3).setOnClickListener(this);

        anserImg = findViewById(R.id.anser_image);
        anserText = findViewById(R.id.anser_title);
        showAnser = false;

        mPagerWrap = findViewById(R.id.pagerWrap);
        // Puts this activity in the shared holder, next to the subject list that the adapter pages
        // through.
        KdlxConst.getInstance().activity = this;

        mRecyclerView = new RecyclerView(this);
        mPagerLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(mPagerLayoutManager);
        mRecyclerViewAdapter = new KdlxPageAdapter();
        mRecyclerView.setAdapter(mRecyclerViewAdapter);
        mPagerWrap.addView(mRecyclerView);

        //实例化SnapHelper 并绑定刚刚的RecyclerView
        mSnapHelper = new PagerSnapHelper() {
            @Override
            public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
                int targetPos = super.findTargetSnapPosition(layoutManager, velocityX, velocityY);
                Log.e("xiaxl: ", "targetPos: " + targetPos);
                List<KdlxSubject> data = KdlxConst.getInstance().list;
                if (targetPos < data.size()) {
                    Log.e("isCollection", data.get(targetPos).isCollection() + "");
                    showPage(targetPos);
                    showPosition = targetPos;
                }
                if (targetPos == data.size()) {
                    Intent intent = new Intent(KdlxActivity.this, KdlxDtkActivity.class);
                    startActivityForResult(intent, 1);
                }
                return targetPos;
            }
        };
        mSnapHelper.attachToRecyclerView(mRecyclerView);
        // A slow drag snaps without a fling, so findTargetSnapPosition is not called for it. The
        // page is taken here too, once the pager comes to rest.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                View snapView = mSnapHelper.findSnapView(mPagerLayoutManager);
                // The scroll listener only acts once scrolling has stopped and a snapped child is
                // found, so pages passed over mid-scroll do not change showPosition.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && snapView != null) {
                    showPosition = mPagerLayoutManager.getPosition(snapView);
                    showPage(showPosition);
                }
            }
        });
        // Shows the icon for the first page. KdlxCountActivity fills the list and starts this
        // screen only after the response list is not empty.
        showPage(showPosition);
    }

    /**
     * Only switches the favourite icon to match the subject at pos; it does not scroll the pager.
     */
    private void showPage(int pos) {
        if (KdlxConst.getInstance().list.get(pos).isCollection()) {
            collection.setImageResource(R.mipmap.collection);
        } else {
            collection.setImageResource(R.mipmap.uncollection);
        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tab_2) {
            showAnser = !showAnser;
            setShowAnser();
        } else if (v.getId() == R.id.tab_1) {
            Intent intent = new Intent(this, KdlxDtkActivity.class);
            startActivityForResult(intent, 1);
        } else if (v.getId() == R.id.tab_3) {
            // Builds the share path from the current subject's id; for an id of 42 the path is
            // /subject/help/42/1.
            showShare("/subject/help/" + KdlxConst.getInstance().list.get(showPosition).getId() + "/1");
        } else if (v.getId() == R.id.collection) {
            KdlxSubject subject = KdlxConst.getInstance().list.get(showPosition);
            Log.e("collectionAction", subject.getId());
            // Removing a favourite first asks for confirmation in a dialog, and only the positive
            // button calls collectionAction. Adding a favourite sends the request straight away.
            if (subject.isCollection()) {
                new AlertDialog(this).builder()
                        .setGone()
                        .setTitle("提示")
                        .setMsg("确定要删除该收藏吗？")
                        .setNegativeButton("取消", Color.parseColor("#333333"), null)
                        .setPositiveButton("删除", Color.parseColor("#00c000"), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                collectionAction();
                            }
                        })
                        .show();
            }else{
                collectionAction();
            }
        }
    }

    /**
     * The same request with action SUBJECT is sent both to add and to remove a favourite. The
     * subject is taken when the call starts, so the success callback flips that same subject even
     * if showPosition changes while the request is pending. The local flag and the icon change
     * only after the server reports success.
     */
    private void collectionAction() {
        KdlxSubject subject = KdlxConst.getInstance().list.get(showPosition);
        loadDialog.show();
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("id", subject.getId());
        params.put("action", "SUBJECT");
        MyApplication.httpServer.collection(new RequestBean(params)).enqueue(new LCallBack<JSONObject>(JSONObject.class) {
            @Override
            protected void onSuccess(JSONObject data) {
                Log.e("getSelectResult", data.toString());
                subject.setCollection(!subject.isCollection());
                loadDialog.dismiss();
                if(subject.isCollection()){
                    showTipDialog("添加收藏成功");
                    collection.setImageResource(R.mipmap.collection);
                }else {
                    showTipDialog("删除成功");
                    collection.setImageResource(R.mipmap.uncollection);
                }
            }

            @Override
            protected void onError(String message) {
                Log.e("getSelectResult", message);
                loadDialog.dismiss();
                showTipDialog(message);
            }
        });
    }


    /**
     * Keeps the tab_2 icon and text colour in step with showAnser, then passes the flag to the
     * adapter so the pages can show or hide answers.
     */
    private void setShowAnser() {
        if (showAnser) {
            anserImg.setImageResource(R.mipmap.ks_tab_2_selected);
            anserText.setTextColor(getResources().getColor(R.color.themeColor));
        } else {
            anserImg.setImageResource(R.mipmap.ks_tab_2);
            anserText.setTextColor(getResources().getColor(R.color.textBlack));
        }
        mRecyclerViewAdapter.setShowAnser(showAnser);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == -2) {
            finish();
        } else if (requestCode == 1 && resultCode == -1) {
            // The adapter is notified before the scroll, so the jump to position 0 uses the
            // current data. showPosition and the icon are then reset by hand, since
            // scrollToPosition does not go through the snap helper.
            mRecyclerViewAdapter.notifyDataSetChanged();
            mRecyclerView.scrollToPosition(0);
            showPosition = 0;
            showPage(0);
        } else if (requestCode == 1 && resultCode > 0) {
            // Positive result codes are 1-based page numbers: a result of 5 scrolls to position 4
            // and makes it the current page.
            mRecyclerView.scrollToPosition(resultCode - 1);
            showPosition = resultCode - 1;
            showPage(showPosition);
        } else if (requestCode == 2 && resultCode == -3) {
            mRecyclerViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Fills a OnekeyShare dialog for the given path. The title link, the link and the site URL all
     * use MyAppConst.BASE_URL + "/#" + url.
     */
    private void showShare(String url) {
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        // 标题
        oks.setTitle("您的好友向您求助");
        // 标题链接
        oks.setTitleUrl(MyAppConst.BASE_URL + "/#" + url);
        // 分享文本
        oks.setText("您的好友向您求助");
        // 图片地址
        oks.setImageUrl("http://static.example/upload/images/SITE_DEMO_SITE/201810/19/eb868f0d358e4a5e8e86d049ae006473.jpg");
        // 链接
        oks.setUrl(MyAppConst.BASE_URL + "/#" + url);
        // 站点名称
        oks.setSite(getString(R.string.app_name));
        // 站点地址
        oks.setSiteUrl(MyAppConst.BASE_URL + "/#" + url);
        // 启动分享GUI
        oks.show(this);
    }
}
