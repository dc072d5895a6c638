package com.personal.pager.base;

import android.view.View;

/**
 * One banner page: its view and how an item is shown in it.
 */
public abstract class BannerViewHolder<T, C> {
    public final View itemView;

    public BannerViewHolder(View itemView) {
        this.itemView = itemView;
    }

    public abstract void bind(T item);
}
