// Stand-in for QMUI's QMUIRoundButton (not served here): a Button whose background is a
// QMUIRoundButtonDrawable, filled from android:background when that is a plain colour, else
// transparent until the app sets its fill.
package com.qmuiteam.qmui.widget.roundwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class QMUIRoundButton extends Button {

    public QMUIRoundButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        QMUIRoundButtonDrawable.install(this);
    }
}
