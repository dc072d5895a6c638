/*
 * Wraps any item view in a RecyclerView holder and exposes it as the public field view, with no
 * lookups of its own.
 */
package com.personal.stickers.ui.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class PlainViewHolder extends RecyclerView.ViewHolder {
    public View view;

    public PlainViewHolder(View itemView) {
        super(itemView);
        this.view = itemView;
    }
}
