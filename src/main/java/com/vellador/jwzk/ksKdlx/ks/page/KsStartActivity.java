/*
 * Shows the start screen of one test and launches it in practice or formal mode. Each time the
 * screen resumes, it sends the intent's showId to testshow, keeps the returned JSON, fills the
 * text views from its modelTest object and then reveals the content. Either button sets the mode
 * and a fresh timer length in the shared KsConst singleton and requests the question list from the
 * matching endpoint. On success it stores that list, its size and the history id in KsConst, then
 * opens KsActivity. Both click paths read jsonObject, so they rely on a successful load having set
 * it first.
 */
package com.vellador.jwzk.ksKdlx.ks.page;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.ArrayMap;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellador.jwzk.R;
import com.vellador.jwzk.Util.AlertDialog;
import com.vellador.jwzk.activity.BaseActivity;
import com.vellador.jwzk.base.LCallBack;
import com.vellador.jwzk.base.MyApplication;
import com.vellador.jwzk.bean.RequestBean;
import com.vellador.jwzk.ksKdlx.bean.KdlxSubject;
import com.vellador.jwzk.ksKdlx.ks.KsConst;

import org.json.JSONObject;

//考试开始页面

public class KsStartActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Views filled from modelTest in updateUI and reassigned on every successful load.
     */
    private TextView name, year, time, score, onscore, person, text1, text2;

    /**
     * Starts invisible in onCreate and is shown only at the end of updateUI, so empty fields are
     * not displayed before the summary arrives.
     */
    private LinearLayout contentLayout;

    /**
     * Taken from the "showId" extra and sent as "id" to testshow; it is null when the extra is
     * missing.
     */
    private String showId;

    /**
     * Default header text, replaced by the "title" extra when present and passed on to KsActivity.
     */
    private String navTitle = "历年真题";

    /**
     * Holds the last successful testshow response; it stays null until the first success, and
     * onClick and getSubjectWithUrl both read modelTest from it.
     */
    private JSONObject jsonObject;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_start);
        findViewById(R.id.navigation_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        contentLayout = (LinearLayout) findViewById(R.id.content);

        contentLayout.setVisibility(View.INVISIBLE);

        TextView title = (TextView) findViewById(R.id.title);
        // The title extra overrides both the header and navTitle only when it is non-null;
        // otherwise the default stays.
        if (getIntent().getStringExtra("title") != null) {
            title.setText(getIntent().getStringExtra("title"));
            navTitle = getIntent().getStringExtra("title");
        }

        name = (TextView) findViewById(R.id.name);
        year = (TextView) findViewById(R.id.year);
        time = (TextView) findViewById(R.id.dt_time);
        score = (TextView) findViewById(R.id.score);
        onscore = (TextView) findViewById(R.id.score2);
        person = (TextView) findViewById(R.id.person_count);
        text1 = (TextView) findViewById(R.id.text1);
        text2 = (TextView) findViewById(R.id.text2);
        findViewById(R.id.btn1).setOnClickListener(this);
        findViewById(R.id.btn2).setOnClickListener(this);

        showId = getIntent().getStringExtra("showId");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Loading here rather than in onCreate refreshes the summary, such as the participant
        // count, every time the user returns, for example from KsActivity.
        getData();

    }

    private void getData() {
        // Both callbacks dismiss this dialog, so it does not stay open on failure.
        loadDialog.show();
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("id", showId);
        MyApplication.httpServer.testshow(new RequestBean(map)).enqueue(new LCallBack<JSONObject>(JSONObject.class) {
            @Override
            protected void onSuccess(JSONObject data) {
                Log.e("testshow", data.toString());

                // Stored before updateUI so that the buttons can later read modelTest and its ID
                // and TIME.
                jsonObject = data;

                updateUI(data);

                loadDialog.dismiss();
            }

            @Override
            protected void onError(String errorMsg) {
                Log.e("testshow", errorMsg);
                loadDialog.dismiss();
                showTipDialog(errorMsg);
            }
        });
    }

    private void updateUI(JSONObject data) {

        // Every field comes from the modelTest object, so the response is expected to contain it;
        // optJSONObject returns null if it is absent.
        name.setText(data.optJSONObject("modelTest").optString("TITLE"));
        // TIME is in minutes, so a value of 90 shows as "90分钟".
        time.setText(data.optJSONObject("modelTest").optInt("TIME") + "分钟");
        // MARK and NO_MARK are written into the KsConst singleton as well as displayed.
        KsConst.getInstance().setScore(data.optJSONObject("modelTest").optInt("MARK"));
        KsConst.getInstance().setOnScore(data.optJSONObject("modelTest").optInt("NO_MARK"));
        score.setText(data.optJSONObject("modelTest").optInt("MARK") + "分");
        onscore.setText(data.optJSONObject("modelTest").optInt("NO_MARK") + "分");
        year.setText(data.optJSONObject("modelTest").optInt("YEAR") + "年");
        person.setText(data.optJSONObject("modelTest").optInt("COUNT_OF_VSET") + "人");
        text1.setText(data.optJSONObject("modelTest").optString("DESCRIPTION"));
        text2.setText(data.optJSONObject("modelTest").optString("BEFORE_DESCRIPTION"));

        contentLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // btn1 means practice; any other view routed here, which in practice is only btn2, starts
        // the formal exam.
        if (v.getId() == R.id.btn1) {
            //练习
            KsConst.getInstance().isFormalTest = false;
            // The running timer is stopped before its length is replaced, so an earlier session's
            // countdown does not continue. A TIME of 90 minutes gives 90 * 60 = 5400 seconds.
            KsConst.getInstance().stopTime();

            KsConst.getInstance().setTimeLength(jsonObject.optJSONObject("modelTest").optInt("TIME") * 60);
            getSubjectWithUrl("test/PracticeGetResult");
        } else {
            //考试
            KsConst.getInstance().isFormalTest = true;
            KsConst.getInstance().stopTime();

            KsConst.getInstance().setTimeLength(jsonObject.optJSONObject("modelTest").optInt("TIME") * 60);
            getSubjectWithUrl("test/ExamGetResult");
        }
    }

    private void getSubjectWithUrl(String url) {
        //查询历史
        loadDialog.show();

        ArrayMap<String, String> map = new ArrayMap<>();
        // Sends modelTest's own ID here, not the showId that was used for testshow.
        map.put("id", jsonObject.optJSONObject("modelTest").optString("ID"));

        // One callback serves both endpoints, so practice and exam results are handled the same
        // way.
        LCallBack callBack = new LCallBack<JSONObject>(JSONObject.class) {
            @Override
            protected void onSuccess(JSONObject data) {
                Log.e("getSubjectWithUrl", data.toString());

                // With an empty list the screen stays put and shows "暂无试题". optJSONArray returns
                // null if "list" is absent.
                if (data.optJSONArray("list").length() == 0) {
                    loadDialog.dismiss();
                    showTipDialog("暂无试题");
                    return;
                }

                // Replaces any earlier question list in the singleton and sets total to its size,
                // for example 50 questions gives total 50.
                KsConst.getInstance().list = KdlxSubject.jsonListToBeanList(data);
                KsConst.getInstance().total = KsConst.getInstance().list.size();

                // Records the history id of this new attempt in KsConst.hid.
                KsConst.getInstance().hid = data.optJSONObject("modelHistory").optString("ID");

                loadDialog.dismiss();

                // Only the title travels in the intent; the questions, mode and timer are taken
                // from KsConst.
                Intent intent = new Intent(KsStartActivity.this, KsActivity.class);
                intent.putExtra("title", navTitle);
                startActivity(intent);
            }

            @Override
            protected void onError(String errorMsg) {
                Log.e("getSubjectWithUrl", errorMsg);

                loadDialog.dismiss();
                showTipDialog(errorMsg);
            }
        };
        // The url string only chooses which service method to call: the practice path goes to
        // practiceGetResult, and any other value goes to examGetResult.
        if (url.equals("test/PracticeGetResult")) {
            MyApplication.httpServer.practiceGetResult(new RequestBean(map)).enqueue(callBack);
        } else {
            MyApplication.httpServer.examGetResult(new RequestBean(map)).enqueue(callBack);
        }
    }

    private void showTip(final int type) {
        String string = "您有一次练习未结束，是否继续？";
        if (type == 1) {
            string = "您有一次考试未结束，是否继续？";
        }
        new AlertDialog(this).builder().setGone().setTitle("提示").
                setMsg(string).setNegativeButton("取消", Color.parseColor("#333333"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KsConst.getInstance().stopTime();
                KsConst.getInstance().setTimeLength(jsonObject.optJSONObject("modelTest").optInt("TIME") * 60);
                setTest(type);
            }
        }).setPositiveButton("确定", Color.parseColor("#00c000"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDialog.show();

                String hid;
                if (type == 0) {
                    hid = jsonObject.optJSONObject("modelLxHis").optString("ID");
                } else {
                    hid = jsonObject.optJSONObject("modelKsHis").optString("ID");
                    if (KsConst.getInstance().hid == null || !KsConst.getInstance().hid.equals(hid)) {
                        KsConst.getInstance().stopTime();
                        KsConst.getInstance().setTimeLength(jsonObject.optJSONObject("modelKsHis").optInt("TIME_LENGTH"));
                    }
                }
                getSubject(hid);
            }
        }).show();
    }

    private void setTest(int type) {
        loadDialog.show();

        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("id", jsonObject.optJSONObject("modelTest").optString("SHOW_ID"));
        map.put("type", String.valueOf(type));

        MyApplication.httpServer.setTestUse(new RequestBean(map).getMap()).enqueue(new LCallBack<JSONObject>(JSONObject.class) {
            @Override
            protected void onSuccess(JSONObject data) {
                Log.e("setTestUse", data.toString());

                getSubject(data.optString("hid"));
            }

            @Override
            protected void onError(String errorMsg) {
                Log.e("setTestUse", errorMsg);
                loadDialog.dismiss();
                showTipDialog(errorMsg);
            }
        });
    }

    private void getSubject(String hid) {
    }

}
