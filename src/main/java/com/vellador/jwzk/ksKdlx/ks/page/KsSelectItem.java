/*
 * Draws one answer option as a row with its title and a letter badge, and keeps the option's
 * AnswerItem in step with the row's selected state. setSelected switches the badge between the
 * selected and unselected styles and writes the flag into the AnswerItem, so the selection comes
 * back when the row is rebuilt from the same data. setDone redraws the badge once the question is
 * finished. In a formal test it only repeats the selection; otherwise it marks picked options
 * right or wrong and shows which unpicked ones were correct.
 */
package com.vellador.jwzk.ksKdlx.ks.page;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellador.jwzk.R;
import com.vellador.jwzk.ksKdlx.bean.AnswerItem;
import com.vellador.jwzk.ksKdlx.bean.SubjectType;
import com.vellador.jwzk.ksKdlx.ks.KsConst;

/**
 * 考试选项控件
 */
public class KsSelectItem extends RelativeLayout {

    private TextView itemTitle;
    private TextView trueOrFalseTV;
    //选项Item 数据
    private AnswerItem answerItem;
    private SubjectType type;

    public KsSelectItem(Context context, AnswerItem bean, int index, SubjectType type) {
        super(context);
        answerItem = bean;
        this.type = type;
        LayoutInflater.from(context).inflate(R.layout.item_kdlx_select, this);
        itemTitle = findViewById(R.id.item_titel);
        trueOrFalseTV = findViewById(R.id.true_false_view);
        setTag(index);
        itemTitle.setText(bean.getItemTitle());
        trueOrFalseTV.setText(bean.getSort());
        //判断是否是主观题，如果是主观题 trueOrFalseTV.setVisibility(View.GONE);
        if (type == SubjectType.zhuguan) {
            trueOrFalseTV.setVisibility(View.GONE);
        } else {
            trueOrFalseTV.setVisibility(View.VISIBLE);
            setSelected(bean.isSelected());
        }
    }

    public KsSelectItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KsSelectItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 设置 选择UI
     */
    @Override
    public void setSelected(boolean selected) {
        // super.setSelected runs first so the View's own selected state, which itemClick reads
        // through isSelected, matches the stored flag.
        super.setSelected(selected);
        answerItem.setSelected(selected);
        if (selected) {
            trueOrFalseTV.setBackgroundResource(R.drawable.ks_select_item_select);
            trueOrFalseTV.setTextColor(getResources().getColor(R.color.white));
        } else {
            trueOrFalseTV.setBackgroundResource(R.drawable.ks_select_item_no_select);
            trueOrFalseTV.setTextColor(getResources().getColor(R.color.textDark));
        }
    }

    /**
     * 设置 是否完成UI
     *
     * @param isMore 是否是多选
     */
    public void setDone(boolean isMore) {
        // A formal test reveals no right or wrong; the badge is only redrawn from the stored
        // selection.
        if (KsConst.getInstance().isFormalTest) {
            //正式考试
            setSelected(answerItem.isSelected());
        } else {
            if (answerItem.isSelected()) {
                // A picked option's letter is cleared and replaced by a right or wrong background.
                // For example, in a single-choice question where B is picked and A is correct, B
                // gets the wrong style here and A gets the right style in the branch below.
                trueOrFalseTV.setText("");
                if (answerItem.isSuccess()) {
                    trueOrFalseTV.setBackgroundResource(R.drawable.ks_select_item_right);
                } else {
                    trueOrFalseTV.setBackgroundResource(R.drawable.ks_select_item_false);
                }
            } else {
                if (answerItem.isSuccess()) {
                    // Multiple choice shows a missed correct option in the selected style with its
                    // letter kept, while single choice clears the letter and uses the right style;
                    // unpicked wrong options are left as they were drawn.
                    if (isMore) {//多选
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
}
