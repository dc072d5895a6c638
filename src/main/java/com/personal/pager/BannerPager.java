/*
 * Shows a list of items as swipeable pages, each page's view built by a caller-supplied holder
 * factory, with a row of dots drawn over the pager's bottom edge. setPages copies the items,
 * refreshes the adapter, rebuilds the dots and restarts the timer, so slider must be set before
 * that call for the transformer and dots to appear. Auto-advance is a chain on the main-thread
 * handler: schedule posts one advance, advance changes the page, and the page-change listener
 * marks the dot and calls schedule again. Attaching to a window resumes the chain and detaching
 * cancels it.
 */
package com.personal.pager;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.personal.pager.base.BannerViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages items with a ViewPager, advances every slider.interval ms once started (while attached)
 * and shows a row of indicator dots.
 */
public class BannerPager<T, C> extends FrameLayout {

    public interface Callback<C> {
        void onCategoryClick(C category);
    }

    public interface HolderCreator<T, C> {
        BannerViewHolder<T, C> create();
    }

    /**
     * Only start sets this; assigning it directly posts nothing until the next schedule call.
     */
    public boolean started;
    /**
     * Read by setPages and buildDots when pages are set, and by schedule on every step, so
     * replacing it changes the interval from the next step on.
     */
    public Slider slider;
    public final List<C> categories;
    public final Callback<C> callback;

    private final List<T> items = new ArrayList<>();
    private HolderCreator<T, C> creator;
    private final ViewPager viewPager;
    private final LinearLayout dots;
    /**
     * Bound to the main looper, so advance runs on the UI thread where the ViewPager may be
     * changed.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable advance = new Runnable() {
        @Override
        public void run() {
            // Wraps to the first page; the page change schedules the next step.
            if (items.size() > 1) {
                // With 3 items on page 2, (2 + 1) % 3 gives 0. With one item or none, nothing
                // moves, no page event fires and the chain stops until schedule runs again.
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % items.size(), true);
            }
        }
    };

    private final PagerAdapter adapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The holder returned by instantiateItem is the page key, so its itemView identifies
            // the page.
            return view == ((BannerViewHolder) object).itemView;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // creator is only set by setPages; the count is zero before that, so no page is built
            // without it.
            BannerViewHolder<T, C> holder = creator.create();
            holder.bind(items.get(position));
            container.addView(holder.itemView);
            return holder;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(((BannerViewHolder) object).itemView);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged destroy and rebuild every live page, so new
            // items are bound to fresh views.
            return POSITION_NONE;
        }
    };

    public BannerPager(Context context, List<C> categories, Callback<C> callback) {
        super(context);
        this.categories = categories;
        this.callback = callback;
        viewPager = new ViewPager(context);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectDot(position);
                // Restarts the countdown after every selection, so a manual swipe also gets a full
                // interval before the next automatic move.
                schedule();
            }
        });
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        dots = new LinearLayout(context);
        dots.setOrientation(LinearLayout.HORIZONTAL);
        // Added after the pager, the dots draw above it; buildDots later casts these FrameLayout
        // params to change gravity and margin.
        addView(dots, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    /**
     * Shows one page per item (the list is copied), each built by the creator.
     */
    public void setPages(List<T> items, HolderCreator<T, C> creator) {
        this.items.clear();
        this.items.addAll(items);
        this.creator = creator;
        if (slider != null) {
            viewPager.setPageTransformer(false, slider.transformer);
        }
        adapter.notifyDataSetChanged();
        buildDots();
        schedule();
    }

    public void start() {
        started = true;
        schedule();
    }

    private void schedule() {
        // Removing first keeps at most one advance pending, however often schedule is called.
        handler.removeCallbacks(advance);
        // All four must hold: started, a slider, a positive interval and a window; otherwise the
        // chain just stops.
        if (started && slider != null && slider.interval > 0 && ViewCompat.isAttachedToWindow(this)) {
            handler.postDelayed(advance, slider.interval);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels the pending step so an off-screen pager is not moved; onAttachedToWindow posts
        // it again.
        handler.removeCallbacks(advance);
        super.onDetachedFromWindow();
    }

    private void buildDots() {
        dots.removeAllViews();
        Slider s = slider;
        if (s == null) {
            return;
        }
        LayoutParams lp = (LayoutParams) dots.getLayoutParams();
        // Gravity 0 gives BOTTOM | CENTER_HORIZONTAL; END gives BOTTOM | END.
        lp.gravity = Gravity.BOTTOM | (s.indicatorGravity != 0 ? s.indicatorGravity : Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = s.indicatorMargin;
        dots.setLayoutParams(lp);
        dots.setPadding(s.indicatorPadding, s.indicatorPadding, s.indicatorPadding, s.indicatorPadding);
        // indicatorStyle serves as both width and height of each dot.
        int size = s.indicatorStyle;
        for (int i = 0; i < items.size(); i++) {
            LinearLayout.LayoutParams dlp = new LinearLayout.LayoutParams(size, size);
            // Spacing goes left of every dot but the first: 3 dots with spacing 8 get margins 0,
            // 8, 8.
            dlp.leftMargin = i > 0 ? s.indicatorSpacing : 0;
            dots.addView(new View(getContext()), dlp);
        }
        // One dot alone says nothing.
        dots.setVisibility(items.size() > 1 ? VISIBLE : GONE);
        // A rebuild fires no page event, so the current page is highlighted here.
        selectDot(viewPager.getCurrentItem());
    }

    private void selectDot(int position) {
        for (int i = 0; i < dots.getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            // Opaque white marks the selected dot, half-transparent white the rest; a position
            // outside the range leaves all dim.
            dot.setColor(i == position ? 0xFFFFFFFF : 0x80FFFFFF);
            dots.getChildAt(i).setBackground(dot);
        }
    }
}
