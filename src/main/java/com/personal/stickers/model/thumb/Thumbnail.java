/*
 * Describes a status item by its source path, a thumbnail path, a saved flag and a type code,
 * built through the two factories. forImage uses the source itself as its thumbnail with type 2.
 * forVideo uses type 1 and a JPEG that it caches under thumbDir, named after the key.
 */
package com.personal.stickers.model.thumb;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 功能描述：缩略图
 *
 */
public final class Thumbnail {

    private String key;
    public String sourcePath;
    public boolean saved;
    public String thumbPath;
    public int type;
    /**
     * Resolved once when the class loads, from the external storage root.
     */
    private final static String thumbDir = Environment.getExternalStorageDirectory() + "/was_store/status/.thum/";

    public static Thumbnail forVideo(String key, String sourcePath, boolean saved) {
        return new Thumbnail(key, sourcePath, Thumbnail.generateThumbnail(key, sourcePath), 1, saved);
    }

    public static Thumbnail forImage(String key, String sourcePath, boolean saved) {
        return new Thumbnail(key, sourcePath, sourcePath, 2, saved);
    }

    /**
     * 私有构造函数
     */
    private Thumbnail(String key, String sourcePath, String thumbPath, int type, boolean saved) {
        this.key = key;
        this.sourcePath = sourcePath;
        this.thumbPath = thumbPath;
        this.type = type;
        this.saved = saved;
    }

    public boolean isVideo() {
        return this.type == 1;
    }

    /**
     * 生成预览图
     *
     * @param key  缩略图的key
     * @param path 视频路径
     */
    private static String generateThumbnail(String key, String path) {
        // Cache lookup by key: for key "abc" the file is thumbDir + "abc.jpg", and an existing
        // file is returned without decoding the video again, even if the video has since changed.
        String fileName = key + ".jpg";
        String savePath = thumbDir + fileName;
        File f = new File(savePath);
        if (!f.exists()) {
            // Decodes a small frame from the video, which is written below at JPEG quality 90; a
            // null bitmap fails inside compress and ends in the catch block.
            final Bitmap bmThumbnail = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
            File dirFile = new File(thumbDir);
            //检查保存目录是否存在
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            File file = new File(dirFile, fileName);
            if (!file.exists()) {
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    bmThumbnail.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                    fos.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                    // On failure the caller gets null, not savePath, and no broken file is left
                    // for a later call to reuse.
                    file.delete();
                    return null;
                }
            }
        }
        return savePath;
    }
}
