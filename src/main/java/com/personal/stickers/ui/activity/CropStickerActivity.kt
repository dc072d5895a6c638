/*
 * Extends the cropper library's crop screen only to report pause and resume to MobclickAgent, each
 * after the superclass has handled the event.
 */
package com.personal.stickers.ui.activity

import android.os.Bundle

import com.theartofdev.edmodo.cropper.CropImageActivity
import com.umeng.analytics.MobclickAgent

class CropStickerActivity : CropImageActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }
}
