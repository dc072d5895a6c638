/*
 * Common base for the app's screens: it maps the action bar up arrow to back navigation, runs the
 * prepare and then initView hooks right after super.onCreate, and reapplies DisplayUtils window
 * flags on each resume.
 */
package com.personal.stickers.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.personal.stickers.util.DisplayUtils;

public abstract class BaseActivity extends AppCompatActivity {

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prepare();
        initView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        DisplayUtils.applyWindowFlags(this);
    }

    protected void prepare() {

    }

    protected void initView() {

    }
}
