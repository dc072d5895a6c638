package com.personal.stickers.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.WindowManager;

import com.personal.stickers.StickerMakerApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Screen units, settings kept in the default preferences, and the app's file locations.
 */
public final class DisplayUtils {
    private static final String TAG = "DisplayUtils";

    private DisplayUtils() {
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * The bundled config asset, used when the remote one is empty; "" if it cannot be read.
     */
    public static String loadDefaultConfig(Context context) {
        try (InputStream in = context.getAssets().open("default_config.json")) {
            return new String(readAll(in), "UTF-8");
        } catch (Exception e) {
            Logger.e(TAG, "default config: " + e);
            return "";
        }
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The packs_ver of the last catalog merged into the database; 0 before the first.
     */
    public static long lastUpdateTime(Context context) {
        return prefs(context).getLong("last_update_time", 0L);
    }

    public static void saveLastUpdateTime(Context context, long time) {
        prefs(context).edit().putLong("last_update_time", time).apply();
    }

    /**
     * 0 until setFlag, then 1.
     */
    public static int getFlag(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    public static void setFlag(Context context, String key) {
        prefs(context).edit().putInt(key, 1).apply();
    }

    public static boolean isAdEnabled() {
        return prefs(StickerMakerApp.getContext()).getBoolean("ads_enabled", false);
    }

    /**
     * Where a store pack lives, without extension: the zip is this + ".zip" and it is unpacked
     * into this folder. E.g. files/stickerpacks/online/lamps.
     */
    public static String fileBaseName(String id) {
        File dir = new File(StickerMakerApp.getContext().getFilesDir(), "stickerpacks" + File.separator + "online");
        dir.mkdirs();
        return new File(dir, id).getAbsolutePath();
    }

    public static boolean fileExists(String path) {
        return path != null && path.length() > 0 && new File(path).exists();
    }

    /**
     * Deletes the file; for a pack zip the unpacked folder beside it goes too.
     */
    public static void deleteFile(String path) {
        if (path == null || path.length() == 0) {
            return;
        }
        FileUtils.deleteRecursively(new File(path));
        if (path.endsWith(".zip")) {
            FileUtils.deleteRecursively(new File(path.substring(0, path.length() - 4)));
        }
    }

    /**
     * Where an asset copied by copyAsset is kept: files/assets/name.
     */
    public static String getAssetPath(String name) {
        return new File(new File(StickerMakerApp.getContext().getFilesDir(), "assets"), name).getAbsolutePath();
    }

    public static boolean copyAsset(Context context, String asset, String destPath) {
        File dest = new File(destPath);
        dest.getParentFile().mkdirs();
        try (InputStream in = context.getAssets().open(asset); OutputStream out = new FileOutputStream(dest)) {
            out.write(readAll(in));
            return true;
        } catch (Exception e) {
            Logger.e(TAG, "copy asset " + asset + ": " + e);
            dest.delete();
            return false;
        }
    }

    public static boolean isLogoCopyNeeded() {
        return !hasTelegramLogo();
    }

    public static boolean hasTelegramLogo() {
        return new File(getAssetPath("tel_logo.webp")).exists();
    }

    /**
     * Keeps the status bar shown on every screen.
     */
    public static void applyWindowFlags(Activity activity) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Whole seconds as text, e.g. 2 -> "2".
     */
    public static String formatSeconds(long seconds) {
        return String.valueOf(seconds);
    }

    static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
