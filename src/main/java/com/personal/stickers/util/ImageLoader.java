/*
 * Builds Fresco drawee controllers whose image request asks the pipeline to decode the source
 * downscaled to a given width and height. The class holds only a static factory and cannot be
 * instantiated.
 */
package com.personal.stickers.util;

import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public final class ImageLoader {

    private ImageLoader() {
    }

    /**
     * A controller decoding the image at width x height, reusing the view's old controller.
     */
    public static DraweeController loadImage(Uri uri, int width, int height, DraweeController oldController) {
        // setOldController lets the builder reuse the view's existing controller instead of
        // creating a fresh one on each call.
        return Fresco.newDraweeControllerBuilder()
                .setImageRequest(ImageRequestBuilder.newBuilderWithSource(uri)
                        .setResizeOptions(new ResizeOptions(width, height))
                        .build())
                .setOldController(oldController)
                .build();
    }
}
