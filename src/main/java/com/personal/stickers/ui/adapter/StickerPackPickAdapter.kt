/*
 * Lists sticker packs with their tray image and name, and hands the tapped pack to
 * StickerPackPickCallback. The list is supplied once at construction and read by position when
 * binding, counting and clicking, so it must not change without a matching notify call.
 */
package com.personal.stickers.ui.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.personal.stickers.model.db.StickerPack
import com.personal.stickers.ui.holder.StickerPackPickViewHolder
import com.wasticker.custom.diwali.stickerpack.R

class StickerPackPickAdapter(private val callback: StickerPackPickCallback, private val context: Context, private val stickerPacks: List<StickerPack>)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface StickerPackPickCallback {
        fun onStickerPackPicked(stickerPack: StickerPack)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holder = holder as StickerPackPickViewHolder
        holder.mPackTrayView.setImageURI(stickerPacks[position].trayImageUri)
        holder.mPackNameText.text = stickerPacks[position].name
        holder.itemRoot.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Reads the pack at the position captured at bind time, not the holder's current
                // position.
                callback.onStickerPackPicked(stickerPacks[position])
            }
        })
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
        val context = viewGroup.context
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.item_sticker_pack_selector, viewGroup, false)
        return StickerPackPickViewHolder(view)
    }

    override fun getItemCount(): Int {
        return stickerPacks.size
    }

    companion object {

        private val TAG = StickerPackPickAdapter::class.java.simpleName
    }
}
