/*
 * Maps a path's extension to a MIME type, first through a fixed table of common image and video
 * types, then through the platform's MimeTypeMap, and classifies the path by the type's prefix.
 */
package com.personal.stickers.util;

import android.webkit.MimeTypeMap;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Tells images from videos by file extension.
 */
public final class FileTypeChecker {
    private static final Map<String, String> TYPES = new HashMap<>();

    static {
        String[][] types = {{"jpg", "image/jpeg"}, {"jpeg", "image/jpeg"}, {"png", "image/png"},
                {"gif", "image/gif"}, {"webp", "image/webp"}, {"bmp", "image/bmp"},
                {"mp4", "video/mp4"}, {"3gp", "video/3gpp"}, {"mkv", "video/x-matroska"},
                {"webm", "video/webm"}, {"mov", "video/quicktime"}, {"avi", "video/x-msvideo"}};
        for (String[] t : types) {
            TYPES.put(t[0], t[1]);
        }
    }

    private FileTypeChecker() {
    }

    /**
     * The MIME type for the path's extension, or null when unknown.
     */
    public static String getMimeType(String path) {
        if (path == null) {
            return null;
        }
        int dot = path.lastIndexOf('.');
        // A dot before the last slash belongs to a folder, as in /a.b/file, so there is no
        // extension.
        if (dot < 0 || dot < path.lastIndexOf('/')) {
            return null;
        }
        // Locale.US keeps lowercasing stable on every device locale; IMG.JPG becomes jpg.
        String ext = path.substring(dot + 1).toLowerCase(Locale.US);
        String type = TYPES.get(ext);
        return type != null ? type : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
    }

    public static boolean isImage(String path) {
        String type = getMimeType(path);
        // An unknown extension or a null path gives a null type and so false.
        return type != null && type.startsWith("image/");
    }

    public static boolean isVideo(String path) {
        String type = getMimeType(path);
        return type != null && type.startsWith("video/");
    }
}
