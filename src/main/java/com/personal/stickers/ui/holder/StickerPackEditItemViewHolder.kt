/*
 * Caches the sticker image and its remove button for one item of a sticker pack edit list.
 * ButterKnife binds both lateinit fields in init, so they are usable right after construction.
 */
package com.personal.stickers.ui.holder

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageButton
import butterknife.BindView
import butterknife.ButterKnife
import com.facebook.drawee.view.SimpleDraweeView
import com.wasticker.custom.diwali.stickerpack.R

class StickerPackEditItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    @BindView(R.id.iv_sticker)
    lateinit var mStickerImage: SimpleDraweeView

    @BindView(R.id.btn_sticker_remove)
    lateinit var mStickerRemoveBtn: ImageButton

    init {
        ButterKnife.bind(this, itemView)
    }
}
