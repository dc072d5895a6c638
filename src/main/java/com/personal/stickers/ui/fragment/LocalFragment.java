/*
 * Shows the user's custom sticker packs in a vertical list with dividers, or an empty-state layout
 * with an add button when there are none. The pack list is reloaded from StickerPackRepository on
 * every resume and handed to a StickerPackAdapter. The adapter's listener forwards add requests
 * for a pack to the home activity and re-checks the empty state when packs change. The add button
 * asks the host activity, as an AddPackListener, to start creating a pack.
 */
package com.personal.stickers.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;
import com.personal.stickers.analytics.EventTracker;
import com.personal.stickers.fragment.BaseFragment;
import com.personal.stickers.model.StickerPackRepository;
import com.personal.stickers.model.db.StickerPack;
import com.personal.stickers.ui.activity.StickersHomeActivity;
import com.personal.stickers.ui.adapter.StickerPackAdapter;
import com.personal.stickers.util.ActivityUtils;
import com.personal.stickers.util.DisplayUtils;
import com.wasticker.custom.diwali.stickerpack.R;

import java.util.ArrayList;
import java.util.List;

public class LocalFragment extends BaseFragment {

    private static final String logTag = LocalFragment.class.getSimpleName();

    @BindView(R.id.sticker_pack_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.empty_layout)
    LinearLayout mEmptyLayout;
    @BindView(R.id.btn_add_sticker)
    SimpleDraweeView mAddStickerButton;

    private List<StickerPack> packs;
    private StickerPackAdapter adapter;
    private LinearLayoutManager layoutManager;

    /**
     * onPackAdded casts the activity to StickersHomeActivity, so this fragment must be hosted by
     * that activity. onPacksChanged re-checks the empty state after the adapter's list changes.
     */
    private final StickerPackAdapter.StickerPackListener packListener = new StickerPackAdapter.StickerPackListener() {

        @Override
        public void onPackAdded(StickerPack pack) {
            ((StickersHomeActivity) (getActivity())).addToWhatsApp(pack.getStickerPackId(), pack.getName());
        }

        @Override
        public void onPacksChanged() {
            updateEmptyState();
        }
    };

    public static LocalFragment newInstance() {
        return new LocalFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // packs starts out empty so the adapter built in onCreateView has a list before onResume
        // supplies the real data.
        packs = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_local_pack, container, false);
        // The binding is kept in the unbinder field inherited from BaseFragment.
        unbinder = ButterKnife.bind(this, view);

        adapter = new StickerPackAdapter(getContext(), packs, packListener);
        mRecyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mRecyclerView.getContext(), layoutManager.getOrientation());
        mRecyclerView.addItemDecoration(dividerItemDecoration);
        mRecyclerView.setLayoutManager(layoutManager);
        // Example: a screen 1080 px wide at 3x density gives 1080 - 24 = 1056 px, and the button's
        // height becomes (int)(1056 / 2.8) = 377 px.
        int width = getResources().getDisplayMetrics().widthPixels - DisplayUtils.dpToPx(getContext(), 8);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(width/2.8));
        mAddStickerButton.setLayoutParams(params);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume makes packs created in other activities appear when the user
        // returns.
        packs = StickerPackRepository.INSTANCE.findCustomStickerPacks();
        adapter.setPacks(packs);
        updateEmptyState();
    }

    private void updateEmptyState() {
        // The check reads the adapter's count rather than packs, so it reflects the adapter's
        // current list after changes reported through onPacksChanged.
        if (adapter.getItemCount() == 0) {
            mEmptyLayout.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        } else {
            mEmptyLayout.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.add_sticker)
    public void onAddBtnClick() {
        // Nothing happens when ActivityUtils reports the activity invalid. The cast requires the
        // host activity to implement AddPackListener.
        if (!ActivityUtils.isInvalid(getActivity())) {
            EventTracker.trackEvent(getActivity(), "my_pack_add_click");
            ((AddPackListener) getActivity()).onAddPack();
        }
    }
}
