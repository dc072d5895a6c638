/*
 * Answers content-provider reads about sticker packs kept in the LitePal database: the served
 * packs, one pack, a pack's stickers, and the bytes of one sticker or tray file. A static
 * UriMatcher turns each URI into one of four codes that query, openAssetFile and getType switch
 * on. Every lookup goes through findPack, which drops packs that isServed rejects, so an unknown
 * and an unserved pack look the same to callers. Writes are refused.
 */
package com.personal.stickers.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.personal.stickers.model.StickerLoader;
import com.personal.stickers.model.db.Sticker;
import com.personal.stickers.model.db.StickerPack;
import com.personal.stickers.util.DisplayUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * Serves packs to WhatsApp: metadata, sticker lists and the sticker/tray files. Store packs are
 * served once downloaded (files in the folder DisplayUtils.fileBaseName(id)), custom packs from
 * files/stickerpacks/local/<id>/.
 */
public class StickerContentProvider extends ContentProvider {
    /**
     * Every matcher rule is keyed on this authority, so a URI with any other authority gets
     * NO_MATCH.
     */
    public static final String AUTHORITY = "com.wasticker.custom.diwali.stickerpack.WhatsAppLicensedCode.StickerContentProvider";

    private static final int METADATA = 1;
    private static final int METADATA_SINGLE = 2;
    private static final int STICKERS = 3;
    private static final int STICKERS_ASSET = 4;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, "metadata", METADATA);
        MATCHER.addURI(AUTHORITY, "metadata/*", METADATA_SINGLE);
        // Each * stands for exactly one path segment: .../stickers/lamps matches STICKERS,
        // .../stickers_asset/lamps/tray.png matches STICKERS_ASSET, and .../stickers/a/b matches
        // nothing.
        MATCHER.addURI(AUTHORITY, "stickers/*", STICKERS);
        MATCHER.addURI(AUTHORITY, "stickers_asset/*/*", STICKERS_ASSET);
    }

    /**
     * Column order must match the array built in addPackRow; sticker_pack_icon carries the tray
     * file name.
     */
    private static final String[] PACK_COLUMNS = {"sticker_pack_identifier", "sticker_pack_name",
            "sticker_pack_publisher", "sticker_pack_icon", "android_play_store_link",
            "ios_app_download_link", "sticker_pack_publisher_email", "sticker_pack_publisher_website",
            "sticker_pack_privacy_policy_website", "sticker_pack_license_agreement_website"};
    private static final String[] STICKER_COLUMNS = {"sticker_file_name", "sticker_emoji"};

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (MATCHER.match(uri)) {
            case METADATA: {
                MatrixCursor cursor = new MatrixCursor(PACK_COLUMNS);
                // The true flag is LitePal's eager load, which also fills each pack's associated
                // rows.
                List<StickerPack> packs = DataSupport.findAll(StickerPack.class, true);
                for (StickerPack pack : packs) {
                    if (isServed(pack)) {
                        addPackRow(cursor, pack);
                    }
                }
                return cursor;
            }
            case METADATA_SINGLE: {
                MatrixCursor cursor = new MatrixCursor(PACK_COLUMNS);
                // An unknown or unserved id gives an empty cursor, not an error.
                StickerPack pack = findPack(uri.getLastPathSegment());
                if (pack != null) {
                    addPackRow(cursor, pack);
                }
                return cursor;
            }
            case STICKERS: {
                MatrixCursor cursor = new MatrixCursor(STICKER_COLUMNS);
                StickerPack pack = findPack(uri.getLastPathSegment());
                if (pack != null) {
                    for (Sticker sticker : pack.getStickers()) {
                        // A null emoji list becomes an empty string; a list of two emojis a and b
                        // becomes "a,b".
                        String emojis = sticker.emojis == null ? "" : TextUtils.join(",", sticker.emojis);
                        cursor.addRow(new Object[]{sticker.getImageFileName(), emojis});
                    }
                }
                return cursor;
            }
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        if (MATCHER.match(uri) != STICKERS_ASSET) {
            throw new FileNotFoundException("Unknown URI: " + uri);
        }
        List<String> segments = uri.getPathSegments();
        // Segment 0 is the literal stickers_asset, so 1 is the pack id and 2 the file name.
        String id = segments.get(1);
        String name = segments.get(2);
        StickerPack pack = findPack(id);
        // Only the pack's own sticker and tray files are served.
        boolean known = pack != null && (name.equals(trayName(pack)) || pack.getStickerByName(name) != null);
        // The file is resolved in the pack's folder only for a known name; anything else becomes
        // null and is reported as not found below.
        File file = known ? new File(packFolder(pack), Uri.decode(name)) : null;
        if (file == null || !file.isFile()) {
            throw new FileNotFoundException("No file " + name + " in pack " + id);
        }
        // Opened read-only from offset 0 with unknown length, so the reader gets the whole file.
        return new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY),
                0, AssetFileDescriptor.UNKNOWN_LENGTH);
    }

    @Override
    public String getType(Uri uri) {
        switch (MATCHER.match(uri)) {
            case METADATA:
                return "vnd.android.cursor.dir/vnd." + AUTHORITY + ".metadata";
            case METADATA_SINGLE:
                return "vnd.android.cursor.item/vnd." + AUTHORITY + ".metadata";
            case STICKERS:
                return "vnd.android.cursor.dir/vnd." + AUTHORITY + ".stickers";
            case STICKERS_ASSET:
                // Decided by extension alone: a name ending in .png is PNG, any other is reported
                // as WebP.
                return uri.getLastPathSegment().endsWith(".png") ? "image/png" : "image/webp";
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    /**
     * Custom packs always; store packs once downloaded.
     */
    private static boolean isServed(StickerPack pack) {
        return pack.getType() == StickerPack.STICKER_PACK_TYPE_LOCAL || pack.isDownloaded();
    }

    private static StickerPack findPack(String id) {
        // A null or empty id returns null without a database lookup.
        StickerPack pack = TextUtils.isEmpty(id) ? null : StickerLoader.findPackById(id);
        return pack != null && isServed(pack) ? pack : null;
    }

    private File packFolder(StickerPack pack) {
        if (pack.getType() == StickerPack.STICKER_PACK_TYPE_LOCAL) {
            // For a custom pack with id abc this is stickerpacks/local/abc under the app's files
            // directory.
            return new File(getContext().getFilesDir(), "stickerpacks" + File.separator + "local"
                    + File.separator + pack.getStickerPackId());
        }
        // A store pack's files sit in the folder its zip was unpacked into, the zip path minus
        // .zip.
        return new File(DisplayUtils.fileBaseName(pack.getStickerPackId()));
    }

    /**
     * The tray file's name, taken from the stored tray uri (tray.png after a save).
     */
    private static String trayName(StickerPack pack) {
        String tray = pack.getTrayImageUri();
        // Only the last path segment is kept, so a uri ending in /lamps/tray.png gives tray.png; a
        // missing uri gives an empty name.
        return TextUtils.isEmpty(tray) ? "" : Uri.parse(tray).getLastPathSegment();
    }

    private static void addPackRow(MatrixCursor cursor, StickerPack pack) {
        // Values follow PACK_COLUMNS order exactly; moving one here without moving it there shifts
        // every later column.
        cursor.addRow(new Object[]{pack.getStickerPackId(), pack.getName(), pack.getPublisher(),
                trayName(pack), pack.getAndroidPlayStoreLink(), pack.getIosAppStoreLink(),
                pack.getPublisherEmail(), pack.getPublisherWebsite(), pack.getPrivacyPolicyWebsite(),
                pack.getLicenseAgreementWebsite()});
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Insert, delete and update all throw, so the provider is read-only.
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported");
    }
}
