package com.personal.pager.indicator;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Leaves pages as they are: a plain slide.
 */
public class NoOpPageTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View page, float position) {
    }
}
