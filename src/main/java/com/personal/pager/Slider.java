package com.personal.pager;

import android.content.Context;
import android.support.v4.view.ViewPager;

/**
 * Settings of a BannerPager: auto-advance interval (ms), page transformer and indicator dots
 * layout (all sizes in px).
 */
public final class Slider {
    public final int interval;
    public final ViewPager.PageTransformer transformer;
    /** Gap between the dots row and the pager's bottom edge. */
    public final int indicatorMargin;
    /** Gap between two dots. */
    public final int indicatorSpacing;
    /** Horizontal Gravity of the dots row; 0 centres it. */
    public final int indicatorGravity;
    /** Dot diameter. */
    public final int indicatorStyle;
    public final int indicatorPadding;

    private Slider(Builder b) {
        interval = b.interval;
        transformer = b.transformer;
        indicatorMargin = b.indicatorMargin;
        indicatorSpacing = b.indicatorSpacing;
        indicatorGravity = b.indicatorGravity;
        indicatorStyle = b.indicatorStyle;
        indicatorPadding = b.indicatorPadding;
    }

    public static final class Builder {
        public int interval;
        public ViewPager.PageTransformer transformer;
        public int indicatorMargin;
        public int indicatorSpacing;
        public int indicatorGravity;
        public int indicatorStyle;
        public int indicatorPadding;

        public Builder(Context context) {
        }

        public Slider build() {
            return new Slider(this);
        }
    }
}
