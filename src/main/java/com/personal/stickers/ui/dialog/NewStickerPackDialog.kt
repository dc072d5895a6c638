/*
 * Shows the dialog that names a new sticker pack. It has a custom centred title and a create
 * button whose handler is attached after the dialog is shown, so a rejected name keeps the dialog
 * open. A valid name is logged as an event and then passed to OnPackCreatedListener with
 * StickerPack.DEFAULT_AUTHOR as the author. The fields are bound with ButterKnife, and the
 * Unbinder is released in onDestroyView.
 */
package com.personal.stickers.ui.dialog

import android.app.Dialog
import android.os.Bundle
import android.support.design.widget.TextInputEditText
import android.support.design.widget.TextInputLayout
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog
import android.view.Gravity
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.Unbinder

import com.personal.stickers.analytics.EventTracker
import com.personal.stickers.model.db.StickerPack
import com.personal.stickers.util.ActivityUtils
import com.personal.stickers.util.Logger
import com.wasticker.custom.diwali.stickerpack.R

class NewStickerPackDialog : DialogFragment() {
    @BindView(R.id.pack_name_container)
    lateinit var mPackNameContainer: TextInputLayout
    @BindView(R.id.input_pack_name)
    lateinit var mInputPackName: TextInputEditText
    var listener: OnPackCreatedListener? = null
    private var unbinder: Unbinder? = null

    interface OnPackCreatedListener {
        fun onPackCreated(packName: String, author: String)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        var dialogBuilder: AlertDialog.Builder? = null
        val activity = activity
        // The dialog can only be built while the activity is alive and the fragment manager is not
        // destroyed. Otherwise a plain dialog stands in and this one is skipped.
        if (!ActivityUtils.isInvalid(activity) && fragmentManager != null && !fragmentManager!!.isDestroyed) {
            dialogBuilder = AlertDialog.Builder(activity!!)
            val layoutInflater = activity.layoutInflater
            val dialogView = layoutInflater.inflate(R.layout.dialog_new_sticker_pack, null)
            unbinder = ButterKnife.bind(this, dialogView)
            // setPadding takes pixels. Assigning textSize with a float uses scaled pixels.
            val title = TextView(activity)
            title.setText(R.string.title_new_sticker_pack_dlg)
            title.setPadding(10, 10, 10, 10)
            title.gravity = Gravity.CENTER
            title.textSize = 22f
            // The null positive listener is replaced in the show listener, so the dialog does not
            // close by itself on create.
            dialogBuilder.setView(dialogView).setCustomTitle(title)
                .setPositiveButton(R.string.btn_create, null)
                .setNegativeButton(
                    R.string.btn_cancel
                ) { dialog, _ -> dialog.dismiss() }
        }
        // Without a builder, a plain Dialog from the superclass is returned, and it has no fields
        // or show listener.
        val dialog = dialogBuilder?.create() ?: return super.onCreateDialog(savedInstanceState)
        dialog.setOnShowListener {
            // The button exists only once the dialog is showing.
            val btn = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            btn.setOnClickListener {
                if (isInputValid(this)) {
                    // The event is tracked only after validation passes, so rejected attempts are
                    // not counted.
                    EventTracker.trackEvent(activity!!, "name_pack_creat_click")
                    if (listener != null) {
                        // The user enters only the name. The author is always DEFAULT_AUTHOR.
                        listener!!.onPackCreated(mInputPackName.text.toString(), StickerPack.DEFAULT_AUTHOR)
                    }
                    dialog.dismiss()
                } else {
                    Logger.log(TAG, "check input failed!")
                }
            }
        }
        return dialog
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // unbinder is null when the fallback dialog was used.
        unbinder?.unbind()
    }

    companion object {
        private val TAG = NewStickerPackDialog::class.java.simpleName

        /**
         * Rejects empty text first and then text longer than MAX_PACK_NAME_LENGTH, showing the
         * matching error on the container.
         */
        fun isInputValid(dialog: NewStickerPackDialog): Boolean {
            if (dialog.mInputPackName.text == null || dialog.mInputPackName.text!!.isEmpty()) {
                dialog.mPackNameContainer.error = dialog.getString(R.string.input_error_empty_pack_name)
                return false
            }
            // A name exactly at the maximum length passes.
            if (dialog.mInputPackName.text!!.length
                > StickerPack.MAX_PACK_NAME_LENGTH
            ) {
                dialog
                    .mPackNameContainer
                    .error = dialog.getString(R.string.input_error_pack_name_length_exceed_max)
                return false
            }
            return true
        }
    }
}
