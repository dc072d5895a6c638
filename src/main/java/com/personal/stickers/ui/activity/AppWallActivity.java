/*
 * Lists recommended apps from ConfigManager's apps list in a vertical RecyclerView. It refreshes
 * the list whenever a local broadcast announces that the apps config was updated, using a receiver
 * registered in onCreate.
 */
package com.personal.stickers.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.personal.stickers.model.config.ConfigManager;
import com.personal.stickers.ui.adapter.AppListAdapter;
import com.wasticker.custom.diwali.stickerpack.R;

/**
 * 推荐应用墙界面
 */
public class AppWallActivity extends BaseActivity {
    private AppListAdapter adapter;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;

    /**
     * On each update broadcast, it replaces the adapter's items with the list ConfigManager holds
     * at that moment instead of reading data from the intent. It ignores null arguments, other
     * actions, and calls made before the adapter exists.
     */
    private BroadcastReceiver configReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null) {
                return;
            }
            String action = intent.getAction();
            if ("was_action_apps_config_updated".equals(action)) {
                if (adapter != null) {
                    adapter.setItems(ConfigManager.getInstance().apps);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appwall);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        recyclerView = (RecyclerView) findViewById(R.id.appwall_recyclerview);
        // The adapter starts with whatever list ConfigManager holds now; newer data arrives only
        // through the broadcast.
        adapter = new AppListAdapter(ConfigManager.getInstance().apps);
        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
        // Registered after the adapter is set, so later broadcasts find it non-null. The filter
        // action must match the string compared in onReceive.
        lbm.registerReceiver(configReceiver, new IntentFilter("was_action_apps_config_updated"));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistered when finishing or when recreated for a configuration change, since the new
        // instance registers its own. While the screen is merely stopped on the back stack, it
        // keeps receiving updates.
        if (isFinishing() || isChangingConfigurations()) {
            LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
            lbm.unregisterReceiver(configReceiver);
        }
    }
}
