/*
 * Edits the stickers of one StickerPack in a grid: each sticker tile has a remove button, and a
 * trailing "add" tile appears while the pack holds fewer than 30. Removing mutates
 * stickerPack.stickers in place, tells the callback which sticker went and whether any remain,
 * then posts RecyclerView notifications so positions stay in step. Adding a sticker is left to the
 * callback. stickerPack is a var, but assigning it does not notify the adapter by itself.
 */
package com.personal.stickers.ui.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.personal.stickers.model.db.Sticker
import com.personal.stickers.model.db.StickerPack
import com.personal.stickers.ui.holder.StickerPackEditItemViewHolder
import com.wasticker.custom.diwali.stickerpack.R

class StickerPackEditAdapter(var callback: StickerPackEditCallback,
                             private val context: Context,
                             var stickerPack: StickerPack)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface StickerPackEditCallback {
        fun onStickerRemoved(sticker: Sticker)
        fun onEmptyStateChanged(hasStickers: Boolean)
        fun onAddStickerClicked()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        val holder = holder as StickerPackEditItemViewHolder
        // A position equal to the sticker count is the add tile; with 30 stickers getItemCount
        // hides it, so this branch is not reached.
        if (i == stickerPack.stickers.size) {
            holder.mStickerImage.setActualImageResource(R.mipmap.ic_add_sticker)
            // Clears the sticker background and hides the remove button, which a holder recycled
            // from a sticker tile would still show.
            holder.mStickerImage.setBackground(null)
            holder.mStickerRemoveBtn.visibility = View.GONE
            holder.mStickerImage.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    callback.onAddStickerClicked()
                }
            })
        } else {
            holder.mStickerImage
                    .setImageURI(stickerPack.stickers[i].uri)
            // Drops the add listener a holder recycled from the "add" tile may carry.
            holder.mStickerImage.setOnClickListener(null)
            holder.mStickerRemoveBtn.visibility = View.VISIBLE
            holder.mStickerImage.setBackgroundResource(R.drawable.bg_local_pack_detail_item)
            holder.mStickerRemoveBtn.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // Order matters: the callback sees the sticker before it leaves the list, and
                    // onEmptyStateChanged gets the count after removal.
                    callback.onStickerRemoved(stickerPack.stickers[i])
                    stickerPack.stickers.removeAt(i)
                    callback.onEmptyStateChanged(stickerPack.stickers.size > 0)
                    notifyItemRemoved(i)
                    // A full pack had no "add" tile; dropping to 29 stickers brings it back.
                    if (stickerPack.stickers.size == 29) {
                        notifyItemInserted(29)
                    }
                    // Listeners hold the position captured at bind time, so later items are
                    // rebound to pick up shifted positions, e.g. removing index 2 of 5 leaves 4
                    // and rebinds positions 2 and 3; removing the last sticker needs no rebind.
                    if (i != stickerPack.stickers.size) {
                        notifyItemRangeChanged(i, stickerPack.stickers.size - i)
                    }
                }
            })
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
        val context = viewGroup.context
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.item_sticker_pack_edit, viewGroup, false)
        return StickerPackEditItemViewHolder(view)
    }

    override fun getItemCount(): Int {
        val size = stickerPack.stickers.size
        // The trailing "add" item is only shown while the pack holds fewer than 30 stickers
        return if (size == 30) {
            size
        } else {
            size + 1
        }
    }

    companion object {
        private val TAG = StickerPackEditAdapter::class.java.simpleName
    }
}
