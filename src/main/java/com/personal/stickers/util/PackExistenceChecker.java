package com.personal.stickers.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.personal.stickers.provider.StickerContentProvider;

/**
 * Asks WhatsApp's whitelist provider whether one of this app's packs has been added. Runs a
 * provider query, so call it off the main thread where possible.
 */
public final class PackExistenceChecker {

    private PackExistenceChecker() {
    }

    public static boolean isPackAdded(Context context, String id) {
        Uri uri = new Uri.Builder().scheme("content")
                .authority("com.whatsapp.provider.sticker_whitelist_check")
                .appendPath("is_whitelisted")
                .appendQueryParameter("authority", StickerContentProvider.AUTHORITY)
                .appendQueryParameter("identifier", id)
                .build();
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            // No cursor or no row: WhatsApp is missing or did not answer.
            return cursor != null && cursor.moveToFirst()
                    && cursor.getInt(cursor.getColumnIndexOrThrow("result")) == 1;
        } catch (Exception e) {
            return false;
        }
    }
}
