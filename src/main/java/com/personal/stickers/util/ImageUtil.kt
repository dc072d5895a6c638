package com.personal.stickers.util

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.support.media.ExifInterface
import com.facebook.drawee.view.SimpleDraweeView
import java.io.FileNotFoundException

/**
 * Image related utils
 */
object ImageUtil {

    private val TAG = ImageUtil::class.java.simpleName

     /**
      * Returns a power of two. Example: 4000x3000 with 1000x1000 requested gives 1, then 2
      * (2000x1500), then 4 (1000x750), and stops because 750 < 1000, so the result is 4. reqWidth
      * and reqHeight must be positive.
      */
     fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
        // Raw height and width of image
        val height = options.outHeight
        val width = options.outWidth
        var inSampleSize = 1

        if (height > reqHeight || width > reqWidth) {
            val halfHeight = height
            val halfWidth = width

            // Double inSampleSize until either dimension divided by it falls below the requested size.
            while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize = inSampleSize shl 1
            }
        }

        return inSampleSize
    }

     @Throws(FileNotFoundException::class)
     fun getExifOrientation(path: String): Int {
        val exifInterface = ExifInterface(path)
        // A missing tag yields 0 (ORIENTATION_UNDEFINED), which rotateBitmap treats as no
        // rotation.
        return exifInterface.getAttributeInt("Orientation", 0)
    }

    fun rotateBitmap(bitmap: Bitmap, orientation: Int): Bitmap {
        var rotationAngle = 0
        // Only the three pure rotations are handled. Mirrored or transposed orientations fall to 0
        // and are not flipped.
        rotationAngle = when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90
            ExifInterface.ORIENTATION_ROTATE_180 -> 180
            ExifInterface.ORIENTATION_ROTATE_270 -> 270
            else -> 0
        }
        val matrix = Matrix()
        matrix.postRotate(rotationAngle.toFloat())
        // The input bitmap is not recycled here, so the caller decides what happens to it.
        val result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        return result
    }

    fun openImagePicker(activity: Activity, maxSelectCount: Int) {
        com.nguyenhoanglam.imagepicker.ui.imagepicker.c.a(activity)
                .a("#FDD835")
                .b("#FDD835")
                .c("#000000")
                .d("#000000")
                .e("#4CAF50")
                .f("#212121")
                .b()
                .c()
                .d()
                .e()
                .h("Albums")
                .i("Galleries")
                .g("Done")
                .j("You have reached selection limit")
                .a(maxSelectCount)
                .k("ImagePicker")
                .f()
                .g()
                .a()
    }

    fun applyRoundedHierarchy(view: SimpleDraweeView) {
        val builder = com.facebook.drawee.f.b.a(view.getResources())
        val transform = com.facebook.drawee.f.e()
        // 6 dp is converted to pixels so the value matches across screen densities.
        val roundingParams = com.facebook.drawee.f.e.a(DisplayUtils.dpToPx(view.context, 6f))
        val hierarchy = builder.a(transform).a(roundingParams).a()

        view.setHierarchy(hierarchy)
    }
}
