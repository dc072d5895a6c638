/*
 * Full-screen prompt that points to a separate sticker-maker app. The disable button just closes
 * it. The enable button opens a store link and closes: the URL comes from the make_moji_url remote
 * config value when that is non-empty, otherwise from the built-in address. Back is ignored, so
 * the two buttons are the only way out.
 */
package com.personal.stickers.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.personal.stickers.util.RemoteConfigManager;
import com.wasticker.custom.diwali.stickerpack.R;

public class MakeStickerAlertActivity extends FragmentActivity implements View.OnClickListener {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.make_sticker_alert_layout);


        findViewById(R.id.btnDisable).setOnClickListener(this);
        findViewById(R.id.btnEnable).setOnClickListener(this);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Width and height come from the display metrics so the window covers the whole screen.
        params.width = metrics.widthPixels;
        params.height = metrics.heightPixels;
        getWindow().setAttributes(params);

        // From KitKat on, the window is also drawn translucent behind the status and navigation
        // bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //激活状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //激活导航栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Only replaces the stored intent; nothing here reads it again.
        setIntent(intent);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnDisable) {
            finish();
        } else if (v.getId() == R.id.btnEnable) {
            String url = "https://play.google.com/store/apps/details?id=com.moji.wastickerapps.custom.sticker";
            try{
                // Any exception while reading the remote value leaves the built-in URL in place.
                String config = RemoteConfigManager.loader.getValue("make_moji_url").asString();
                if(!config.equals("")) {
                    url = config;
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
    }
}
