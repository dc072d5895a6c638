/*
 * Lists the sticker packs of one category passed in the intent and opens a pack's download screen
 * when it is tapped. onCreate turns the category's list of pack ids into StickerPack objects
 * through StickerLoader, keeping their order and skipping any id the loader does not find. It then
 * hands the filled list to a vertical RecyclerView with dividers. Any exception while reading the
 * category finishes the activity.
 */
package com.personal.stickers.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.personal.stickers.analytics.EventTracker;
import com.personal.stickers.model.StickerLoader;
import com.personal.stickers.model.config.CategoryItem;
import com.personal.stickers.model.db.StickerPack;
import com.personal.stickers.ui.adapter.StoreAdapter2;
import com.wasticker.custom.diwali.stickerpack.R;

import java.util.ArrayList;
import java.util.List;

public class StickerCategorySearchActivity extends BaseActivity {
    private StoreAdapter2 adapter;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private Toolbar toolbar;
    private CategoryItem category;
    /**
     * The adapter receives this same list instance, so the packs must be added to it before the
     * adapter is created.
     */
    private List<StickerPack> packs = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sticker_category_search_layout);

        this.recyclerView = (RecyclerView) findViewById(R.id.stickers_recyclerview);
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        try {
            category = (CategoryItem) getIntent().getSerializableExtra("category");
            if (category == null) {
                finish();
            }

            StickerLoader.getInstance();
            // category.items holds pack ids, not packs; each one is resolved below.
            List<String> packIds = category.items;
            List<StickerPack> found = new ArrayList<>();
            if (packIds != null && packIds.size() > 0) {
                for (String packId : packIds) {
                    StickerPack pack = StickerLoader.findPackById(packId);
                    // Ids that the loader cannot resolve are dropped, so three ids with one
                    // unknown show two packs.
                    if (pack != null) {
                        found.add(pack);
                    }
                }
            }
            packs.addAll(found);
        } catch (Exception e) {
            // finish() only schedules the activity to close, so the rest of onCreate still runs
            // with whatever packs were collected before the failure.
            finish();
        }

        if (category != null) {
            getSupportActionBar().setTitle(category.name);
        }

        adapter = new StoreAdapter2(this, packs, this::onPackClicked);
        recyclerView.setAdapter(adapter);

        layoutManager = new LinearLayoutManager(this);

        //设置RecyclerView 垂直排列
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                recyclerView.getContext(), layoutManager.getOrientation()
        );
        // The divider follows the layout manager's vertical orientation, so a line is drawn
        // between rows.
        recyclerView.addItemDecoration(dividerItemDecoration);

        //配置完成
        recyclerView.setLayoutManager(layoutManager);

        findViewById(R.id.ad_search_list_bottom_banner);

        EventTracker.trackEvent(this, "packlist_show_time");
    }

    /**
     * The download screen receives the pack id rather than the pack, plus a flag asking it to show
     * the up button.
     */
    public void onPackClicked(StickerPack pack) {
        EventTracker.trackEventWithValue(this, "packlist_pack_click", pack.getStickerPackId());
        Intent intent = new Intent(this, StickerPackDownloadActivity.class);
        intent.putExtra("show_up_button", true);
        intent.putExtra("sticker_pack", pack.getStickerPackId());
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
