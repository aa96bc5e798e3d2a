/*
 * Runs a four-tab bar whose tabs swap child fragments inside R.id.ly_content. Each tap calls
 * onClick, which clears the selected state of every tab and hides every child already created. It
 * then marks the tapped tab and either creates and adds that tab's fragment on first use or shows
 * the existing one, all in a single transaction. Tab 1 holds a CircleChildFragment1 that is
 * refreshed whenever it is shown again. Tabs 2 to 4 hold separate CircleChildFragment2 instances,
 * told apart by index 0, 1 and 2.
 */
package com.vellador.jwzk.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellador.jwzk.R;

public class CirclePageFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Child fragment manager, so the tab fragments are nested inside this fragment.
     */
    private FragmentManager fManager;
    private TextView tabText1;
    private TextView tabText2;
    private TextView tabText3;
    private TextView tabText4;
    private CircleChildFragment1 fragment1;
    private CircleChildFragment2 fragment2;
    /**
     * Like fragment4, this is another CircleChildFragment2 instance, not a separate class.
     */
    private CircleChildFragment2 fragment3;
    private CircleChildFragment2 fragment4;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_circle_page, null);
        this.inflater = inflater;
        fillView(view);
        return view;
    }

    @Override
    protected void fillView(View contentView) {
        super.fillView(contentView);
        tabText1 = contentView.findViewById(R.id.tab_1);
        tabText2 = contentView.findViewById(R.id.tab_2);
        tabText3 = contentView.findViewById(R.id.tab_3);
        tabText4 = contentView.findViewById(R.id.tab_4);
        fManager = getChildFragmentManager();
        tabText1.setOnClickListener(this);
        tabText2.setOnClickListener(this);
        tabText3.setOnClickListener(this);
        tabText4.setOnClickListener(this);

        // onClick overwrites these states at once when performClick runs it. That call also
        // creates and adds fragment1 as the first visible child.
        tabText1.setSelected(true);
        tabText2.setSelected(false);
        tabText3.setSelected(false);
        tabText4.setSelected(false);
        tabText1.performClick();

    }

    /**
     * Only fragments already created are hidden, because a tab not yet opened has nothing to put
     * in the transaction.
     */
    private void hideAllFragment(FragmentTransaction transaction) {
        if (fragment1 != null) transaction.hide(fragment1);
        if (fragment2 != null) transaction.hide(fragment2);
        if (fragment3 != null) transaction.hide(fragment3);
        if (fragment4 != null) transaction.hide(fragment4);
    }

    @Override
    public void onClick(View v) {
        tabText1.setSelected(false);
        tabText2.setSelected(false);
        tabText3.setSelected(false);
        tabText4.setSelected(false);
        FragmentTransaction transaction = fManager.beginTransaction();
        hideAllFragment(transaction);
        // An id outside the four tabs leaves every child hidden and no tab selected when the
        // transaction commits.
        switch (v.getId()) {
            case R.id.tab_1:
                tabText1.setSelected(true);
                if (fragment1 == null) {
                    fragment1 = new CircleChildFragment1();
                    transaction.add(R.id.ly_content, fragment1);
                } else {
                    transaction.show(fragment1);
                    // Only tab 1 reloads on return. Tabs 2 to 4 are shown with whatever state they
                    // kept.
                    fragment1.refresh();
                }
                break;
            case R.id.tab_2:
                tabText2.setSelected(true);
                if (fragment2 == null) {
                    fragment2 = new CircleChildFragment2();
                    fragment2.index = 0;
                    transaction.add(R.id.ly_content, fragment2);
                } else {
                    transaction.show(fragment2);
                }
                break;
            case R.id.tab_3:
                tabText3.setSelected(true);
                if (fragment3 == null) {
                    fragment3 = new CircleChildFragment2();
                    fragment3.index = 1;
                    transaction.add(R.id.ly_content, fragment3);
                } else {
                    transaction.show(fragment3);
                }
                break;
            case R.id.tab_4:
                tabText4.setSelected(true);
                if (fragment4 == null) {
                    fragment4 = new CircleChildFragment2();
                    fragment4.index = 2;
                    transaction.add(R.id.ly_content, fragment4);
                } else {
                    transaction.show(fragment4);
                }
                break;
        }
        transaction.commit();
    }

}
