/*
 * Builds a bar of equal-width tabs, each an icon above a title, one per page of a ViewPager, and
 * keeps the highlighted tab in step with the pager. The factory holds the pager and icon ids;
 * setTabIndicatorFactory clears the bar and lets the factory fill it, register a page listener and
 * mark the current tab. Tapping a tab sets the pager's page, and every page selection calls
 * select, which recolours all tabs.
 */
package com.personal.stickers.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.personal.stickers.util.DisplayUtils;
import com.wasticker.custom.diwali.stickerpack.R;

/**
 * Bottom tab bar: one tab (icon over title) per page of a ViewPager.
 */
public class TabIndicatorView extends LinearLayout {

    public TabIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setTabIndicatorFactory(ViewPagerIndicatorFactory factory) {
        removeAllViews();
        factory.attach(this);
    }

    /**
     * Marks the tab at position selected and colours it; the others turn grey.
     */
    void select(int position) {
        // Relies on the layout attach builds: each child is a ViewGroup with the icon at index 0
        // and the title at index 1.
        int on = ContextCompat.getColor(getContext(), R.color.colorPrimary);
        for (int i = 0; i < getChildCount(); i++) {
            ViewGroup tab = (ViewGroup) getChildAt(i);
            int color = i == position ? on : Color.GRAY;
            tab.setSelected(i == position);
            ((ImageView) tab.getChildAt(0)).setColorFilter(color);
            ((TextView) tab.getChildAt(1)).setTextColor(color);
        }
    }

    /**
     * Tabs for the pager's pages with the given icons (same order) and the adapter's page titles.
     */
    public static class ViewPagerIndicatorFactory {
        private final ViewPager viewPager;
        private final int[] icons;

        public ViewPagerIndicatorFactory(ViewPager viewPager, int[] icons) {
            this.viewPager = viewPager;
            this.icons = icons;
        }

        void attach(final TabIndicatorView view) {
            Context ctx = view.getContext();
            PagerAdapter adapter = viewPager.getAdapter();
            // No adapter gives zero tabs, while the listener and select below still run.
            int count = adapter == null ? 0 : adapter.getCount();
            int pad = DisplayUtils.dpToPx(ctx, 4);
            int iconSize = DisplayUtils.dpToPx(ctx, 24);
            for (int i = 0; i < count; i++) {
                LinearLayout tab = new LinearLayout(ctx);
                tab.setOrientation(VERTICAL);
                tab.setGravity(Gravity.CENTER);
                tab.setPadding(0, pad, 0, pad);
                ImageView icon = new ImageView(ctx);
                // Fewer icons than pages leaves the extra tabs without an image instead of
                // failing.
                if (i < icons.length) {
                    icon.setImageResource(icons[i]);
                }
                tab.addView(icon, new LayoutParams(iconSize, iconSize));
                TextView title = new TextView(ctx);
                title.setText(adapter.getPageTitle(i));
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                tab.addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                // A final copy of i for the click lambda.
                final int page = i;
                tab.setOnClickListener(v -> viewPager.setCurrentItem(page));
                // Zero width with weight 1 splits the bar evenly: 4 tabs each get a quarter.
                view.addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            }
            viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    view.select(position);
                }
            });
            // No page event fires for the page already shown, so it is highlighted here.
            view.select(viewPager.getCurrentItem());
        }
    }
}
