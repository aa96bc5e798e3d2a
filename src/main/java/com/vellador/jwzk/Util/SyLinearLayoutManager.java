package com.vellador.jwzk.Util;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Vertical LinearLayoutManager whose scrolling can be switched off, for lists inside a scrolling
 * page.
 */
public class SyLinearLayoutManager extends LinearLayoutManager {
    private boolean isScrollEnabled = true;

    public SyLinearLayoutManager(Context context) {
        super(context);
    }

    public void setScrollEnabled(boolean flag) {
        this.isScrollEnabled = flag;
    }

    @Override
    public boolean canScrollVertically() {
        return isScrollEnabled && super.canScrollVertically();
    }
}
