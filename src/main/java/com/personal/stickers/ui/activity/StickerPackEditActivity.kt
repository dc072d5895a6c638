/*
 * Screen for building a new sticker pack or editing an existing one, depending on the pack mode
 * read from the intent. Picked, cropped or emoji images are converted off the main thread into
 * sticker files in the pack's own directory. They are appended to the pack the grid adapter shows
 * and recorded in newAddedImageUris so a discard can delete them. Stickers removed in the adapter
 * are only queued until the save button runs, which writes the tray icon, saves stickers and pack,
 * deletes the queued stickers and opens the details screen. All background work except the discard
 * cleanup is held in one CompositeDisposable released in onDestroy.
 */
package com.personal.stickers.ui.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.net.Uri
import android.provider.MediaStore
import android.support.v7.app.AlertDialog
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.Button
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import com.personal.stickers.analytics.EventTracker
import com.personal.stickers.model.StickerPackRepository
import com.personal.stickers.model.db.Sticker
import com.personal.stickers.model.db.StickerPack
import com.personal.stickers.ui.adapter.StickerPackEditAdapter
import com.personal.stickers.ui.dialog.EditPackNameDialog
import com.personal.stickers.util.FileUtils
import com.personal.stickers.util.ImageUtil
import com.theartofdev.edmodo.cropper.CropImage
import com.wasticker.custom.diwali.stickerpack.R

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileOutputStream
import java.net.URI
import java.util.Date
import java.util.UUID

/**
 * Implements both the adapter callback and the name dialog listener, so the grid and the dialog
 * report straight back to this activity.
 */
class StickerPackEditActivity : AddStickerPackActivity(),
    StickerPackEditAdapter.StickerPackEditCallback,
    EditPackNameDialog.OnPackNameListener {

    companion object {

        private val TAG = StickerPackEditActivity::class.java.simpleName

        fun deleteUriFile(imageUri: Uri) {
            deleteFile(imageUri)
        }

        /**
         * File(URI) accepts only absolute file: URIs, so this works only for files this screen
         * wrote with Uri.fromFile; other schemes throw instead of deleting.
         */
        private fun deleteFile(uri: Uri) {
            val file = File(URI(uri.toString()))
            if (file.exists()) {
                file.delete()
            }
        }

        /**
         * Setting the activity as listener is what routes the entered name back to
         * onPackNameEntered.
         */
        fun showEditNameDialog(activity: StickerPackEditActivity) {
            EditPackNameDialog().apply {
                listener = activity
            }.show(activity.supportFragmentManager, TAG)
        }

        /**
         * Unlike saveStickerFromPath, this writes the decoded image at its own size with no
         * rotation or square padding, as WEBP at quality 70 under a random UUID name.
         */
        fun saveStickerFromUri(activity: StickerPackEditActivity, imageUri: Uri): Uri {
            val imageBitmap = MediaStore.Images.Media.getBitmap(activity.contentResolver, imageUri)

            val filename = UUID.randomUUID().toString() + ".webp"
            val outputFile = File(activity.getPackDirectory(), filename)
            if (outputFile.exists()) outputFile.delete()

            FileOutputStream(outputFile).use { imageBitmap.compress(Bitmap.CompressFormat.WEBP, 70, it) }

            return Uri.fromFile(outputFile)
        }

        fun saveStickerFromPath(activity: StickerPackEditActivity, origImgPath: String): Uri {
            // The square edge of every saved sticker.
            val newSize = 512
            // The first decode only fills in the image bounds, so the full bitmap is never loaded
            // just to measure it.
            val options = BitmapFactory.Options().apply {
                inJustDecodeBounds = true
            }
            BitmapFactory.decodeFile(origImgPath, options)
            val orientation = ImageUtil.getExifOrientation(origImgPath)

            options.apply {
                // The sample size from those bounds decodes a smaller bitmap that is still at
                // least roughly 512 on each side, keeping memory low for large photos.
                inSampleSize = ImageUtil.calculateInSampleSize(
                    this,
                    newSize, newSize
                )
                inJustDecodeBounds = false
            }
            var bitmap = BitmapFactory.decodeFile(origImgPath, options)
            // The EXIF orientation is applied before measuring, so width and height below are the
            // upright ones.
            bitmap = ImageUtil.rotateBitmap(bitmap, orientation)

            val bitmapWidth = bitmap.width
            val bitmapHeight = bitmap.height
            val biggerSize = Math.max(bitmapWidth, bitmapHeight)
            // Scales so the longer side becomes exactly 512 while keeping the aspect ratio; e.g.
            // 1024x768 gives ratio 2.0 and a 512x384 bitmap.
            val ratio = biggerSize.toFloat() / newSize
            val newWidth = bitmapWidth / ratio
            val newHeight = bitmapHeight / ratio

            val scaledBitmap = Bitmap.createScaledBitmap(
                bitmap, newWidth.toInt(),
                newHeight.toInt(), false
            )
            // The scaled image is centred on a transparent 512x512 canvas; for 512x384 it is drawn
            // at x 0 and y (512-384)/2 = 64, leaving empty bands above and below.
            val parentBitmap = Bitmap.createBitmap(newSize, newSize, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(parentBitmap)
            canvas.drawBitmap(
                scaledBitmap,
                ((newSize - scaledBitmap.width) / 2).toFloat(),
                ((newSize - scaledBitmap.height) / 2).toFloat(),
                null
            )
            val newBitmap = Bitmap.createScaledBitmap(parentBitmap, newSize, newSize, false)

            val filename = UUID.randomUUID().toString() + ".webp"
            val outputFile = File(activity.getPackDirectory(), filename)
            if (outputFile.exists()) outputFile.delete()

            FileOutputStream(outputFile).use { newBitmap.compress(Bitmap.CompressFormat.WEBP, 70, it) }

            return Uri.fromFile(outputFile)
        }

        fun cleanupOnDiscard(activity: StickerPackEditActivity) {
            // Mode 0 is a new pack, so its whole directory goes; in mode 1 only files added during
            // this session are removed, leaving the stored pack's stickers intact.
            when (activity.packMode) {
                0 -> {
                    FileUtils.deleteRecursively(activity.getPackDirectory())
                }
                1 -> {
                    activity.newAddedImageUris.forEach {
                        deleteFile(it)
                    }
                }
            }
            activity.clearEmojiCache()
        }

        fun saveTrayImage(activity: StickerPackEditActivity, imageUri: Uri): Uri {
            val imageBitmap = MediaStore.Images.Media.getBitmap(activity.contentResolver, imageUri)

            // The tray icon always uses the same file name, so saving again replaces the previous
            // icon.
            val outputFile = File(activity.getPackDirectory(), StickerPack.TRAY_IMG_NAME)
            if (outputFile.exists()) outputFile.delete()

            // Resized to a fixed 96x96 with filtering; PNG is lossless, so the quality value 70
            // has no effect.
            val scaledBitmap =
                Bitmap.createScaledBitmap(imageBitmap, 96, 96, true)
            FileOutputStream(outputFile).use { scaledBitmap.compress(Bitmap.CompressFormat.PNG, 70, it) }

            return Uri.fromFile(outputFile)
        }

        /**
         * Finishing the editor means pressing back from the details screen does not return here.
         */
        fun openPackDetails(activity: StickerPackEditActivity) {
            val intent = Intent(activity, StickerPackDetailsActivity::class.java)
            intent.putExtra("sticker_pack", activity.pack)
            activity.startActivity(intent)
            activity.finish()
        }

    }

    @BindView(R.id.toolbar)
    lateinit var mToolbar: Toolbar

    @BindView(R.id.tv_pack_name)
    lateinit var mPackName: TextView

    @BindView(R.id.stickers_recyclerview)
    lateinit var mStickerRecyclerView: RecyclerView

    @BindView(R.id.btn_add_pack)
    lateinit var mAddPackBtn: Button

    private lateinit var adapter: StickerPackEditAdapter
    private lateinit var pack: StickerPack
    private lateinit var disposables: CompositeDisposable
    private var pickedImages: ArrayList<Uri>? = null
    /**
     * 0 creates a new pack and 1 edits a stored one, as prepare and cleanupOnDiscard treat it.
     */
    private var packMode: Int = 0

    /**
     * Every sticker file written during this session, deleted again if the edit is discarded.
     */
    private lateinit var newAddedImageUris: HashSet<Uri>
    /**
     * Stickers removed in the grid are kept here and only deleted from disk and storage when the
     * pack is saved.
     */
    private lateinit var markForDeleteStickers: ArrayList<Sticker>

    override fun prepare() {
        // initView reads pack, so it relies on this method having set it; a new pack gets a fresh
        // UUID that also names its directory.
        packMode = intent.getIntExtra("extra_pack_mode", 0)
        when (packMode) {
            0 -> {
                pack = StickerPack().apply {
                    this.stickerPackId = UUID.randomUUID().toString()
                    name = intent.getStringExtra("extra_sticker_pack_name") ?: ""
                    type = StickerPack.STICKER_PACK_TYPE_LOCAL
                    createTime = Date().time
                    androidPlayStoreLink = "https://play.google.com/store/apps/details?id=com.wasticker.custom.diwali.stickerpack"
                }
            }
            1 -> {
                val stickerPackId = intent.getStringExtra("sticker_pack_id")
                pack = StickerPackRepository.findStickerPackById(stickerPackId)
            }
        }
        // Images chosen before this screen opened are converted once the grid exists in initView.
        pickedImages = intent.getParcelableArrayListExtra("extra_picked_images")
        disposables = CompositeDisposable()

        newAddedImageUris = HashSet()
        markForDeleteStickers = ArrayList()
    }

    override fun initView() {
        setContentView(R.layout.activity_sticker_pack_edit)
        ButterKnife.bind(this)

        EventTracker.trackEvent(this, "mypack_edit_show")

        setSupportActionBar(mToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(R.string.edit_sticker_pack)
        mPackName.text = pack.name
        // Stays disabled until a sticker exists; savePack reads stickers[0], so this guard keeps
        // it from running on an empty pack.
        mAddPackBtn.isEnabled = false

        mPackName.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                showEditNameDialog(this@StickerPackEditActivity)
            }
        })

        mStickerRecyclerView.layoutManager = GridLayoutManager(this@StickerPackEditActivity, 4)
        adapter = StickerPackEditAdapter(this, this@StickerPackEditActivity, pack)
        mStickerRecyclerView.adapter = adapter

        pickedImages?.let {
            addStickerImages(it)
        }
    }

    override fun onStickerRemoved(sticker: Sticker) {
        markForDeleteStickers.add(sticker)
    }

    override fun onPackNameEntered(name: String?) {
        pack.name = name
        mPackName.text = pack.name
        // Renaming re-sends the current sticker state so the save button reflects it.
        onEmptyStateChanged(pack.stickers.size > 0)
    }

    override fun onEmptyStateChanged(hasSticker: Boolean) {
        mAddPackBtn.isEnabled = hasSticker
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only a successful result for request code 102 is treated as a crop result; its image is
        // saved on the io thread and the sticker is added on the main thread.
        if (requestCode == 102 && resultCode == RESULT_OK) {
            disposables.add(Observable.create<Uri> {
                val result = CropImage.getActivityResult(data)
                val cropImageUri = result.uri
                it.onNext(saveStickerFromUri(this, cropImageUri))
            }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe { uri ->
                    // Tracked like picked images, so discarding the edit deletes the cropped file.
                    newAddedImageUris.add(uri)
                    val sticker = Sticker(uri.toString())
                    adapter.stickerPack.stickers.add(sticker)
                    adapter.notifyItemInserted(adapter.stickerPack.stickers.size - 1)
                    adapter.callback.onEmptyStateChanged(adapter.stickerPack.stickers.size > 0)
                })
        }
    }

    override fun onImagesPicked(imageUris: ArrayList<Uri>?) {
        // The cast requires a non-null list; a null argument throws here.
        addStickerImages(imageUris as MutableList<Uri>)
    }

    override fun onEmojiCreated(imageUris: ArrayList<Uri>?) {
        onImagesPicked(imageUris)
    }

    override fun onAddStickerClicked() {
        EventTracker.trackEvent(applicationContext, "mypack_sticker_add")
        showModeDialog()
    }

    /**
     * Returns how many more images may be picked, e.g. 25 stickers leave room for 5.
     */
    override fun getMaxImageCount(): Int {
        // A pack holds at most 30 stickers
        return 30 - pack.stickers.size
    }

    private fun addStickerImages(filePaths: List<Uri>) {
        // Each URI is converted to a file path through java.net.URI, so only file: URIs work;
        // toList collects all saved files so the grid is updated once.
        disposables.add(Observable.just(filePaths)
            .flatMap { Observable.fromIterable(filePaths) }
            .map {
                saveStickerFromPath(this@StickerPackEditActivity, File(URI("$it")).path)
            }
            .toList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { uriList ->
                newAddedImageUris.addAll(uriList)
                // Example: with 28 stickers and 2 new files, startPosition is 27 and the size
                // becomes 30, so the insert count is 2 - 1 = 1.
                val startPosition = adapter.stickerPack.stickers.size - 1
                for (uri in uriList) {
                    adapter.stickerPack.stickers.add(Sticker(uri.toString()))
                }
                adapter.notifyItemRangeInserted(
                    startPosition,
                    if (adapter.stickerPack.stickers.size != 30) uriList.size else uriList.size - 1
                )
                // Rebinds every row from startPosition to the end so the rows around the inserted
                // range show their new content.
                adapter.notifyItemRangeChanged(startPosition, adapter.stickerPack.stickers.size - startPosition)
                adapter.callback.onEmptyStateChanged(adapter.stickerPack.stickers.size > 0)
            })
    }

    private fun getPackDirectory(): File {
        // Resolves to filesDir/stickerpacks/local/<stickerPackId>/; mkdirs runs on each call so
        // callers can write into it directly.
        val stickerValueDirectory = "${filesDir}${File.separator}stickerpacks${File.separator}local${File.separator}"
        val dir = File("$stickerValueDirectory${pack.stickerPackId}${File.separator}")
        dir.mkdirs()
        return dir
    }

    override fun onBackPressed() {
        val dialog = AlertDialog.Builder(this)
            .setMessage(R.string.quit_create_pack)
            .setPositiveButton(getString(R.string.yes)) { _, _ ->
                super.onBackPressed()
                // Cleanup runs on the io thread and is not added to disposables, so disposing in
                // onDestroy after finishing does not cancel it.
                Observable.create<Any> {
                    cleanupOnDiscard(this)
                }.subscribeOn(Schedulers.io())
                    .subscribe()
            }.setNegativeButton(getString(R.string.no)) { dialog, _ ->
                dialog.dismiss()
            }
            .create()
        dialog.show()
    }

    private fun clearEmojiCache() {
        FileUtils.clearDirectory(StickerPackRepository.getCustomEmojiCacheDir(this))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing cancels pending saves so their main-thread callbacks never touch views of a
        // destroyed activity.
        if (!disposables.isDisposed) {
            disposables.dispose()
        }
    }

    @OnClick(R.id.btn_add_pack)
    fun savePack() {
        // Save stickers
        disposables.add(Observable.create<Any> {
            // The first sticker's image becomes the tray icon.
            val trayImageUri = Uri.parse(pack.stickers[0].uri)
            val imageUri = saveTrayImage(this, trayImageUri)
            pack.trayImageUri = imageUri.toString()

            // totalSize is rebuilt from zero on each save, so repeated saves do not add sizes
            // twice.
            pack.totalSize = 0
            pack.stickers.forEach {
                pack.totalSize += it.size
                // Keyed on imageFileName, so a sticker saved earlier is updated rather than
                // inserted again.
                it.saveOrUpdate("imageFileName=?", it.imageFileName)
            }

            // Delete marked stickers
            markForDeleteStickers.forEach {
                val imageUri = Uri.parse(it.uri)
                // Marked stickers lose both their file and their stored row.
                deleteUriFile(imageUri)
                it.delete()
            }

            // Keyed on stickerPackId, which inserts a new pack and updates an edited one; the
            // repository is reloaded afterwards so it sees the saved pack.
            pack.saveOrUpdate("stickerPackId=?", pack.stickerPackId)
            StickerPackRepository.loadStickerPacks()
            clearEmojiCache()

            it.onNext(Any())
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Runs on the main thread after the io work emits once, then leaves the editor.
                openPackDetails(this)
            })

        EventTracker.trackEvent(this, "create_create_add_click")
    }

}
