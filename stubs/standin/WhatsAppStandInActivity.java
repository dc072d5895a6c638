// Stand-in for WhatsApp's ENABLE_STICKER_PACK screen: reads the pack through the sending app's
// sticker content provider, checks it as WhatsApp would, and remembers a pack that passes.
package standin;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class WhatsAppStandInActivity extends Activity {
    static final String PREFS = "whatsapp_standin";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String id = getIntent().getStringExtra("sticker_pack_id");
        String authority = getIntent().getStringExtra("sticker_pack_authority");
        String error = validate(authority, id);
        if (error == null) {
            getSharedPreferences(PREFS, MODE_PRIVATE).edit().putBoolean(authority + "/" + id, true).apply();
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED, new Intent().putExtra("validation_error", error));
        }
        finish();
    }

    private String validate(String authority, String id) {
        if (TextUtils.isEmpty(authority) || TextUtils.isEmpty(id)
                || TextUtils.isEmpty(getIntent().getStringExtra("sticker_pack_name"))) {
            return "sticker_pack_id, sticker_pack_authority and sticker_pack_name are required";
        }
        Uri base = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(authority).build();
        ContentResolver resolver = getContentResolver();
        String tray;
        try (Cursor c = resolver.query(base.buildUpon().appendPath("metadata").appendPath(id).build(), null, null, null, null)) {
            if (c == null || !c.moveToFirst()) return "sticker pack not found: " + id;
            tray = c.getString(c.getColumnIndexOrThrow("sticker_pack_icon"));
        } catch (RuntimeException e) {
            return "cannot read pack metadata: " + e;
        }
        List<String> files = new ArrayList<>();
        try (Cursor c = resolver.query(base.buildUpon().appendPath("stickers").appendPath(id).build(), null, null, null, null)) {
            while (c != null && c.moveToNext()) {
                files.add(c.getString(c.getColumnIndexOrThrow("sticker_file_name")));
            }
        } catch (RuntimeException e) {
            return "cannot read stickers: " + e;
        }
        if (files.size() < 3 || files.size() > 30) {
            return "sticker pack must have 3 to 30 stickers, has " + files.size();
        }
        // This stub checks only that the tray image and each sticker open and give at least one
        // byte; WhatsApp also rejects files of the wrong image format, dimensions or byte size.
        if (TextUtils.isEmpty(tray) || !opens(resolver, base, id, tray)) return "tray image cannot be opened: " + tray;
        for (String file : files) {
            if (TextUtils.isEmpty(file) || !opens(resolver, base, id, file)) return "sticker file cannot be opened: " + file;
        }
        return null;
    }

    private static boolean opens(ContentResolver resolver, Uri base, String id, String file) {
        Uri uri = base.buildUpon().appendPath("stickers_asset").appendPath(id).appendPath(file).build();
        try (InputStream in = resolver.openInputStream(uri)) {
            return in != null && in.read() != -1;
        } catch (Exception e) {
            return false;
        }
    }
}
