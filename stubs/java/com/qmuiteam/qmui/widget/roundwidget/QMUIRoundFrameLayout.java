// Stand-in for QMUI's QMUIRoundFrameLayout (not served here): a FrameLayout whose background is
// always a QMUIRoundButtonDrawable (fill from android:background when that is a plain colour, else
// transparent).
package com.qmuiteam.qmui.widget.roundwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class QMUIRoundFrameLayout extends FrameLayout {

    public QMUIRoundFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        QMUIRoundButtonDrawable.install(this);
    }
}
