/*
 * Shows per-category question counts for the item in showId and lets the user build a practice set
 * from three groups of choices. Each group acts as a single-choice group: kind of question, answer
 * state, and how many questions. getData loads the counts, and updateUI writes them into the
 * button labels and enables the buttons that apply. The start button calls getSubjects, which
 * turns the selected buttons into request codes, stores the returned subjects in KdlxConst, and
 * then opens KdlxActivity.
 */
package com.vellador.jwzk.ksKdlx.kdlx;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.ArrayMap;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.vellador.jwzk.R;
import com.vellador.jwzk.activity.BaseActivity;
import com.vellador.jwzk.base.LCallBack;
import com.vellador.jwzk.base.MyApplication;
import com.vellador.jwzk.bean.RequestBean;
import com.vellador.jwzk.ksKdlx.bean.KdlxSubject;

import org.json.JSONObject;

public class KdlxCountActivity extends BaseActivity {

    private String showId;
    /**
     * Three groups of buttons: btn_1_* is the question kind, btn_2_* is the answer state, and
     * btn_3_* is the question count. getSubjects reads their selected state.
     */
    private TextView btn_1_1;
    private TextView btn_1_2;
    private TextView btn_1_3;
    private TextView btn_1_4;
    private TextView btn_2_1;
    private TextView btn_2_2;
    private TextView btn_2_3;
    private TextView btn_2_4;
    private TextView btn_3_1;
    private TextView btn_3_2;
    private TextView btn_3_3;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kdlx_count);

        // 返回按钮
        findViewById(R.id.navigation_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.start_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getSubjects();
            }
        });

        btn_1_1 = findViewById(R.id.btn_1_1);
        btn_1_2 = findViewById(R.id.btn_1_2);
        btn_1_3 = findViewById(R.id.btn_1_3);
        btn_1_4 = findViewById(R.id.btn_1_4);

        btn_2_1 = findViewById(R.id.btn_2_1);
        btn_2_2 = findViewById(R.id.btn_2_2);
        btn_2_3 = findViewById(R.id.btn_2_3);
        btn_2_4 = findViewById(R.id.btn_2_4);

        btn_3_1 = findViewById(R.id.btn_3_1);
        btn_3_2 = findViewById(R.id.btn_3_2);
        btn_3_3 = findViewById(R.id.btn_3_3);

        // Clearing every button in the group before selecting the clicked one keeps exactly one
        // button selected in group 1; listener2 and listener3 do the same for their groups.
        View.OnClickListener listener1 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_1_1.setSelected(false);
                btn_1_2.setSelected(false);
                btn_1_3.setSelected(false);
                btn_1_4.setSelected(false);
                v.setSelected(true);
            }
        };
        btn_1_1.setOnClickListener(listener1);
        btn_1_2.setOnClickListener(listener1);
        btn_1_3.setOnClickListener(listener1);
        btn_1_4.setOnClickListener(listener1);

        View.OnClickListener listener2 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_2_1.setSelected(false);
                btn_2_2.setSelected(false);
                btn_2_3.setSelected(false);
                btn_2_4.setSelected(false);
                v.setSelected(true);
            }
        };
        btn_2_1.setOnClickListener(listener2);
        btn_2_2.setOnClickListener(listener2);
        btn_2_3.setOnClickListener(listener2);
        btn_2_4.setOnClickListener(listener2);

        View.OnClickListener listener3 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_3_1.setSelected(false);
                btn_3_2.setSelected(false);
                btn_3_3.setSelected(false);
                v.setSelected(true);
            }
        };
        btn_3_1.setOnClickListener(listener3);
        btn_3_2.setOnClickListener(listener3);
        btn_3_3.setOnClickListener(listener3);
        // The first button of each group starts selected, so getSubjects falls back to codes 0, 0
        // and count 30 unless the user picks otherwise.
        btn_1_1.setSelected(true);
        btn_2_1.setSelected(true);
        btn_3_1.setSelected(true);
        // The content stays invisible until the counts arrive. If getData fails, it stays hidden
        // and only the error tip is shown.
        findViewById(R.id.content).setVisibility(View.INVISIBLE);
        showId = getIntent().getStringExtra("showId");
        getData();
    }

    private void getData() {
        loadDialog.show();
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("id", showId);
        MyApplication.httpServer.kdlxSelect(new RequestBean(params)).enqueue(new LCallBack<JSONObject>(JSONObject.class) {
            @Override
            protected void onSuccess(JSONObject data) {
                Log.e("kdlxSelect", data.toString());
                updateUI(data);
                findViewById(R.id.content).setVisibility(View.VISIBLE);
                loadDialog.dismiss();
            }

            @Override
            protected void onError(String message) {
                Log.e("kdlxSelect", message);
                loadDialog.dismiss();
                showTipDialog(message);
            }
        });
    }

    @SuppressLint("DefaultLocale")
    private void updateUI(JSONObject data) {
        TotalModel model = new TotalModel(data);
        btn_1_1.setText(String.format("全部(%d)", model.total));
        btn_1_1.setEnabled(model.total > 0);
        btn_1_2.setText(String.format("单选题(%d)", model.danTotal));
        btn_1_2.setEnabled(model.danTotal > 0);
        btn_1_3.setText(String.format("多选题(%d)", model.duoTotal));
        btn_1_3.setEnabled(model.duoTotal > 0);
        btn_1_4.setText(String.format("主观题(%d)", model.zhuTotal));
        btn_1_4.setEnabled(model.zhuTotal > 0);

        // The first answer-state button is enabled when any of the three state counts is positive;
        // for example 3 answered, 0 unanswered and 0 wrong enables it.
        btn_2_1.setEnabled(model.ydTotal + model.wdTotal + model.ctTotal > 0);
        btn_2_2.setText(String.format("已答题(%d)", model.ydTotal));
        btn_2_2.setEnabled(model.ydTotal > 0);
        btn_2_3.setText(String.format("未答题(%d)", model.wdTotal));
        btn_2_3.setEnabled(model.wdTotal > 0);
        btn_2_4.setText(String.format("错题(%d)", model.ctTotal));
        btn_2_4.setEnabled(model.ctTotal > 0);

        btn_3_1.setEnabled(model.total > 0);
        // These only ever enable, never disable. A total of 60 enables the 50 option but leaves
        // the 100 option in whatever state the layout gave it.
        if (model.total >= 50) {
            btn_3_2.setEnabled(true);
        }
        if (model.total >= 100) {
            btn_3_3.setEnabled(true);
        }
        // With a total of 0 the start button is disabled, so getSubjects cannot be triggered for
        // an empty item.
        findViewById(R.id.start_btn).setEnabled(model.total > 0);
    }

    /**
     * Any key that is missing from the response, or is not a number, reads as 0 through optInt.
     */
    class TotalModel {

        private int total;
        private int danTotal;
        private int duoTotal;
        private int zhuTotal;
        private int ydTotal;
        private int wdTotal;
        private int ctTotal;

        TotalModel(JSONObject json) {
            total = json.optInt("totalCount", 0);
            danTotal = json.optInt("totalDan", 0);
            duoTotal = json.optInt("totalDuo", 0);
            zhuTotal = json.optInt("totalZhu", 0);

            ydTotal = json.optInt("totalYd", 0);
            wdTotal = json.optInt("totalWd", 0);
            ctTotal = json.optInt("totalCt", 0);
        }

    }

    /**
     * The selected buttons turn into request values. The category codes are 0, 1, 2 and 4 for the
     * first to fourth kind buttons, and the type codes are 0 to 3 for the answer states. Choosing
     * the second kind, wrong answers and the 50 button sends category 1, type 3 and count 50.
     */
    private void getSubjects() {
        int category;
        if (btn_1_2.isSelected()) {
            category = 1;
        } else if (btn_1_3.isSelected()) {
            category = 2;
        } else if (btn_1_4.isSelected()) {
            category = 4;
        } else {
            category = 0;
        }

        int type;
        if (btn_2_2.isSelected()) {
            type = 1;
        } else if (btn_2_3.isSelected()) {
            type = 2;
        } else if (btn_2_4.isSelected()) {
            type = 3;
        } else {
            type = 0;
        }

        int count;
        if (btn_3_2.isSelected()) {
            count = 50;
        } else if (btn_3_3.isSelected()) {
            count = 100;
        } else {
            // Count falls back to 30 when neither the 50 nor the 100 button is selected.
            count = 30;
        }

        loadDialog.show();
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("id", showId);
        params.put("category", String.valueOf(category));
        params.put("type", String.valueOf(type));
        params.put("count", String.valueOf(count));
        MyApplication.httpServer.getSelectResult(new RequestBean(params)).enqueue(new LCallBack<JSONObject>(JSONObject.class) {
            @Override
            protected void onSuccess(JSONObject data) {
                Log.e("getSelectResult", data.toString());
                // An empty list shows a tip and stays on this screen, so KdlxActivity is never
                // opened without subjects.
                if (data.optJSONArray("list").length() == 0) {
                    loadDialog.dismiss();
                    showTipDialog("暂无试题");
                    return;
                }

                // The list is stored in the shared holder before KdlxActivity starts, because that
                // activity reads it in onCreate to show the first page.
                KdlxConst.getInstance().list = KdlxSubject.jsonListToBeanList(data);
                loadDialog.dismiss();
                Intent intent = new Intent(KdlxCountActivity.this, KdlxActivity.class);
                startActivity(intent);
            }

            @Override
            protected void onError(String message) {
                Log.e("getSelectResult", message);
                loadDialog.dismiss();
                showTipDialog(message);
            }
        });
    }


}
