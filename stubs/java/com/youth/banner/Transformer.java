// Stand-in for youth banner's Transformer (not served here): page animations as PageTransformer
// classes for Banner.setBannerAnimation. Default is the plain slide (this class moves nothing).
package com.youth.banner;

import android.support.v4.view.ViewPager;
import android.view.View;

public class Transformer implements ViewPager.PageTransformer {

    public static final Class<? extends ViewPager.PageTransformer> Default = Transformer.class;

    @Override
    public void transformPage(View page, float position) {
    }
}
