// Stand-in for QMUI's QMUIRoundButtonDrawable (not served here): a GradientDrawable whose corners
// are always half its shorter side (a pill, or a circle when square), with a fill colour list and
// an optional stroke.
package com.qmuiteam.qmui.widget.roundwidget;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

public class QMUIRoundButtonDrawable extends GradientDrawable {

    public void setBgData(ColorStateList colors) {
        setColor(colors);
    }

    /** A null colour list draws no stroke. */
    public void setStrokeData(int width, ColorStateList colors) {
        setStroke(width, colors);
    }

    @Override
    protected void onBoundsChange(Rect r) {
        super.onBoundsChange(r);
        setCornerRadius(Math.min(r.width(), r.height()) / 2f);
    }

    /**
     * Puts a new round drawable behind view. Its fill is the colour of the view's current background
     * when that is a plain colour (android:background="@color/..."), else transparent.
     */
    static void install(View view) {
        Drawable old = view.getBackground();
        int color = old instanceof ColorDrawable ? ((ColorDrawable) old).getColor() : Color.TRANSPARENT;
        QMUIRoundButtonDrawable drawable = new QMUIRoundButtonDrawable();
        drawable.setBgData(ColorStateList.valueOf(color));
        view.setBackground(drawable);
    }
}
