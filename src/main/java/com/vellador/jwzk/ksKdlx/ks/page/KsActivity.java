/*
 * Shows the exam questions as a horizontal pager and keeps the header, bottom bar and countdown in
 * step with it. Questions come from KsConst's list. From the mode flag and the remaining time,
 * onCreate decides whether to submit at once, start the countdown or just open answering, then
 * registers for TimeEvent so each tick redraws the clock and the zero tick submits. The answer
 * sheet KsDtkActivity is opened for request 1 by the bottom bar, by paging past the last question
 * and on submission; its result code either closes this page or jumps to a question.
 */
package com.vellador.jwzk.ksKdlx.ks.page;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.vellador.jwzk.R;
import com.vellador.jwzk.activity.BaseActivity;
import com.vellador.jwzk.base.BaseEvent;
import com.vellador.jwzk.ksKdlx.bean.KdlxSubject;
import com.vellador.jwzk.ksKdlx.ks.KsConst;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class KsActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout topLayout;// 类型x 计数
    private TextView questionType;
    private TextView indexNumber;
    private QMUIRoundButton timeButton;
    private LinearLayout bottomLayout;


    LinearLayoutManager mPagerLayoutManager;
    RecyclerView mRecyclerView;
    KsPageAdapter mRecyclerViewAdapter;
    ViewGroup mPagerWrap;
    SnapHelper mSnapHelper;
    /**
     * Index of the page in view; both the fling path and the idle-scroll path update it.
     */
    int showPosition = 0;

    private void httpGetSub(int index){
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        
        setContentView(R.layout.activity_ks);


        String title = getIntent().getStringExtra("title");
        ((TextView)findViewById(R.id.title)).setText(title == null ? "历年真题" : title);
        findViewById(R.id.navigation_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        topLayout = findViewById(R.id.top_layout);
        questionType = findViewById(R.id.question_type);
        indexNumber = findViewById(R.id.index_number);
        timeButton = findViewById(R.id.time);
        timeButton.setVisibility(View.INVISIBLE);
        // In formal mode with time left, the countdown is only started when none is running, so
        // returning to this page does not start a second Timer.
        if (KsConst.getInstance().isFormalTest){
            if (KsConst.getInstance().getTimeLength() == 0){
                // 结束
                endTest();
            }else {
                // 继续考试
                timeButton.setVisibility(View.VISIBLE);
                if (KsConst.getInstance().isTestEnd()){
                    // 倒计时没有运行
                    KsConst.getInstance().timeStart();
                }
            }
        }else {
            // Practice mode has no timer but must count as not ended, so answers stay hidden and
            // the bottom bar stays visible.
            KsConst.getInstance().setTestEnd(false);
        }

        bottomLayout = findViewById(R.id.bottom_layout);
        findViewById(R.id.bottom_layout).setOnClickListener(this);

        // sortId is 1-based; the default 1 opens the first question, page 0.
        int sortId = getIntent().getIntExtra("sortId",1);

        mPagerWrap = findViewById(R.id.pagerWrap);
    
        // Stored in the shared session so code that holds KsConst can reach this activity.
        KsConst.getInstance().activity = this;

        mRecyclerView = new RecyclerView(this);

        mPagerLayoutManager = new LinearLayoutManager(this,RecyclerView.HORIZONTAL,false);
        mRecyclerView.setLayoutManager(mPagerLayoutManager);

        mRecyclerViewAdapter = new KsPageAdapter();
        mRecyclerView.setAdapter(mRecyclerViewAdapter);
        mPagerWrap.addView(mRecyclerView);

        // Called on a fling. It updates the header for the target page and, when the target is one
        // past the last question while the test is running, opens the answer sheet.
        mSnapHelper = new PagerSnapHelper(){
            @Override
            public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
                int targetPos = super.findTargetSnapPosition(layoutManager, velocityX, velocityY);
                Log.e("xiaxl: ","targetPos: "+targetPos);
                List<KdlxSubject> list = KsConst.getInstance().list;
                if (targetPos < list.size()){
                    showPosition = targetPos;
                    showPage(targetPos);
                }

                // 滑过最后一题时打开答题卡
                if (targetPos == list.size() && !KsConst.getInstance().isTestEnd()){
                    Intent intent = new Intent(KsActivity.this,KsDtkActivity.class);
                    startActivityForResult(intent,1);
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
                if (newState == RecyclerView.SCROLL_STATE_IDLE && snapView != null) {
                    showPosition = mPagerLayoutManager.getPosition(snapView);
                    showPage(showPosition);
                }
            }
        });

        // Converts the 1-based sortId to a list index; for example, sortId 3 shows page 2.
        int sub = sortId - 1;
        showPage(sub);
        mRecyclerView.scrollToPosition(sub);

        // Registered for TimeEvent; timeEvent runs on the main thread because it writes to views.
        EventBus.getDefault().register(this);
    }

    /**
     * Header text comes from the subject. Answers are shown and the bottom bar hidden exactly when
     * the test has ended.
     */
    private void showPage(int position){
        KdlxSubject subject = KsConst.getInstance().list.get(position);

        indexNumber.setText(subject.getIndexCountString());
        questionType.setText(subject.getType().getTypeString());

        mRecyclerViewAdapter.setShowAnser(KsConst.getInstance().isTestEnd());
        if (KsConst.getInstance().isTestEnd()){
            bottomLayout.setVisibility(View.GONE);
        }else {
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bottom_layout){
            // 打开答题卡
            Intent intent = new Intent(KsActivity.this,KsDtkActivity.class);
            startActivityForResult(intent,1);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void timeEvent(BaseEvent.TimeEvent event){
        // The zero tick ends the test and opens submission; the clock is still drawn, as 00:00:00.
        if (event.getTime() == 0){
            endTest();
        }

        // Splits the seconds into hours, minutes and seconds. For 3725, hour is 1, min is
        // (3725-3600)/60 = 2 and sec is 3725-3600-120 = 5, shown as 01:02:05.
        int hour = event.getTime() / 60 / 60;
        int min = (event.getTime() - hour * 60 * 60) / 60;
        int sec = event.getTime() - hour * 60 * 60 - min * 60;

        String text = String.format("%02d:%02d:%02d",hour,min,sec);
        timeButton.setText(text);
    }

    /**
     * Stops the countdown first so showPage and later ticks see the test as ended, then asks the
     * answer sheet to submit straight away.
     */
    private void endTest(){
        timeButton.setVisibility(View.INVISIBLE);
        KsConst.getInstance().stopTime();
        // 交卷：由答题卡提交试卷并打开结果
        Intent intent = new Intent(KsActivity.this,KsDtkActivity.class);
        intent.putExtra("submit",true);
        startActivityForResult(intent,1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistered to match the register in onCreate.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -2 means leave the exam. A positive code is a 1-based question number from the answer
        // sheet; for example, 4 scrolls to page 3. RESULT_OK (-1) and RESULT_CANCELED (0) take
        // neither branch.
        if(requestCode==1&&resultCode==-2){
            // 退出
            finish();
        }else if (requestCode==1&&resultCode>0){
            // 跳转到某一题
            mRecyclerView.scrollToPosition(resultCode - 1);
            showPage(resultCode-1);
        }
    }
}
