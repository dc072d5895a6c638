/*
 * Lets the user build an emoji from four stacked image layers (face, eyes, mouth, accessories),
 * with picks arriving through the EmojiElementAdapter callbacks while EmojiMakeFragment fills the
 * tab placeholder. Each pick updates a drawee view and the matching slot of layers, so the preview
 * and the saved image use the same asset names. On the done action, a true selection flag opens
 * MakeStickerAlertActivity. Otherwise EmojiFileSaver composites the layers on an io thread into a
 * cache file, and ResultSender returns its Uri and finishes. The pending save is held in
 * disposables and disposed in onDestroy.
 */
package com.personal.stickers.ui.activity

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.net.Uri
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.view.Menu
import android.view.MenuItem
import android.view.animation.AnimationUtils

import butterknife.BindView
import butterknife.ButterKnife

import com.facebook.drawee.view.SimpleDraweeView
import com.personal.stickers.analytics.EventTracker
import com.personal.stickers.model.StickerPackRepository
import com.personal.stickers.ui.adapter.EmojiElementAdapter
import com.personal.stickers.ui.fragment.EmojiMakeFragment
import com.wasticker.custom.diwali.stickerpack.R

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.functions.Consumer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.UUID

class EmojiMakeActivity : BaseActivity(), EmojiElementAdapter.EmojiCallback {

  private var fragment: EmojiMakeFragment? = null

  // [face, eyes, mouth, accessories]
  private lateinit var layers: Array<String?>

  /**
   * Collects save subscriptions so onDestroy can cancel one still running.
   */
  private lateinit var disposables: CompositeDisposable

  @BindView(R.id.iv_accessories)
  lateinit var mAccessView: SimpleDraweeView

  @BindView(R.id.iv_eyes)
  lateinit var mEyesView: SimpleDraweeView

  @BindView(R.id.iv_face)
  lateinit var mFaceView: SimpleDraweeView

  @BindView(R.id.iv_mouth)
  lateinit var mMouthView: SimpleDraweeView

  // selection flag per element type
  private val selections: MutableMap<Int, Boolean> = mutableMapOf(-1 to false)

  /**
   * The face slot starts with the same asset initView shows through faceAssetPath, so saving
   * before any pick composes just that face; the other three slots start empty.
   */
  override fun prepare() {
    super.prepare()

    layers = arrayOf("FaceBig1.webp", null, null, null)
    disposables = CompositeDisposable()
  }

  override fun initView() {
    setContentView(R.layout.activity_emoji_make)
    ButterKnife.bind(this)

    supportActionBar?.setDisplayHomeAsUpEnabled(true)
    supportActionBar?.setTitle(R.string.title_make_emoji)

    // bind default face element
    mFaceView.setImageURI(faceAssetPath)

    // An already held fragment is reused; replace swaps out whatever sits in the placeholder and
    // tags the fragment with TAG.
    if (fragment == null) {
      fragment = EmojiMakeFragment()
    }
    supportFragmentManager.beginTransaction()
        .replace(R.id.emoji_tab_placeholder, fragment as Fragment, TAG)
        .commit()
  }

  override fun onCreateOptionsMenu(menu: Menu): Boolean {
    menuInflater.inflate(R.menu.menu_emoji_make, menu)

    return true
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    if (item.itemId == R.id.action_done) {
      // check whether any selection flag is set
      var anySelected = false
      // Once anySelected turns true, the continue is skipped for every later entry, so the result
      // is true if any flag is true; the seeded -1 entry alone gives false.
      loop@for (e in selections.entries) {
        if (!anySelected && e.value == false) {
          continue@loop
        }
        anySelected = true
      }
      EventTracker.trackEvent(this, "make_done_click")
      // show the alert when a flag is set, otherwise save the composed emoji
      if (anySelected) {
        // A set flag sends the user to the alert screen, and nothing is saved.
        startActivity(Intent(this@EmojiMakeActivity, MakeStickerAlertActivity::class.java))
      } else {
        // Bitmap decoding and file writing run on Schedulers.io(), and the file is delivered on
        // the main thread, where ResultSender touches the activity.
        disposables.add(
            Observable
                .create<File>(EmojiFileSaver(this@EmojiMakeActivity))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ResultSender(this@EmojiMakeActivity))
        )
      }
    }

    return super.onOptionsItemSelected(item)
  }

  companion object {

    private val TAG = EmojiMakeActivity::class.java.simpleName

    private val faceAssetPath = "asset:///emoji" + File.separator + "FaceBig1.webp"
  }

  override fun onBackPressed() {
    // The screen is left only after the user confirms; the negative button just dismisses the
    // dialog.
    val dialog = AlertDialog.Builder(this)
        .setMessage(R.string.quit_make_emoji)
        .setPositiveButton(getString(R.string.yes), { _, _ ->
          EventTracker.trackEvent(this@EmojiMakeActivity, "make_back_click")
          super.onBackPressed()
        })
        .setNegativeButton(getString(R.string.no), DialogDismissListener)
        .create()

    dialog.show()
  }

  /**
   * Keeps one flag per element type; a later call for the same type overwrites it.
   */
  override fun onEmojiSelectionChanged(type: Int, emoji: String?, selected: Boolean) {
    selections[type] = selected
  }

  /**
   * The type must be 0 to 3, since it picks both the preview view and the layers slot; any other
   * value leaves view unassigned, and reading it throws.
   */
  override fun onEmojiSelected(type: Int, emoji: String) {
    lateinit var view: SimpleDraweeView
    when (type) {
      0 -> view = mFaceView
      1 -> view = mEyesView
      2 -> view = mMouthView
      3 -> view = mAccessView
    }

    // The name none empties the slot, so the saver skips that layer.
    if (emoji == "none") {
      view.setImageURI("")

      layers[type] = null
    } else {
      // The same replaceTypeInName result is shown and stored, so the saved image uses the asset
      // seen in the preview.
      val path = "asset:///emoji" + File.separator + StickerPackRepository.replaceTypeInName(type, emoji)

      view.setImageURI(path)

      // Only eyes, mouth and accessory changes animate.
      if (type != 0)
        view.startAnimation(AnimationUtils.loadAnimation(this@EmojiMakeActivity, R.anim.anim_emoji_element))

      layers[type] = StickerPackRepository.replaceTypeInName(type, emoji)
    }
  }

  /**
   * Disposing cancels a save still in flight, so ResultSender does not act on a destroyed
   * activity.
   */
  override fun onDestroy() {
    super.onDestroy()

    if (!disposables.isDisposed) {
      disposables.dispose()
    }
  }

  private class EmojiFileSaver(private val activity: EmojiMakeActivity) : ObservableOnSubscribe<File> {
    /**
     * The decoded face is copied to a mutable ARGB_8888 bitmap because Canvas can only draw into a
     * mutable bitmap; the face therefore sets the output size.
     */
    override fun subscribe(emitter: ObservableEmitter<File>) {
      // draw base bitmap
      val baseBmp = activity.assets.open("emoji"
          + File.separator
          + activity.layers[0]).use { BitmapFactory.decodeStream(it) }
          .copy(Bitmap.Config.ARGB_8888, true)

      // draw layer bitmap to base bitmap
      for (i in 1..activity.layers.size - 1) {
        // Slots 1 to 3 are drawn in index order at the top-left corner, so accessories land on top
        // of the mouth and the mouth on top of the eyes; empty slots are skipped.
        if (activity.layers[i] != null) {
          val layerBmp = activity.assets
              .open("emoji" + File.separator + activity.layers[i]).use { BitmapFactory.decodeStream(it) }
          Canvas(baseBmp).drawBitmap(layerBmp, 0f, 0f, null)
        }
      }

      // save bitmap to file
      val fileName = UUID.randomUUID().toString() + ".webp"
      val cacheDir = StickerPackRepository.getCustomEmojiCacheDir(activity)
      // The random UUID name gives each save its own file, so the exists check only clears a
      // leftover with that same name.
      val file = File(cacheDir, fileName)
      if (file.exists()) file.delete()
      // The image is written as WEBP at quality 70, and use closes the stream even if compress
      // throws.
      file.outputStream().use { baseBmp.compress(Bitmap.CompressFormat.WEBP, 70, it) }

      emitter.onNext(file)
    }
  }

  private class ResultSender(private val activity: EmojiMakeActivity) : Consumer<File> {
    /**
     * The file goes back as a file Uri under extra_created_emoji_uri with RESULT_OK, and the
     * screen closes.
     */
    override fun accept(file: File) {
      val intent = Intent()
      intent.putExtra("extra_created_emoji_uri", Uri.fromFile(file))
      activity.setResult(Activity.RESULT_OK, intent)
      activity.finish()
    }
  }

  /**
   * A single shared listener that only dismisses the dialog.
   */
  private object DialogDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
      dialog.dismiss()
    }
  }
}
