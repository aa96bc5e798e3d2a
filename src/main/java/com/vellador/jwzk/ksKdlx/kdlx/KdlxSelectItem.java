/*
 * One option row on a question page. It shows the option's title and sort label, mirrors its
 * selected state into the AnswerItem it was built from, and after completion swaps the label for
 * right or wrong marks through setDone. For zhuguan subjects the label is hidden and the stored
 * selection is not restored.
 */
package com.vellador.jwzk.ksKdlx.kdlx;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellador.jwzk.R;
import com.vellador.jwzk.ksKdlx.bean.AnswerItem;
import com.vellador.jwzk.ksKdlx.bean.SubjectType;

public class KdlxSelectItem extends RelativeLayout {

    private TextView itemTitle, trueOrFalseTV;
    private AnswerItem answerItem;
    private SubjectType type;

    public KdlxSelectItem(Context context, AnswerItem answerItem, int index, SubjectType type) {
        super(context);
        this.answerItem = answerItem;
        this.type = type;
        LayoutInflater.from(context).inflate(R.layout.item_kdlx_select, this);
        itemTitle = findViewById(R.id.item_titel);
        trueOrFalseTV = findViewById(R.id.true_false_view);

        // The tag holds the option's position in the answer list.
        setTag(index);
        itemTitle.setText(answerItem.getItemTitle());
        trueOrFalseTV.setText(answerItem.getSort());

        if (type == SubjectType.zhuguan) {
            trueOrFalseTV.setVisibility(GONE);
        } else {
            trueOrFalseTV.setVisibility(VISIBLE);
            // Applies the stored selection through the override below, which also styles the
            // label.
            setSelected(answerItem.isSelected());
        }
    }

    public KdlxSelectItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KdlxSelectItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Written back to the AnswerItem so the choice outlives this view, which is rebuilt on
        // every bind.
        answerItem.setSelected(selected);
        if (selected) {
            trueOrFalseTV.setBackgroundResource(R.drawable.ks_select_item_select);
            trueOrFalseTV.setTextColor(getResources().getColor(R.color.white));
        } else {
            trueOrFalseTV.setBackgroundResource(R.drawable.ks_select_item_no_select);
            trueOrFalseTV.setTextColor(getResources().getColor(R.color.textDark));
        }
    }

    /* 确认完成
     * @param isMore 为 true 时未选中的正确答案以选中样式标出，否则以正确标记显示
     */
    public void setDone(boolean isMore) {
        // A picked option loses its label text and gets the right or false background by
        // isSuccess; an unpicked wrong option is left unchanged. For a two-option single choice
        // where the wrong one is picked, that row shows false and the other shows right.
        if (answerItem.isSelected()) {
            trueOrFalseTV.setText("");
            if (answerItem.isSuccess()) {//选中答案 且对
                trueOrFalseTV.setBackgroundResource(R.drawable.ks_select_item_right);

            } else {//选中答案 但错
                trueOrFalseTV.setBackgroundResource(R.drawable.ks_select_item_false);
            }
        } else {//未选中答案
            if (answerItem.isSuccess()) {//正确答案
                if (isMore) {
                    trueOrFalseTV.setBackgroundResource(R.drawable.ks_select_item_select);
                    trueOrFalseTV.setTextColor(getResources().getColor(R.color.white));
                } else {
                    trueOrFalseTV.setText("");
                    trueOrFalseTV.setBackgroundResource(R.drawable.ks_select_item_right);
                }
            }
        }
    }
}
