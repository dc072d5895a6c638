/*
 * Caches the icon and label views of one mode row for a RecyclerView list. ButterKnife fills the
 * lateinit fields in init, so they are ready once the holder is built.
 */
package com.personal.stickers.ui.holder

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import com.wasticker.custom.diwali.stickerpack.R

class AddStickerModeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    @BindView(R.id.iv_mode_icon)
    lateinit var mModeIcon: ImageView

    @BindView(R.id.tv_mode)
    lateinit var mModeTextView: TextView

    /**
     * Gives the row's root view its own name alongside the bound child views.
     */
    val itemRoot: View = itemView

    init {
        ButterKnife.bind(this, itemView)
    }
}
