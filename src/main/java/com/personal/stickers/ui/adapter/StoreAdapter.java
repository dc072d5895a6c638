/*
 * Builds the store screen list: a banner carousel row at the top, then one row per category, each
 * with a horizontal list of sticker packs. refresh copies banners and categories from the
 * ConfigManager singleton and rebuilds rowTypes, where position 0 holds -1 for the banner and each
 * later position holds a category index. That index also serves as the view type and as the lookup
 * into categories. Pack taps go to the listener, while category-row taps and banner taps open
 * StickerCategorySearchActivity or, for event banners, a view intent for the event's link.
 */
package com.personal.stickers.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.personal.pager.BannerPager;
import com.personal.pager.Slider;
import com.personal.pager.base.BannerViewHolder;
import com.personal.pager.indicator.NoOpPageTransformer;
import com.personal.stickers.analytics.EventTracker;
import com.personal.stickers.model.config.BannerItem;
import com.personal.stickers.model.config.CategoryItem;
import com.personal.stickers.model.config.ConfigManager;
import com.personal.stickers.model.config.EventItem;
import com.personal.stickers.model.db.StickerPack;
import com.personal.stickers.ui.activity.StickerCategorySearchActivity;
import com.personal.stickers.util.DisplayUtils;
import com.wasticker.custom.diwali.stickerpack.R;

import java.util.ArrayList;
import java.util.List;

public class StoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String logTag = "StoreAdapter";
    private List<CategoryItem> categories;
    /**
     * For example, with three categories this holds [-1, 0, 1, 2], so getItemCount returns 4 and
     * position 3 shows categories.get(2).
     */
    private List<Integer> rowTypes; // 行类型
    /**
     * Shared by every category row's inner pack list, so pack views can be recycled across rows.
     */
    private RecyclerView.RecycledViewPool viewPool;
    /**
     * The constructor's context, used for inner layout managers, pack adapters, banner sizing and
     * starting activities.
     */
    private Context context;
    private OnStickerPackClickListener listener;

    public StoreAdapter(Context ctx, OnStickerPackClickListener listener) {
        this.listener = listener;
        this.context = ctx;
        refresh();

        viewPool = new RecyclerView.RecycledViewPool();
    }

    public final void refresh() {
        if (categories == null) {
            categories = new ArrayList<>();
        } else {
            categories.clear();
        }
        // Both lists are copied from the config singleton's current values, so later config
        // changes show only after another refresh.
        setBanners(ConfigManager.getInstance().banners);
        categories.addAll(ConfigManager.getInstance().categories);
        if (rowTypes == null) {
            rowTypes = new ArrayList<>();
        }
        rowTypes.clear();
        for (int i=0; i<categories.size(); i++) {
            rowTypes.add(i);
        }
        // Inserting -1 at the front shifts each category down by one position, so position p shows
        // categories.get(p - 1).
        rowTypes.add(0, -1);
        notifyDataSetChanged();
    }

    private List<BannerItem> banners;
    private void setBanners(List<BannerItem> items) {
        if (banners == null) {
            banners = new ArrayList<>();
        } else {
            banners.clear();
        }
        banners.addAll(items);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == -1) { // banner
            // The pager gets the config's category list directly, not the adapter's copy.
            BannerPager<BannerItem, CategoryItem> bannerPager =
                    new BannerPager<>(parent.getContext(), ConfigManager.getInstance().categories,
                            (category) -> {

                            }
                    );
            return new BannerContainerHolder(bannerPager);
        } else if (viewType == -2) { // ad Banner view
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_store_ad_container, parent, false);
            return new AdViewHolder(view);
        }
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_store_classify_item, parent, false);
        // Every non-negative view type is a category index, and all of them use this layout and
        // the shared pool.
        return new CategoryViewHolder(itemView, viewPool);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof BannerContainerHolder) {
            BannerContainerHolder holder = (BannerContainerHolder) viewHolder;
            // With no banners the pager is hidden but still started. setupBanners runs again on
            // every bind and rebuilds the size, the slider and the pages.
            if (banners != null && banners.size() > 0) {
                holder.pager.setVisibility(View.VISIBLE);
                holder.setupBanners(holder.pager.getContext());
            } else {
                holder.pager.setVisibility(View.GONE);
            }
            // The pager's started flag makes start run once per pager instead of on each rebind.
            if (!holder.pager.started) {
                holder.pager.start();
            }
        } else if (viewHolder instanceof AdViewHolder) {
            // Ad rows need no binding.
        } else if (viewHolder instanceof CategoryViewHolder) {
            CategoryViewHolder holder = (CategoryViewHolder) viewHolder;
            // The view type at this position is the category index; for example, position 2 has
            // rowTypes value 1, which is the second category.
            CategoryItem item = categories.get(rowTypes.get(position));
            holder.category = item;
            holder.title.setText(item.name);
            // A new layout manager and PackListAdapter are made on every bind, so a reused row
            // never keeps the previous category's packs.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            holder.packsList.setLayoutManager(linearLayoutManager);
            PackListAdapter adapter = new PackListAdapter(context, item.items,
                    pack -> dispatchPackClick(pack));
            holder.packsList.setAdapter(adapter);
            // The bind-time position is stored as the tag so onMoreClick can map it back through
            // rowTypes.
            holder.root.setTag(position);
            holder.root.setOnClickListener(v -> onMoreClick(v));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Because each category index is its own view type, a category row's holder is reused only
        // for that same category.
        return rowTypes.get(position);
    }

    private void dispatchPackClick(StickerPack pack) {
        if (listener != null) {
            listener.onItemClickListener(pack);
        }
    }


    /**
     * A whole-row tap opens the category search screen with the category as an extra and tracks
     * the category name, but only when a pack listener is set.
     */
    private void onMoreClick(View v) {
        if (listener != null) {
            int pos = (Integer)v.getTag();
            CategoryItem categoryItem = categories.get(rowTypes.get(pos));
            if (categoryItem != null) {
                Intent intent = new Intent(context, StickerCategorySearchActivity.class);
                intent.putExtra("category", categoryItem);
                context.startActivity(intent);

                EventTracker.trackEventWithValue(v.getContext(), "main_more_click", categoryItem.name);
            }
        }
    }

    @Override
    public int getItemCount() {
        return rowTypes.size();
    }

    final class BannerContainerHolder extends RecyclerView.ViewHolder {
        BannerPager<BannerItem, CategoryItem> pager;

        private BannerContainerHolder(BannerPager<BannerItem, CategoryItem> pager) {
            super(pager);
            this.pager = pager;
        }

        final void setupBanners(Context ctx) {
            // Height follows width: screen width minus 8dp, divided by 2.8, plus 30dp. For
            // example, if 1080px is the width and dpToPx gives 24 and 90, then (1080 - 24) / 2.8 =
            // 377 after the cast, and 377 + 90 = 467px.
            int itemWidth = StoreAdapter.this.context.getResources().getDisplayMetrics().widthPixels
                    - DisplayUtils.dpToPx(StoreAdapter.this.context, 8);
            int itemHeight = (int)((double)itemWidth / 2.8) + DisplayUtils.dpToPx(StoreAdapter.this.context, 30);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
            pager.setLayoutParams(layoutParams);
            Slider.Builder builder = new Slider.Builder(ctx);
            builder.interval = 4000;
            builder.transformer = new NoOpPageTransformer();
            builder.indicatorMargin = DisplayUtils.dpToPx(StoreAdapter.this.context, 5);
            builder.indicatorSpacing = DisplayUtils.dpToPx(StoreAdapter.this.context, 4);
            builder.indicatorGravity = 0;
            builder.indicatorStyle = 13;
            builder.indicatorPadding = DisplayUtils.dpToPx(StoreAdapter.this.context, 5);
            Slider slider = builder.build();
            pager.slider = slider;
            // Pages come from the adapter's banner copy, and each page view is created by
            // createBannerView.
            pager.setPages(StoreAdapter.this.banners, () -> createBannerView(ctx));
        }

        private BannerHolder createBannerView(Context ctx) {
            // Inflated without a parent, so the root layout params in the XML are not applied.
            View view = LayoutInflater.from(ctx).inflate(R.layout.item_image_banner, null);
            return new BannerHolder(view);
        }
    }

    /**
     * Holder for view type -2; onBindViewHolder leaves it unbound.
     */
    public final class AdViewHolder extends RecyclerView.ViewHolder {
        AdViewHolder(View view) {
            super(view);
        }
    }

    public final class CategoryViewHolder extends RecyclerView.ViewHolder {
        public final View root;
        public final TextView title;

        public final RecyclerView packsList;

        public CategoryItem category;

        public CategoryViewHolder(View view, RecyclerView.RecycledViewPool viewPool) {
            super(view);
            root = view;
            title = view.findViewById(R.id.tvName);
            packsList = view.findViewById(R.id.sticker_packs_list);
            // Without a pool, each row's inner list keeps its own recycled views.
            if (viewPool != null) {
                packsList.setRecycledViewPool(viewPool);
            }
        }
    }

    final class BannerHolder extends BannerViewHolder<BannerItem, CategoryItem> {
        private SimpleDraweeView image;

        @Override
        public final void bind(BannerItem item) {
            image.setImageURI(Uri.parse(item.banner));
            // The banner is stored as the tag so the click handler can read it back.
            image.setTag(item);
            image.setOnClickListener(v -> onBannerClick(v));
        }

        private BannerHolder(View view) {
            super(view);
            image = view.findViewById(R.id.image);
        }

        private void onBannerClick(View v) {
            BannerItem item = (BannerItem)v.getTag();
            EventTracker.trackEvent(v.getContext(), "main_scroll_banner_click");
            // An event banner is matched to the first config event with the same name. If that
            // event has a non-empty click link, the link opens in a fixed package, and any
            // exception raised on the way is swallowed. Event banners then return without the
            // category lookup.
            if (item.type.equals("event")) {
                try {
                    ConfigManager config = ConfigManager.getInstance();
                    List<EventItem> eventItems = config.events;
                    EventItem eventItem = null;
                    if (config.events != null && config.events.size() > 0) {
                        for (EventItem event : eventItems) {
                            if (event.name.equals(item.name)) {
                                eventItem = event;
                                break;
                            }
                        }
                    }
                    if (eventItem != null) {
                        if (!TextUtils.isEmpty(eventItem.click)) {
                            EventTracker.trackEvent(v.getContext(), "main_join_group_click");
                            Intent intentToGroupChat4US = new Intent();
                            intentToGroupChat4US.setAction(Intent.ACTION_VIEW);
                            intentToGroupChat4US.setData(Uri.parse(eventItem.click));
                            intentToGroupChat4US.setPackage("com.whatsapp");
                            context.startActivity(intentToGroupChat4US);
                        }
                    }

                } catch (Exception e) {}
                return ;
            }
            // Other banners open the category whose name matches the banner's name, if
            // findCategory finds one.
            CategoryItem categoryItem = ConfigManager.getInstance().findCategory(item.name);
            if (categoryItem != null) {
                Intent intent = new Intent(context, StickerCategorySearchActivity.class);
                intent.putExtra("category", categoryItem);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Implemented by the host to receive taps on single sticker packs; when it is null, both pack
     * taps and category-row taps are ignored.
     */
    public interface OnStickerPackClickListener {
        void onItemClickListener(StickerPack pack);
    }

}
