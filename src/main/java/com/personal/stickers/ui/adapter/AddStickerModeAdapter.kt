/*
 * Shows a fixed two-item list of ways to add a sticker and reports the tapped one through
 * OnModeSelectedListener. Position 0 is the make-emoji mode and position 1 is import, and the
 * listener gets the same number as the position. Each bind sets the icon, label and background and
 * attaches a fresh click listener to the item root, so a recycled holder never keeps the other
 * mode's handler.
 */
package com.personal.stickers.ui.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.personal.stickers.ui.holder.AddStickerModeViewHolder
import com.wasticker.custom.diwali.stickerpack.R

class AddStickerModeAdapter(private val modeCallback: OnModeSelectedListener)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface OnModeSelectedListener {
        fun onModeSelected(mode: Int)
    }

    /**
     * Branches on the adapter position; since getItemCount is 2, only positions 0 and 1 are bound
     * and the else branch does nothing.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        val holder = holder as AddStickerModeViewHolder
        when (i) {
            0 -> {
                holder.mModeIcon.setImageResource(R.mipmap.ic_make_emoji)
                holder.mModeTextView.setText(R.string.mode_make_emoji)
                holder.itemRoot.setBackgroundResource(R.drawable.mode_make_sticker_bg)
                holder.itemRoot.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        modeCallback.onModeSelected(0)
                    }
                })
            }

            1 -> {
                holder.mModeIcon.setImageResource(R.mipmap.ic_import)
                holder.mModeTextView.setText(R.string.mode_import)
                holder.itemRoot.setBackgroundResource(R.drawable.mode_import_sticker_bg)
                holder.itemRoot.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        modeCallback.onModeSelected(1)
                    }
                })
            }

            else -> {

            }
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
        val context = viewGroup.context
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.mode_pick_item, viewGroup, false)
        return AddStickerModeViewHolder(view)
    }

    /**
     * Must stay in step with the cases in onBindViewHolder; a third item would be shown with
     * nothing bound.
     */
    override fun getItemCount(): Int {
        return 2
    }
}
