/*
 * Shows a dialog that asks for a pack name and hands a valid name to OnPackNameListener.
 * onCreateDialog inflates the layout, binds the fields with ButterKnife and keeps the Unbinder,
 * which onDestroyView releases. The positive button is created without a listener, and its handler
 * is attached once the dialog is shown. That way invalid input leaves the dialog open with an
 * error under the field instead of closing it. isInputValid does the checking and sets the error
 * text.
 */
package com.personal.stickers.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.DialogInterface.OnShowListener
import android.os.Bundle
import android.support.design.widget.TextInputEditText
import android.support.design.widget.TextInputLayout
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.widget.Button

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.Unbinder

import com.personal.stickers.model.db.StickerPack
import com.personal.stickers.util.ActivityUtils
import com.personal.stickers.util.Logger
import com.wasticker.custom.diwali.stickerpack.R

class EditPackNameDialog : DialogFragment() {
    @BindView(R.id.pack_name_container)
    lateinit var mPackNameContainer: TextInputLayout
    @BindView(R.id.input_pack_name)
    lateinit var mInputPackName: TextInputEditText
    /**
     * Set this before the user presses OK. If it is null, the name is dropped but the dialog still
     * closes.
     */
    var listener: OnPackNameListener? = null
    private var unbinder: Unbinder? = null

    interface OnPackNameListener {
        /**
         * The name is declared nullable, but this dialog always passes the field's text converted
         * with toString.
         */
        fun onPackNameEntered(name: String?)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        var dialogBuilder: AlertDialog.Builder? = null
        val activity: Activity? = activity
        // The builder is created only while the host activity is not finishing and its fragment
        // manager is not destroyed. Otherwise a plain dialog stands in and this one is skipped.
        if (!ActivityUtils.isInvalid(activity) && getFragmentManager() != null && !getFragmentManager()!!.isDestroyed()) {
            dialogBuilder = AlertDialog.Builder(activity!!)
            val layoutInflater: LayoutInflater = activity.getLayoutInflater()
            val dialogView: View = layoutInflater.inflate(R.layout.dialog_edit_pack_name, null)
            unbinder = ButterKnife.bind(this, dialogView)
            // A null positive listener means the click handler is installed later, in onShow.
            dialogBuilder.setView(dialogView)
                .setPositiveButton(R.string.OK, null)
                .setNegativeButton(
                    R.string.btn_cancel
                ) { dialog, id -> dialog.dismiss() }
        }
        // When the builder was not created, super.onCreateDialog returns a plain Dialog with no
        // fields and no show listener.
        val dialog: AlertDialog = dialogBuilder?.create() ?: return super.onCreateDialog(savedInstanceState)
        dialog.setOnShowListener(object : OnShowListener {
            override fun onShow(dialogInterface: DialogInterface?) {
                // getButton only returns the button after the dialog has been shown, which is why
                // the handler is attached here.
                val btn: Button = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                btn.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        if (isInputValid(this@EditPackNameDialog)) {
                            if (listener != null) {
                                // The text is passed as typed, without trimming, so a name of only
                                // spaces passes validation.
                                listener!!.onPackNameEntered(mInputPackName.getText().toString())
                            }
                            dialog.dismiss()
                        } else {
                            Logger.log(TAG, "check input failed!")
                        }
                    }
                })
            }
        })
        return dialog
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // unbinder stays null on the fallback path, so there is nothing to release there.
        unbinder?.unbind()
    }

    companion object {
        private val TAG = EditPackNameDialog::class.java.simpleName

        /**
         * The empty check runs first, so the length check never sees null text. Any failure sets
         * the error on the TextInputLayout and returns false.
         */
        fun isInputValid(dialog: EditPackNameDialog): Boolean {
            if (dialog.mInputPackName.getText() == null || dialog.mInputPackName.getText()!!
                    .isEmpty()
            ) {
                dialog.mPackNameContainer.setError(
                    dialog.getString(R.string.input_error_empty_pack_name)
                )
                return false
            }
            // Length is counted in characters, so a name of exactly MAX_PACK_NAME_LENGTH is
            // accepted.
            if (dialog.mInputPackName.getText()!!.length > StickerPack.MAX_PACK_NAME_LENGTH) {
                dialog.mPackNameContainer.setError(
                    dialog.getString(
                        R.string.input_error_pack_name_length_exceed_max
                    )
                )
                return false
            }
            return true
        }
    }
}
