/*
 * Shows pack ids as grid cells. Each id is resolved to a StickerPack through StickerLoader at bind
 * time and again at click time, and the cell shows a name, a size in kilobytes and one square
 * preview image. onBindViewHolder fills the text, tags the item view with its adapter position and
 * posts renderPreview to the preview row, so the sizing runs on a later pass of the UI thread
 * rather than inside the bind. Clicks read that tag back in onItemClicked, hand the resolved pack
 * to the PackClickListener and record an analytics event. The id list is copied in the constructor
 * and not changed afterwards.
 */
package com.personal.stickers.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.personal.stickers.analytics.EventTracker;
import com.personal.stickers.model.StickerLoader;
import com.personal.stickers.model.db.StickerPack;
import com.personal.stickers.util.DisplayUtils;
import com.personal.stickers.util.ImageLoader;
import com.wasticker.custom.diwali.stickerpack.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class PackListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Copy of the ids passed to the constructor. Positions in this list are the adapter positions,
     * and later changes to the caller's list do not reach it.
     */
    private List<String> packIds;
    private PackClickListener listener;
    private Context context;

    public interface PackClickListener {
        void onItemClickListener(StickerPack pack);
    }

    public final class PackViewHolder extends RecyclerView.ViewHolder {
        public final View itemView;
        public final TextView nameView;
        public final TextView sizeView;
        public final GridLayout previewRow;
        /**
         * Pack last bound to this holder. It is left untouched when the id does not resolve.
         */
        public StickerPack pack;

        public PackViewHolder(View view) {
            super(view);
            itemView = view;
            nameView = (TextView) view.findViewById(R.id.tvName);
            sizeView = (TextView) view.findViewById(R.id.tvSize);
            previewRow = (GridLayout) view.findViewById(R.id.glWrapper);
        }
    }

    /**
     * Copies packIds into a new list, so the caller may reuse or change its own list. A null list
     * throws from addAll.
     */
    public PackListAdapter(Context context, List<String> packIds, PackClickListener listener) {
        if (this.packIds == null) {
            this.packIds = new ArrayList<>();
        } else {
            this.packIds.clear();
        }
        this.packIds.addAll(packIds);
        this.listener = listener;
        this.context = context;
    }


    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_store_packs_item, parent, false);
        return new PackViewHolder(layoutView);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        PackViewHolder vh = (PackViewHolder) viewHolder;
        String packId = this.packIds.get(position);
        // An id with no pack leaves the holder's views as they were and attaches no click
        // listener.
        StickerPack pack = StickerLoader.getInstance().findPackById(packId);
        // Get corresponding pack;
        if (pack == null) {
            return;
        }
        vh.pack = pack;
        vh.nameView.setText(pack.getName()); // Set the text
        // Render the size
        float bytes = ((float)pack.getTotalSize()) / 1024f;
        DecimalFormat df = new DecimalFormat("0.0");
        vh.sizeView.setText(df.format(bytes) + " K");
        vh.sizeView.setVisibility(View.VISIBLE);
        // Deal with the image data. Only the first url is used for the preview

        final String[] imgUris = (pack.getPreviewImg() == null ? "" : pack.getPreviewImg()).split(",");
        // post defers renderPreview until the row's message queue runs it. vh and imgUris are
        // captured for that later call.
        vh.previewRow.post(() -> renderPreview(vh, imgUris));

        // onItemClicked reads this position back. It is set on every bind, so a recycled view
        // points at its new row.
        vh.itemView.setTag(position);
        vh.itemView.setOnClickListener((v) -> {
            onItemClicked(v);
        });
    }

    /**
     * Clears the row, then sizes the whole item and one preview to the same width: screen width
     * less four 8 dp margins, divided by 3.5. On a 1080 px screen where dpToPx gives 24 px, (1080
     * - 96) / 3.5 = 281 px after truncation.
     */
    private void renderPreview(PackViewHolder viewHolder, String[] imgUris) {
        // Removes views from an earlier bind of this recycled holder so previews do not pile up.
        viewHolder.previewRow.removeAllViews();
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // Get the margin size in pixels
        int imageMargin = DisplayUtils.dpToPx(context, 8);
        int imageWidth = (int)((double)(screenWidth - imageMargin * 4)/3.5);
        // Modify the size of item
        ViewGroup.LayoutParams itemParams = viewHolder.itemView.getLayoutParams();
        itemParams.width = imageWidth;
        itemParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        viewHolder.itemView.setLayoutParams(itemParams);

        // The loop runs once, with i equal to 0, and reads only the first uri.
        for (int i = 0; i <= 0; i++) {  // Use only 1 for this list
            SimpleDraweeView view = (SimpleDraweeView) LayoutInflater.from(context)
                    .inflate(R.layout.sticker_pack_list_preview_image, viewHolder.previewRow, false);
            GridLayout.LayoutParams imgParams = (GridLayout.LayoutParams) view.getLayoutParams();
            imgParams.width = imageWidth;
            imgParams.height = imageWidth;
            view.setLayoutParams(imgParams);
            // ImageLoader receives the view's current controller along with the uri and target
            // size, and its result replaces that controller.
            view.setController(ImageLoader.loadImage(
                    Uri.parse(imgUris[0]),
                    imageWidth,
                    imageWidth,
                    view.getController()));
            viewHolder.previewRow.addView(view);
        }
    }

    private void onItemClicked(View v) {
        if (this.listener != null) {
            // Get the selected model for this view
            int position = (int)v.getTag();
            String packId = this.packIds.get(position);
            // The pack is looked up again at click time instead of reusing the one from bind. A
            // pack that is no longer found ignores the click.
            StickerPack pack = StickerLoader.getInstance().findPackById(packId);
            if (pack == null) {
                return;
            }
            this.listener.onItemClickListener(pack);
            // Track the sticker pack click
            EventTracker.trackEventWithValue(v.getContext(), "main_pack_click", pack.getStickerPackId());
        }
    }

    @Override
    public final int getItemCount() {
        return packIds.size();
    }
}
