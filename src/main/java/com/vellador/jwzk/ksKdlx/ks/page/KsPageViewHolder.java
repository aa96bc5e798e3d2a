/*
 * Shows one exam question on a RecyclerView page and records the user's answer on the KdlxSubject
 * it is given. setData stores the question and the show-answer flag. updateUI then rebuilds the
 * options, buttons and answer area from the question's state, and getAnswer fetches the answer
 * text when it is missing. Option taps go through itemClick and button taps through onClick; both
 * stop once the question is done or the test has ended, otherwise they mark it done through doDone
 * and call showAnswer. A single-choice question finishes on the first tap, a multiple-choice one
 * on the confirm button, and a subjective one when one of two buttons records it as right or
 * wrong.
 */
package com.vellador.jwzk.ksKdlx.ks.page;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.ArrayMap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButtonDrawable;
import com.vellador.jwzk.R;
import com.vellador.jwzk.Util.GlideApp;
import com.vellador.jwzk.base.LCallBack;
import com.vellador.jwzk.base.MyAppConst;
import com.vellador.jwzk.base.MyApplication;
import com.vellador.jwzk.bean.RequestBean;
import com.vellador.jwzk.ksKdlx.bean.AnswerItem;
import com.vellador.jwzk.ksKdlx.bean.KdlxSubject;
import com.vellador.jwzk.ksKdlx.bean.SubjectType;
import com.vellador.jwzk.ksKdlx.ks.KsConst;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 试题页面 ViewHolder
 */
public class KsPageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private LinearLayout content;
    private TextView questionText;
    private ImageView questionImageView;
    private LinearLayout selectView;
    private QMUIRoundButton confirmAnswerBtn;
    private LinearLayout confirmZhuguan;
    private QMUIRoundButton confirmBtn1;
    private QMUIRoundButton confirmBtn2;
    private LinearLayout showAnswerLayout;
    private TextView answerContent;
    private ImageView answerImageView;
    /**
     * Null until setData runs, and both click handlers read it without a check, so setData must be
     * called before any tap can reach them.
     */
    private KdlxSubject bean;
    /**
     * When false, showAnswer does nothing, so the answer area stays hidden after updateUI even for
     * a finished question.
     */
    private boolean showAnser;
    //存放 自定义选项
    private List<KsSelectItem> list = new ArrayList<>();

    //自定义选项点击事件
    private View.OnClickListener itemClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            //已完成不可点击
            if (bean.isDone() || KsConst.getInstance().isTestEnd()) {
                return;
            }
            //主观题 没有事件
            if (bean.getType() == SubjectType.zhuguan) {
                return;
            }

            // A multiple-choice tap only toggles the option; KsSelectItem.setSelected also writes
            // the flag into the option's AnswerItem, and nothing is graded until the confirm
            // button is pressed.
            if (bean.getType() == SubjectType.mutableSelected) {
                //多选 item 直接点击，直接选中，改变UI，确认答案 按钮出现
                boolean state = !view.isSelected();
                ((KsSelectItem) view).setSelected(state);
            } else {//单选 item 直接点击，直接确认，改变UI
                //选中
                view.setSelected(true);
                //确认完成
                doDone();
                //单选 所有选项显示对错
                for (int i = 0; i < list.size(); i++) {
                    // Passing false tells each option that this is not multiple choice, so in
                    // practice mode a correct option the user did not pick gets the right mark
                    // with its letter cleared.
                    list.get(i).setDone(false);
                }
                //显示答案
                showAnswer();
            }
        }
    };

    KsPageViewHolder(View view) {
        super(view);
        content = view.findViewById(R.id.content_layout);
        // The content is hidden until setData has bound a question, so the page is not seen before
        // it is filled.
        content.setVisibility(View.INVISIBLE);
        questionText = view.findViewById(R.id.question);
        questionImageView = view.findViewById(R.id.question_img);
        selectView = view.findViewById(R.id.answer_select_view);
        confirmAnswerBtn = view.findViewById(R.id.confirm_answer);
        // All three buttons share this class's onClick, which tells them apart by view id.
        confirmAnswerBtn.setOnClickListener(this);
        //主观题确认答案按钮
        confirmZhuguan = view.findViewById(R.id.confirm_zhuguan);
        confirmBtn1 = view.findViewById(R.id.confirm_1);
        confirmBtn2 = view.findViewById(R.id.confirm_2);
        confirmBtn1.setOnClickListener(this);
        confirmBtn2.setOnClickListener(this);
        showAnswerLayout = view.findViewById(R.id.show_answer_layout);
        answerContent = view.findViewById(R.id.answer_contents);
        answerImageView = view.findViewById(R.id.answer_img);
    }

    /**
     * 设置当前试题
     *
     * @param bean 当前试题
     */
    public void setData(KdlxSubject bean, boolean showAnser) {
        this.bean = bean;
        this.showAnser = showAnser;
        //更新UI
        updateUI();
        content.setVisibility(View.VISIBLE);
        // The fetch starts after updateUI, so the reply's text replaces whatever updateUI put into
        // answerContent from the missing or empty value.
        if (bean.getAnswerContents() == null || bean.getAnswerContents().equals("")) {
            getAnswer();
        }
    }

    /**
     * 绑定数据，更新UI
     */
    private void updateUI() {
        //题目标题
        questionText.setText(bean.getQuestion());
        //题目 图片
        if (bean.getImgUrl() != null && !bean.getImgUrl().isEmpty()) {
            GlideApp.with(MyApplication.mContext).load(MyAppConst.getUrlString(bean.getImgUrl())).into(questionImageView);
        } else {
            // Holders are reused, so without this clear the previous question's picture would stay
            // in the view.
            GlideApp.with(MyApplication.mContext).clear(questionImageView);
        }
        //答案 模块
        showAnswerLayout.setVisibility(View.GONE);
        // The answer area is hidden on every bind and reopened only by showAnswer, so a reused
        // holder does not keep showing the last question's answer.
        answerContent.setVisibility(View.GONE);
        answerContent.setText(bean.getAnswerContents());
        if (bean.getAnswerImgUrl() != null && !bean.getAnswerImgUrl().isEmpty()) {
            GlideApp.with(MyApplication.mContext).load(MyAppConst.getUrlString(bean.getAnswerImgUrl())).into(answerImageView);
        } else {
            GlideApp.with(MyApplication.mContext).clear(answerImageView);
        }

        //选项模块
        selectView.setVisibility(View.GONE);
        //移除所有子视图
        selectView.removeAllViews();
        // The options are rebuilt from scratch on every bind, and list must stay in step with
        // selectView's children because both click paths loop over it.
        list.clear();
        KsSelectItem item;
        for (int i = 0; i < bean.getAnswerList().size(); i++) {
            item = new KsSelectItem(selectView.getContext(), bean.getAnswerList().get(i), i, bean.getType());
            selectView.addView(item);
            list.add(item);
            item.setOnClickListener(itemClick);
            // A finished question is redrawn with true for multiple choice and false for other
            // types, the same value the click paths pass when single and multiple choice questions
            // are completed.
            if (bean.isDone()) {
                item.setDone(bean.getType() == SubjectType.mutableSelected);
            }
        }
        selectView.setVisibility(View.VISIBLE);

        if (bean.getType() == SubjectType.mutableSelected) {
            confirmAnswerBtn.setVisibility(View.VISIBLE);
            // The background is a QMUIRoundButtonDrawable, so its fill is swapped directly: a
            // fixed color once done, the theme color while still open.
            QMUIRoundButtonDrawable buttonDrawable = (QMUIRoundButtonDrawable) confirmAnswerBtn.getBackground();
            if (bean.isDone()) {
                buttonDrawable.setBgData(ColorStateList.valueOf(Color.parseColor("#dfdfdf")));
            } else {
                buttonDrawable.setBgData(ColorStateList.valueOf(MyApplication.mContext.getResources().getColor(R.color.themeColor)));
            }
        } else {
            confirmAnswerBtn.setVisibility(View.GONE);
        }
        //主观题 确认答案 按钮
        if (bean.getType() == SubjectType.zhuguan) {
            confirmZhuguan.setVisibility(View.VISIBLE);
            // Passing the stored result lets a reopened subjective question show which of the two
            // buttons was chosen.
            zhuguanConfirmColor(bean.isSuccess());
        } else {
            confirmZhuguan.setVisibility(View.GONE);
        }
        //显示答案
        showAnswer();
    }

    /**
     * 获取答案
     */
    private void getAnswer() {
        // On error the failure is only logged, and the answer text stays as it was. The reply is
        // stored on the question it was asked for, and shown only while this page still shows it.
        final KdlxSubject subject = bean;
        // The request carries only the question id under subject_id, wrapped in a RequestBean.
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("subject_id", bean.getId());
        MyApplication.httpServer.getAnswerContent(new RequestBean(map)).enqueue(new LCallBack<JSONObject>(JSONObject.class) {
            @Override
            protected void onSuccess(JSONObject jsonObject) {
                Log.e("getAnswerObj", jsonObject.toString());
                subject.setAnswerContents(jsonObject);
                if (subject != bean) {
                    return;
                }
                answerContent.setText(bean.getAnswerContents());
                if (bean.getAnswerImgUrl() != null && !bean.getAnswerImgUrl().isEmpty()) {
                    // Unlike updateUI there is no clear branch here, so an empty answer image path
                    // leaves the image view as it was.
                    GlideApp.with(MyApplication.mContext).load(MyAppConst.getUrlString(bean.getAnswerImgUrl())).into(answerImageView);
                }
                // showAnswer still checks showAnser, so the fetched text becomes visible only when
                // answers are enabled for this page.
                showAnswer();
            }

            @Override
            protected void onError(String message) {
                Log.e("getAnswerObj", message);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // This is the same guard as itemClick: once the question is done or the test has ended, no
        // button changes anything.
        if (bean.isDone() || KsConst.getInstance().isTestEnd()) {
            return;
        }
        int id = view.getId();
        // Multiple choice is graded only here; setDone(true) keeps the letter on a correct option
        // the user did not pick instead of clearing it.
        if (id == R.id.confirm_answer) {//多选 确认答案 按钮
            //确认完成
            doDone();
            for (int i = 0; i < list.size(); i++) {
                list.get(i).setDone(true);
            }
            QMUIRoundButtonDrawable buttonDrawable = (QMUIRoundButtonDrawable) confirmAnswerBtn.getBackground();
            buttonDrawable.setBgData(ColorStateList.valueOf(Color.parseColor("#dfdfdf")));
            //显示答案
            showAnswer();
        } else if (view.getId() == R.id.confirm_1 || view.getId() == R.id.confirm_2) {
            //主观题 确认答案按钮 正确、错误
            bean.setSuccess(view.getId() == R.id.confirm_1);
            //确认完成
            doDone();
            //改变按钮颜色
            if (view.getId() == R.id.confirm_1) {
                zhuguanConfirmColor(true);
            } else {
                zhuguanConfirmColor(false);
            }
            //显示答案
            showAnswer();
        }
    }

    /**
     * 主观题 确认答案按钮 ，正确和错误 颜色
     */
    private void zhuguanConfirmColor(boolean success) {
        // Colors depend on bean.isDone as well as the argument. An open question gets the theme
        // color on both buttons whatever success is, while a done one gives the chosen button its
        // own color and the other the #dfdfdf shared by both branches.
        QMUIRoundButtonDrawable confirmBg1 = (QMUIRoundButtonDrawable) confirmBtn1.getBackground();
        QMUIRoundButtonDrawable confirmBg2 = (QMUIRoundButtonDrawable) confirmBtn2.getBackground();
        if (!bean.isDone()) {
            confirmBg1.setBgData(ColorStateList.valueOf(MyApplication.mContext.getResources().getColor(R.color.themeColor)));
            confirmBg2.setBgData(ColorStateList.valueOf(MyApplication.mContext.getResources().getColor(R.color.themeColor)));
        } else {
            if (success) {
                confirmBg1.setBgData(ColorStateList.valueOf(Color.parseColor("#2ca25c")));
                confirmBg2.setBgData(ColorStateList.valueOf(Color.parseColor("#dfdfdf")));
            } else {
                confirmBg1.setBgData(ColorStateList.valueOf(Color.parseColor("#dfdfdf")));
                confirmBg2.setBgData(ColorStateList.valueOf(Color.parseColor("#ff2f2f")));
            }
        }
    }

    /**
     * 显示答案
     */
    private void showAnswer() {
        // This only ever shows the answer area; hiding it is left to updateUI.
        if (showAnser) {
            showAnswerLayout.setVisibility(View.VISIBLE);
            answerContent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 完成答案
     */
    private void doDone() {
        // This is the only place here where a question is marked done, and both click guards read
        // the flag back, so a question cannot be answered twice.
        bean.setDone(true);
    }
}
