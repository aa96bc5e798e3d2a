/*
 * Shows the score summary after an exam and sends the user back to the exam screen with a result
 * code that says what to do next. The score, accuracy and average come from a JSON string in the
 * "result" intent extra, while the total and the pass mark come from the KsConst singleton.
 * Tapping a grid cell returns its position plus one, "see answer" returns 1, and leaving after the
 * test has ended returns -2. The share button opens a OnekeyShare dialog for this exam's history
 * page.
 */
package com.vellador.jwzk.ksKdlx.ks.page;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.vellador.jwzk.R;
import com.vellador.jwzk.activity.BaseActivity;
import com.vellador.jwzk.base.MyAppConst;
import com.vellador.jwzk.ksKdlx.bean.KdlxSubject;
import com.vellador.jwzk.ksKdlx.ks.KsConst;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 考试结果
 */
public class KsResultActivity extends BaseActivity implements View.OnClickListener {

    private NestedScrollView scrollView;
    private ImageView scoreImg;
    private TextView scoreText;
    private TextView totalScore;
    private TextView accuracy;
    private TextView average;
    private JSONObject jsonObject;
    private KsResultAdapter adapter;
    private List<KdlxSubject> list;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ks_result);
        findViewById(R.id.navigation_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        findViewById(R.id.retest).setOnClickListener(this);
        findViewById(R.id.see_answer).setOnClickListener(this);
        findViewById(R.id.share_layout).setOnClickListener(this);
        findViewById(R.id.scrollview_content).setVisibility(View.GONE);
        scrollView = findViewById(R.id.scrollview);
        scoreImg = findViewById(R.id.score_img);
        scoreText = findViewById(R.id.score);
        totalScore = findViewById(R.id.total_score);
        accuracy = findViewById(R.id.accuracy);
        average = findViewById(R.id.average);

        GridView gridView = findViewById(R.id.grid_view);
        String result = getIntent().getStringExtra("result");
        // A malformed extra falls back to an empty object, whose optString gives "" and optInt 0,
        // so the screen still fills in instead of failing.
        try {
            jsonObject = new JSONObject(result);
        } catch (JSONException e) {
            jsonObject = new JSONObject();
        }
        scoreText.setText(jsonObject.optString("MARK"));
        totalScore.setText("总分" + KsConst.getInstance().getScore());
        int onScore = KsConst.getInstance().getOnScore();
        // With a pass mark of 60, a MARK of 85 gets the first face image, while a MARK of 59, or
        // an unparsable result read as 0, gets the second.
        if (jsonObject.optInt("MARK") >= onScore) {
            scoreImg.setImageResource(R.mipmap.fac_1);
        } else {
            scoreImg.setImageResource(R.mipmap.fac_2);
        }
        // The server values are shown as text with a unit appended, so a SUCCESS_RATIO of "80"
        // displays as "80%".
        accuracy.setText(jsonObject.optString("SUCCESS_RATIO") + "%");
        average.setText(jsonObject.optString("AREA_MARK") + "分");

        list = new ArrayList<>();
        adapter = new KsResultAdapter(this, list);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Log.e("onItemClick", i + "");
                //返回到 考试页面 并将其内容定位到position
                Intent intent = new Intent(KsResultActivity.this, KsActivity.class);
                // Adding one keeps position 0 from returning 0; it also keeps every code clear of
                // RESULT_OK (-1) and RESULT_CANCELED (0). The value 1 is also what see_answer
                // returns.
                setResult(i + 1, intent);
                finish();
            }
        });

        scrollView.scrollTo(0, 0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.retest:
                back();
                break;
            case R.id.see_answer:
                //点击查看答案，关闭当前页面，传值显示答案
                Intent intent = new Intent(KsResultActivity.this, KsActivity.class);
                setResult(1, intent);
                finish();
                break;
            case R.id.share_layout:
                // The path names this exam by KsConst's hid, and showShare joins it after BASE_URL
                // and "/#".
                showShare("/test/history/" + KsConst.getInstance().hid);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key takes the same route as the toolbar arrow and the retest button,
        // and returning true consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    //返回键
    private void back() {
        // -2 tells the exam screen that the test is over; before that the activity closes without
        // setting any result.
        if (KsConst.getInstance().isTestEnd()) {
            setResult(-2, new Intent(KsResultActivity.this, KsActivity.class));
            finish();
        } else {
            finish();
        }
    }

    /**
     * 分享考试成绩
     *
     * @param path 路径
     */
    private void showShare(String path) {
        // The title link, content link and site link all point to the same address built from
        // BASE_URL and the path.
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        // 标题
        oks.setTitle("您的好友向您分享考试成绩");
        // 标题的网络链接
        oks.setTitleUrl(MyAppConst.BASE_URL + "/#" + path);
        // 分享文本
        oks.setText("您的好友向您分享考试成绩");
        // 分享图片
        oks.setImageUrl("http://share.example/upload/images/eb868f0d358e4a5e8e86d049ae006473.jpg");
        oks.setUrl(MyAppConst.BASE_URL + "/#" + path);
        // 分享此内容的网站名称
        oks.setSite(getString(R.string.app_name));
        // 分享此内容的网站地址
        oks.setSiteUrl(MyAppConst.BASE_URL + "/#" + path);
        // 启动分享GUI
        oks.show(KsResultActivity.this);
    }

}
