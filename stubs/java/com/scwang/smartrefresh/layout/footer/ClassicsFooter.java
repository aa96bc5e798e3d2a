// Stand-in for SmartRefreshLayout's ClassicsFooter (not served here): an empty view; loading more
// shows nothing of its own (see SmartRefreshLayout).
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.view.View;

import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

public class ClassicsFooter extends View {

    public ClassicsFooter(Context context) {
        super(context);
    }

    public ClassicsFooter setSpinnerStyle(SpinnerStyle style) {
        return this;
    }
}
