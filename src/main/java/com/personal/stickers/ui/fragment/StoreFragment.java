/*
 * Shows the sticker store as a vertical, pull-to-refresh list backed by StoreAdapter. When the
 * view is created, the fragment registers itself as the StickerLoader's only listener and starts a
 * load with the refresh spinner showing. When the load finishes, it refreshes the adapter, reports
 * the elapsed load time and stops the spinner. Tapping a pack opens StickerPackDownloadActivity
 * with the pack's id, and destroying the view unregisters the fragment from the loader.
 */
package com.personal.stickers.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.personal.stickers.analytics.EventTracker;
import com.personal.stickers.model.StickerLoader;
import com.personal.stickers.model.db.StickerPack;
import com.personal.stickers.ui.activity.StickerPackDownloadActivity;
import com.personal.stickers.ui.adapter.StoreAdapter;
import com.personal.stickers.util.DisplayUtils;
import com.wasticker.custom.diwali.stickerpack.R;

public final class StoreFragment extends Fragment {

    private RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefresh;
    private LinearLayoutManager layoutManager;
    private StoreAdapter adapter;

    /**
     * lastLoadTime is set when the view is created, not at each load. After a pull-to-refresh, the
     * reported loading_time therefore counts from view creation.
     */
    private long lastLoadTime = 0;

    public static StoreFragment newInstance() {
        StoreFragment fragment = new StoreFragment();
        Bundle args = new Bundle();
        args.putInt("column-count", 1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_item_list, container, false);

        lastLoadTime = System.currentTimeMillis();

        recyclerView = (RecyclerView) view.findViewById(R.id.list);

        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));

        adapter = new StoreAdapter(getContext(), (StickerPack pack) -> {
            openPackDetail(pack);
        });
        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // The loader holds a single listener. Each new view replaces the previous one, so only the
        // latest StoreFragment is notified, and onDestroyView drops it.
        StickerLoader.getInstance().listener = () -> {

            onLoadFinished();
        };
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                StickerLoader.getInstance().load();
            }
        });
        // Posting delays showing the spinner and starting the first load until the posted runnable
        // runs on the view's message queue, after onCreateView has returned.
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(true);
                StickerLoader.getInstance().load();
            }
        });
        return view;
    }

    private void openPackDetail(StickerPack pack){
        Intent intent = new Intent(StoreFragment.this.getContext(), StickerPackDownloadActivity.class);
        // The extras set show_up_button and from_home to true and put the pack's id under
        // sticker_pack.
        intent.putExtra("show_up_button", true);
        intent.putExtra("from_home", true);
        intent.putExtra("sticker_pack", pack.getStickerPackId());
        startActivity(intent);
        if (pack != null) {
            EventTracker.trackEventWithLabel(getActivity(), "home_stickpack_click", pack.getName());
        }
    }
    private void onLoadFinished() {
        try {
            if (adapter != null) {
                adapter.refresh();
            }
            // Example: a load that finishes 12,500 ms after lastLoadTime gives 12 seconds by
            // integer division, which DisplayUtils.formatSeconds then formats. Any exception from
            // the refresh or the tracking sends "-1" instead.
            EventTracker.trackEventWithLabel(getContext(), "loading_time", "" + DisplayUtils.formatSeconds((System.currentTimeMillis() - lastLoadTime) / 1000));
        }catch(Exception ex){
            EventTracker.trackEventWithLabel(getContext(), "loading_time", "-1");
        }
        // The spinner is stopped only if it is still showing, which covers both the initial load
        // and a pull-to-refresh.
        if(swipeRefresh != null && swipeRefresh.isRefreshing()){
            swipeRefresh.setRefreshing(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The loader outlives this view, so it must not keep calling back into it.
        StickerLoader.getInstance().listener = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
