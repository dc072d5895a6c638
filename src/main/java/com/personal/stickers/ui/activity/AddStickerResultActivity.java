/*
 * Result screen opened after a pack has been added. It inflates its layout and enables the up
 * arrow, which BaseActivity maps to back, then captures the ad container view and a Handler on the
 * main thread; back and stop defer to the framework.
 */
package com.personal.stickers.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.view.ViewGroup;

import com.wasticker.custom.diwali.stickerpack.R;

/**
 * 应用结果界面
 */
public class AddStickerResultActivity extends BaseActivity{
    private static final String TAG = "AddStickerResultActivity";
    private ViewGroup adContainer;
    private Handler handler;
    private int resultCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_sticker_result);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        adContainer = (ViewGroup) findViewById(R.id.add_result_ad_container);
        handler = new Handler();
        // Each newly created instance starts its count at 0.
        resultCount = 0;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
