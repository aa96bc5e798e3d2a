// Stand-in for SmartRefreshLayout's MaterialHeader (not served here): an empty view; the refresh
// spinner is the one SmartRefreshLayout inherits from SwipeRefreshLayout.
package com.scwang.smartrefresh.header;

import android.content.Context;
import android.view.View;

public class MaterialHeader extends View {

    public MaterialHeader(Context context) {
        super(context);
    }
}
