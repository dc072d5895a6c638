/*
 * Lists the emoji asset images of one type, tracks one selected position and reports taps through
 * EmojiCallback. Images load from the emoji asset folder by file name, while the "none" entry
 * shows a built-in icon and reports the string "none". A tap first reports the selection change,
 * flagged by isSelectable, then moves selectedIndex and redraws the old and new items, so only one
 * item carries the selection background. selectedIndex holds the adapter position, not the file
 * index.
 */
package com.personal.stickers.ui.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.personal.stickers.ui.holder.EmojiElementViewHolder
import com.personal.stickers.util.ImageUtil
import com.wasticker.custom.diwali.stickerpack.R
import java.io.File

/**
 * Type 0 (faces) has no "none" item. Any other type puts it at position 0. Callbacks receive the
 * type, not a position.
 */
class EmojiElementAdapter(private val fileList: List<String>,
                          private val emojiType: Int,
                          private val callback: EmojiCallback) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Starts at 0, so the first item is highlighted before any tap; for non-face types that is the
     * "none" item.
     */
    private var selectedIndex: Int = 0

    interface EmojiCallback {
        fun onEmojiSelected(type: Int, emoji: String)
        fun onEmojiSelectionChanged(type: Int, emoji: String?, selected: Boolean)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        val holder = holder as EmojiElementViewHolder
        // With a "none" item in front, the file list is shifted by one and -1 marks that item
        val realPosition: Int = if (emojiType == 0) i else i - 1
        val selected: String

        if (realPosition != -1) {
            selected = fileList[realPosition]
            holder.mEmojiElement.setImageURI("asset:///emoji" + File.separator + selected)
        } else {
            selected = "none"
            holder.mEmojiElement.setActualImageResource(R.mipmap.ic_emoji_none)
        }
        holder.mEmojiElement.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // isSelectable gets the file index, not the adapter position, e.g. for type 1
                // adapter position 5 is index 4, which passes the >= 4 test.
                callback.onEmojiSelectionChanged(emojiType, selected, isSelectable(realPosition))
                val lastPosition = selectedIndex
                selectedIndex = i
                callback.onEmojiSelected(emojiType, selected)
                // Redraws the old item without the background and the new one with it; tapping the
                // same item twice sends both calls to it.
                notifyItemChanged(lastPosition)
                notifyItemChanged(selectedIndex)
            }
        })

        // The logo shows for faces on every file after the first, for other types on files from
        // index 4 on, and never on "none" (-1).
        if (isSelectable(realPosition)) {
            holder.ivLogo.visibility = View.VISIBLE
        } else {
            holder.ivLogo.visibility = View.GONE
        }

        ImageUtil.applyRoundedHierarchy(holder.mEmojiElement)
        if (i == selectedIndex) {
            holder.mEmojiElement.setBackgroundResource(R.drawable.emoji_element_select_bg)
        } else {
            holder.mEmojiElement.setBackgroundColor(
                    holder.mEmojiElement.getContext().getResources().getColor(android.R.color.transparent))
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
        val context = viewGroup.getContext()
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.item_emoji_element, viewGroup, false)
        return EmojiElementViewHolder(view)
    }

    override fun getItemCount(): Int {
        // One extra slot for "none" outside type 0, e.g. 10 mouth files give 11 items.
        return if (emojiType == 0) fileList.size else fileList.size + 1
    }

    fun isSelectable(position: Int): Boolean {
        return if (emojiType == 0) position > 0 else position >= 4
    }

    companion object {
        private val TAG = EmojiElementAdapter::class.java.simpleName
    }
}
