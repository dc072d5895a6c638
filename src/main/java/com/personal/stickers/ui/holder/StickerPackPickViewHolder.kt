/*
 * Caches a pack's tray image and name text for one row of a pack pick list. ButterKnife binds them
 * in init, and itemRoot exposes the whole row view.
 */
package com.personal.stickers.ui.holder

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import com.facebook.drawee.view.SimpleDraweeView
import com.wasticker.custom.diwali.stickerpack.R

class StickerPackPickViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    @BindView(R.id.iv_pack_tray)
    lateinit var mPackTrayView: SimpleDraweeView

    @BindView(R.id.tv_pack_name)
    lateinit var mPackNameText: TextView

    val itemRoot: View = itemView

    init {

        ButterKnife.bind(this, itemView)
    }
}
