/*
 * Image helpers: choosing a BitmapFactory sample size, reading and applying EXIF orientation,
 * launching the image picker and giving Fresco drawees rounded corners. calculateInSampleSize
 * reads the raw outWidth and outHeight already filled into the options, and returns 1 when those
 * are 0. getExifOrientation returns the raw tag value that rotateBitmap maps to an angle. The
 * object keeps no state besides TAG.
 */
package com.personal.stickers.util

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.support.media.ExifInterface
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder
import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView
import com.nguyenhoanglam.imagepicker.ui.imagepicker.ImagePicker
import java.io.FileNotFoundException

/**
 * Image related utils
 */
object ImageUtil {

    private val TAG = ImageUtil::class.java.simpleName

     /**
      * Returns a power of two. Example: 4000x3000 with 1000x1000 requested halves to 2000x1500,
      * which gives 1, then 2, and stops because 1500 / 2 = 750 < 1000, so the result is 2 and the
      * decode is 2000x1500, no smaller than requested. reqWidth and reqHeight must be positive.
      */
     fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
        // Raw height and width of image
        val height = options.outHeight
        val width = options.outWidth
        var inSampleSize = 1

        // Images no larger than requested keep 1; if only one side is too big, the loop may still
        // not run, e.g. 500x3000 with 1000x1000 requested gives halfWidth 250 < 1000, so the
        // result stays 1.
        if (height > reqHeight || width > reqWidth) {
            val halfHeight = height / 2
            val halfWidth = width / 2

            // Double inSampleSize until either half dimension divided by it falls below the requested size.
            while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize = inSampleSize shl 1
            }
        }

        return inSampleSize
    }

     @Throws(FileNotFoundException::class)
     fun getExifOrientation(path: String): Int {
        // Reads the tag from the file at path; a missing tag yields ORIENTATION_UNDEFINED, which
        // rotateBitmap treats as 0 degrees.
        val exifInterface = ExifInterface(path)
        return exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)
    }

    fun rotateBitmap(bitmap: Bitmap, orientation: Int): Bitmap {
        // Only pure rotations are mapped; flip and transpose tags fall to 0 degrees.
        val rotationAngle = when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90
            ExifInterface.ORIENTATION_ROTATE_180 -> 180
            ExifInterface.ORIENTATION_ROTATE_270 -> 270
            else -> 0
        }
        val matrix = Matrix()
        matrix.postRotate(rotationAngle.toFloat())
        // 90 and 270 swap the output's dimensions, e.g. 4000x3000 becomes 3000x4000; filtering
        // smooths the resampled pixels.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    /**
     * Starts the picker from activity in multi-select folder mode with the camera shown;
     * maxSelectCount caps the selection through setMaxSize.
     */
    fun openImagePicker(activity: Activity, maxSelectCount: Int) {
        ImagePicker.with(activity)
                .setToolbarColor("#FDD835")
                .setStatusBarColor("#FDD835")
                .setToolbarTextColor("#000000")
                .setToolbarIconColor("#000000")
                .setProgressBarColor("#4CAF50")
                .setBackgroundColor("#212121")
                .setCameraOnly(false)
                .setMultipleMode(true)
                .setFolderMode(true)
                .setShowCamera(true)
                .setFolderTitle("Albums")
                .setImageTitle("Galleries")
                .setDoneTitle("Done")
                .setLimitMessage("You have reached selection limit")
                .setMaxSize(maxSelectCount)
                .setSavePath("ImagePicker")
                .setAlwaysShowDoneButton(true)
                .setKeepScreenOn(true)
                .start()
    }

    fun applyRoundedHierarchy(view: SimpleDraweeView) {
        val builder = GenericDraweeHierarchyBuilder.newInstance(view.getResources())
        // 6dp is converted to pixels for the view's display, so the corners look the same across
        // screen densities.
        val roundingParams = RoundingParams.fromCornersRadius(DisplayUtils.dpToPx(view.context, 6f))
        val hierarchy = builder.setRoundingParams(roundingParams).build()

        view.setHierarchy(hierarchy)
    }
}
