/*
 * Caches the Fresco image view and the logo view of one emoji grid cell. Both lateinit fields are
 * filled by ButterKnife in init, so reading them earlier would throw.
 */
package com.personal.stickers.ui.holder

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import butterknife.BindView
import butterknife.ButterKnife
import com.facebook.drawee.view.SimpleDraweeView
import com.wasticker.custom.diwali.stickerpack.R

class EmojiElementViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    @BindView(R.id.iv_emoji_element)
    lateinit var mEmojiElement: SimpleDraweeView

    @BindView(R.id.ivLogo)
    lateinit var ivLogo: ImageView

    init {
        ButterKnife.bind(this, itemView)
    }
}
