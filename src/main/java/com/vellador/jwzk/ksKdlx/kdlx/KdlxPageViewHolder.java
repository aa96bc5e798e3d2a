/*
 * Binds one subject to a page and handles answering it. setData fills the question and answer
 * views, then updateUIToSelectItem rebuilds the option rows and picks which confirm controls show,
 * by subject type. Taps flow through onClick and itemClick, which mark the subject done and call
 * showAnswerAndBiji. That method reveals the answer and note sections once the subject is done or
 * showAnser is set, and never hides them. When the subject has no answer text yet, getAnswer
 * fetches the answer and notes and stores them on the subject.
 */
package com.vellador.jwzk.ksKdlx.kdlx;

import android.content.Intent;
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
import com.vellador.jwzk.Util.SyLinearLayoutManager;
import com.vellador.jwzk.base.LCallBack;
import com.vellador.jwzk.base.MyAppConst;
import com.vellador.jwzk.base.MyApplication;
import com.vellador.jwzk.bean.RequestBean;
import com.vellador.jwzk.ksKdlx.bean.KdlxSubject;
import com.vellador.jwzk.ksKdlx.bean.SubjectType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 按钮事件和展示内容
 * */
public class KdlxPageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private TextView subjectTypeText, indexNumText;
    private TextView questionText;
    private ImageView questionImageView;

    private LinearLayout selectView;//答案列表外层框
    private QMUIRoundButton confirmAnswerBtn;//确认答案

    private LinearLayout confirmZhuguan;//主观类题型确认答案框 选对错
    private QMUIRoundButton confirmBtn1, confirmBtn2;//确认答案

    private LinearLayout showAnswerLayout;//整体框
    private TextView answerContent;//答案文字
    private ImageView answerImageView;//答案图片

    private LinearLayout showBijiLayout;//查看笔记对话框
    private LinearLayout nodataListLayout;//暂无笔记
    private RecyclerView recyclerView;
    private NoteAdapter noteAdapter;

    /**
     * Copy of the adapter's flag from the last bind; showAnswerAndBiji reads it.
     */
    private boolean showAnser;
    /**
     * Subject shown now. It is replaced on every setData, so handlers always act on the latest
     * bound subject.
     */
    private KdlxSubject bean;
    /**
     * Option rows built for the current subject, in answer-list order, so confirming can mark each
     * one.
     */
    private List<KdlxSelectItem> list = new ArrayList<>();

    KdlxPageViewHolder(View itemView) {
        super(itemView);

        subjectTypeText = itemView.findViewById(R.id.question_type);
        indexNumText = itemView.findViewById(R.id.index_number);
        questionText = itemView.findViewById(R.id.question);
        questionImageView = itemView.findViewById(R.id.question_img);


        selectView = itemView.findViewById(R.id.answer_select_view);


        confirmAnswerBtn = itemView.findViewById(R.id.confirm_answer);
        // This holder handles confirm, the two zhuguan confirm buttons and add_biji; onClick tells
        // them apart by view id.
        confirmAnswerBtn.setOnClickListener(this);


        confirmZhuguan = itemView.findViewById(R.id.confirm_zhuguan);
        confirmBtn1 = itemView.findViewById(R.id.confirm_1);
        confirmBtn2 = itemView.findViewById(R.id.confirm_2);
        confirmBtn1.setOnClickListener(this);
        confirmBtn2.setOnClickListener(this);


        showAnswerLayout = itemView.findViewById(R.id.show_answer_layout);
        answerContent = itemView.findViewById(R.id.answer_contents);
        answerImageView = itemView.findViewById(R.id.answer_img);


        showBijiLayout = itemView.findViewById(R.id.show_biji_layout);
        nodataListLayout = itemView.findViewById(R.id.nodata_list);
        recyclerView= itemView.findViewById(R.id.recyclerView);

        itemView.findViewById(R.id.add_biji).setOnClickListener(this);
    }

    public void setData(KdlxSubject bean, boolean showAnser) {
        this.bean = bean;
        this.showAnser = showAnser;

        subjectTypeText.setText(bean.getType().getTypeString());
        indexNumText.setText(bean.getIndexCountString());
        questionText.setText(bean.getQuestion());
        // A null or empty URL clears the view, so a recycled page does not keep the previous
        // subject's picture.
        if (bean.getImgUrl() != null && !bean.getImgUrl().isEmpty()) {
            GlideApp.with(MyApplication.mContext).load(MyAppConst.getUrlString(bean.getImgUrl())).into(questionImageView);
        } else {
            GlideApp.with(MyApplication.mContext).clear(questionImageView);
        }


        // Hidden first on every bind. showAnswerAndBiji, reached through updateUIToSelectItem,
        // shows it again only when the subject is done or showAnser is set.
        showAnswerLayout.setVisibility(View.GONE);
        answerContent.setText(bean.getAnswerContents());
        if (bean.getAnswerImgUrl() != null && !bean.getAnswerImgUrl().isEmpty()) {
            GlideApp.with(MyApplication.mContext).load(MyAppConst.getUrlString(bean.getAnswerImgUrl())).into(answerImageView);
        } else {
            GlideApp.with(MyApplication.mContext).clear(answerImageView);
        }

        showBijiLayout.setVisibility(View.GONE);
        // A rebound page gets a new note adapter over this subject's current note list.
        noteAdapter = null;

        selectView.setVisibility(View.GONE);
        updateUIToSelectItem();

        // Answer and notes are fetched only when no answer text is stored yet, so a subject that
        // already has it keeps the notes it holds.
        if (bean.getAnswerContents() == null || bean.getAnswerContents().equals("")) {
            getAnswer();
        }
    }

    /**
     * Created on first use after each setData. Scrolling is turned off with setScrollEnabled(false),
     * so the note list does not scroll separately inside the page.
     */
    private NoteAdapter getAdapter(){
        if(noteAdapter==null){
            noteAdapter=new NoteAdapter(itemView.getContext(),R.layout.item_note,bean);
            recyclerView.setAdapter(noteAdapter);
            SyLinearLayoutManager layoutManager = new SyLinearLayoutManager(itemView.getContext());
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            layoutManager.setScrollEnabled(false);
            recyclerView.setLayoutManager(layoutManager);
        }
        return noteAdapter;
    }

    /**
     * Two separate requests that may finish in either order. Each one calls showAnswerAndBiji, so
     * whichever arrives last leaves the layouts up to date. A reply is stored on the subject it was
     * asked for, and touches the views only while this page still shows that subject.
     */
    private void getAnswer() {
        final KdlxSubject subject = bean;
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("subject_id", bean.getId());
        MyApplication.httpServer.getAnswerContent(new RequestBean(map)).enqueue(new LCallBack<JSONObject>(JSONObject.class) {
            @Override
            protected void onSuccess(JSONObject jsonObject) {
                Log.e("getAnswerObj", jsonObject.toString());
                // Because the reply is stored first, setData finds the text on the next bind of
                // that subject and does not request it again.
                subject.setAnswerContents(jsonObject);
                if (subject != bean) {
                    return;
                }
                answerContent.setText(bean.getAnswerContents());
                // Only a non-empty image URL loads; otherwise setData already cleared the view for
                // this subject.
                if (bean.getAnswerImgUrl() != null && !bean.getAnswerImgUrl().isEmpty()) {
                    GlideApp.with(MyApplication.mContext).load(MyAppConst.getUrlString(bean.getAnswerImgUrl())).into(answerImageView);
                }
                showAnswerAndBiji();

            }

            @Override
            protected void onError(String msg) {
                Log.e("getAnswerObj", msg);
            }
        });

        ArrayMap<String, String> mapNote = new ArrayMap<>();
        mapNote.put("subject_id", bean.getId());
        // Only page 1, with a limit of 1000, is asked for, so one request covers up to 1000 notes.
        mapNote.put("page", String.valueOf(1));
        mapNote.put("limit", String.valueOf(1000));
        MyApplication.httpServer.getNoteList(new RequestBean(mapNote)).enqueue(new LCallBack<JSONObject>(JSONObject.class) {
            @Override
            protected void onSuccess(JSONObject jsonObject) {
                Log.e("getNoteList", jsonObject.toString());
                subject.setNoteWithJson(jsonObject);
                if (subject == bean) {
                    showAnswerAndBiji();
                }
            }

            @Override
            protected void onError(String msg) {
                Log.e("getAnswerObj", msg);
            }
        });

    }


    private void updateUIToSelectItem() {

        // Views and list are cleared first because the holder is reused; without this, rows from
        // the previous subject would stay.
        selectView.removeAllViews();
        list.clear();
        for (int i = 0; i < bean.getAnswerList().size(); i++) {
            // Each row restores its selection from its AnswerItem, except for zhuguan subjects, so
            // picks made before scrolling away come back.
            KdlxSelectItem selectItem = new KdlxSelectItem(selectView.getContext(), bean.getAnswerList().get(i), i, bean.getType());
            selectView.addView(selectItem);
            list.add(selectItem);
            selectItem.setOnClickListener(itemClick);

            // A done subject shows its marks again. Passing true for mutableSelected keeps
            // unpicked correct options in the selected style, and false gives them the right mark.
            if (bean.isDone()) {
                selectItem.setDone(bean.getType() == SubjectType.mutableSelected);
            }
        }
        selectView.setVisibility(View.VISIBLE);

        // Only mutableSelected needs a confirm button, since other choice types complete on the
        // first tap; the button is greyed once done.
        if (bean.getType() == SubjectType.mutableSelected) {
            confirmAnswerBtn.setVisibility(View.VISIBLE);

            QMUIRoundButtonDrawable drawable = (QMUIRoundButtonDrawable) confirmAnswerBtn.getBackground();
            if (bean.isDone()) {
                drawable.setBgData(ColorStateList.valueOf(Color.parseColor("#dfdfdf")));
            } else {
                drawable.setBgData(ColorStateList.valueOf(MyApplication.mContext.getResources().getColor(R.color.themeColor)));
            }

        } else {
            confirmAnswerBtn.setVisibility(View.GONE);

        }


        // zhuguan subjects show the two-button confirm row, coloured from the stored isSuccess
        // once done.
        if (bean.getType() == SubjectType.zhuguan) {
            confirmZhuguan.setVisibility(View.VISIBLE);
            zhuguanConfirmColor(bean.isSuccess());
        } else {
            confirmZhuguan.setVisibility(View.GONE);
        }

        // Reveals answer and notes for a subject that is already done, or when showAnser is set.
        showAnswerAndBiji();
    }

    @Override
    public void onClick(View v) {
        // Handled before the done check, so notes can be added at any time. It starts request code
        // 2 through the activity held by KdlxConst, carrying the subject id and index number.
        if(v.getId()==R.id.add_biji){//点击笔记
            Intent intent=new Intent(KdlxConst.getInstance().activity,AddNoteActivity.class);
            intent.putExtra("showId",bean.getId());
            intent.putExtra("index",bean.getIndexNum());
            KdlxConst.getInstance().activity.startActivityForResult(intent, 2);
        }

        // After completion the confirm buttons do nothing, so the answer cannot be changed from
        // this page.
        if (bean.isDone()) {
            return;
        }
        if (v.getId() == R.id.confirm_answer) {
            // Done is set before the rows are marked, because showAnswerAndBiji below needs isDone
            // true to reveal the answer.
            doDone();
            for (int i = 0; i < list.size(); i++) {
                // true is the isMore argument, so unpicked correct options are shown in the
                // selected style.
                list.get(i).setDone(true);
            }
            QMUIRoundButtonDrawable drawable = (QMUIRoundButtonDrawable) confirmAnswerBtn.getBackground();
            drawable.setBgData(ColorStateList.valueOf(Color.parseColor("#dfdfdf")));
            showAnswerAndBiji();
        } else if (v.getId() == R.id.confirm_1 || v.getId() == R.id.confirm_2) {
            // confirm_1 records a success and confirm_2 a failure; the result is stored before the
            // buttons are coloured.
            bean.setSuccess(v.getId() == R.id.confirm_1);
            doDone();
            if (v.getId() == R.id.confirm_1) {
                zhuguanConfirmColor(true);
            } else {
                zhuguanConfirmColor(false);
            }
            showAnswerAndBiji();
        }
    }

    /**
     * Until the subject is done, both buttons keep the theme colour and isTrue is ignored; after
     * that the chosen button is highlighted and the other greyed.
     */
    private void zhuguanConfirmColor(boolean isTrue) {
        QMUIRoundButtonDrawable drawable1 = (QMUIRoundButtonDrawable) confirmBtn1.getBackground();
        QMUIRoundButtonDrawable drawable2 = (QMUIRoundButtonDrawable) confirmBtn2.getBackground();
        if (!bean.isDone()) {
            drawable1.setBgData(ColorStateList.valueOf(MyApplication.mContext.getResources().getColor(R.color.themeColor)));
            drawable2.setBgData(ColorStateList.valueOf(MyApplication.mContext.getResources().getColor(R.color.themeColor)));
            return;
        }
        if (isTrue) {
            drawable1.setBgData(ColorStateList.valueOf(Color.parseColor("#2ca25c")));
            drawable2.setBgData(ColorStateList.valueOf(Color.parseColor("#dfdfdf")));
        } else {
            drawable1.setBgData(ColorStateList.valueOf(Color.parseColor("#dfdfdf")));
            drawable2.setBgData(ColorStateList.valueOf(Color.parseColor("#ff2f2f")));
        }

    }

    /**
     * Only ever reveals; hiding happens in setData. With no notes the list is made INVISIBLE
     * rather than GONE, so it keeps its space, and the note adapter is created only when there is
     * at least one note.
     */
    private void showAnswerAndBiji() {
        if (showAnser || bean.isDone()) {
            showAnswerLayout.setVisibility(View.VISIBLE);//显示参考答案
            showBijiLayout.setVisibility(View.VISIBLE);//显示我的笔记

            if (bean.getNoteTotal() == 0) {//没有笔记 显示暂无笔记
                nodataListLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.INVISIBLE);
            } else {//有笔记
                nodataListLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                getAdapter().notifyDataSetChanged();
            }

        }
    }


    /**
     * Option taps are ignored once done and for zhuguan. mutableSelected toggles the row, which
     * also updates its AnswerItem. Any other type takes the first tap as the answer, completes the
     * subject and marks every row with isMore false.
     */
    private View.OnClickListener itemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (bean.isDone()) {
                return;
            }
            if (bean.getType() == SubjectType.zhuguan) {
                return;
            } else if (bean.getType() == SubjectType.mutableSelected) {
                boolean isSelect = !v.isSelected();
                ((KdlxSelectItem) v).setSelected(isSelect);
            } else {
                v.setSelected(true);
                doDone();
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).setDone(false);
                }
                showAnswerAndBiji();
            }

        }
    };

    /**
     * Sets the flag only; each caller updates the rows and calls showAnswerAndBiji itself.
     */
    private void doDone() {
        bean.setDone(true);
    }

}
