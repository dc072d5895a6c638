/*
 * Unpacks zip archives into a folder and deletes files or whole folder trees, depth first.
 */
package com.personal.stickers.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class FileUtils {
    private static final String TAG = "FileUtils";

    private FileUtils() {
    }

    /**
     * Unpacks the zip into destFolder (created if needed). Returns false on any error, or when it holds no file.
     */
    public static boolean unzip(String zipPath, String destFolder) {
        try (ZipInputStream zin = new ZipInputStream(new FileInputStream(zipPath))) {
            File dest = new File(destFolder);
            dest.mkdirs();
            boolean extracted = false;
            // Each entry's name is taken as a path relative to destFolder, with parent folders
            // made as needed.
            for (ZipEntry entry; (entry = zin.getNextEntry()) != null; ) {
                File out = new File(dest, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    // readAll stops at the end of the current entry, since ZipInputStream reads -1
                    // there, not at the end of the archive.
                    os.write(DisplayUtils.readAll(zin));
                }
                extracted = true;
            }
            // Folder-only or empty archives return false even though nothing failed.
            return extracted;
        } catch (Exception e) {
            Logger.e(TAG, "unzip " + zipPath + ": " + e);
            return false;
        }
    }

    public static boolean deleteRecursively(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        // A folder is emptied first, as File.delete fails on a non-empty one.
        if (file.isDirectory()) {
            clearDirectory(file);
        }
        return file.delete();
    }

    /**
     * Empties the folder and keeps it.
     */
    public static void clearDirectory(File dir) {
        // listFiles returns null for a non-folder or on an I/O error, which leaves nothing to
        // delete.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                deleteRecursively(f);
            }
        }
    }
}
