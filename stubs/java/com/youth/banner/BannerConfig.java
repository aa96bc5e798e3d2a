// Stand-in for youth banner's BannerConfig (not served here): the style and indicator position
// values Banner takes.
package com.youth.banner;

import android.view.Gravity;

public class BannerConfig {
    /** Banner style: a row of small round dots, one per image. */
    public static final int CIRCLE_INDICATOR = 1;
    /** Indicator position: centred horizontally (along the bottom edge). */
    public static final int CENTER = Gravity.CENTER_HORIZONTAL;
}
