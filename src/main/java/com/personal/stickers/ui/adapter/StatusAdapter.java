/*
 * Shows status thumbnails in a RecyclerView through WaStatusViewHolder. Each row sizes its image
 * from the thumbnail file's pixel dimensions, loads the source file, and toggles the saved/unsaved
 * and video icons. Tapping an image opens StatusDetailActivity with the source path, saved flag
 * and a type code. setItems swaps the whole list and redraws every row.
 */
package com.personal.stickers.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.personal.stickers.analytics.EventTracker;
import com.personal.stickers.model.thumb.Thumbnail;
import com.personal.stickers.ui.activity.StatusDetailActivity;
import com.personal.stickers.ui.holder.WaStatusViewHolder;
import com.wasticker.custom.diwali.stickerpack.R;

import java.util.List;

public final class StatusAdapter extends RecyclerView.Adapter {
    /**
     * Held as given; getItemCount and onBindViewHolder read it directly. A null entry leaves its
     * recycled row showing its previous content.
     */
    private List<Thumbnail> items;

    public StatusAdapter(List<Thumbnail> items) {
        this.items = items;
    }

    public final void setItems(List<Thumbnail> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public final int getItemViewType(int position) {
        // Defers to the default, so every row shares one view type and one layout.
        return super.getItemViewType(position);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_wastatus, parent, false);
        return new WaStatusViewHolder(itemView);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        WaStatusViewHolder holder = (WaStatusViewHolder) viewHolder;
        final Thumbnail thumbnail = items.get(position);
        final SimpleDraweeView image = holder.image;
        if (thumbnail != null && image != null) {
            // Read only the bounds of the thumbnail to get its aspect ratio
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(thumbnail.thumbPath, options);
            int imageHeight = options.outHeight;
            int imageWidth = options.outWidth;
            // For a 720x1280 thumbnail the ratio is 720 / 1280 = 0.5625, so the view's height is
            // its width divided by 0.5625.
            float aspectRatio =  (float)imageWidth / imageHeight;
            image.setAspectRatio(aspectRatio);
            // The displayed image is the source file, while the ratio came from the thumbnail
            // file, so the two files need matching proportions for the image to fill its box.
            Uri uri = Uri.parse("file://" + thumbnail.sourcePath);
            image.setImageURI(uri);

            // Saved statuses show the saved icon, others the unsaved one; exactly one of the two
            // is visible.
            if (thumbnail.saved) {
                holder.savedIcon.setVisibility(View.VISIBLE);
                holder.unsavedIcon.setVisibility(View.GONE);
            } else {
                holder.savedIcon.setVisibility(View.GONE);
                holder.unsavedIcon.setVisibility(View.VISIBLE);
            }
            // Both branches set the play icon because holders are recycled and may still carry the
            // previous row's state.
            if(thumbnail.isVideo()) {
                holder.videoPlayIcon.setVisibility(View.VISIBLE);
            } else {
                holder.videoPlayIcon.setVisibility(View.GONE);
            }

            // The listener is replaced on every bind so a recycled view opens the current row's
            // thumbnail.
            image.setOnClickListener(v -> StatusAdapter.openDetail(holder, thumbnail, v));
        }
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    private static void openDetail(WaStatusViewHolder holder, Thumbnail thumbnail, View itemView) {
        try {
            Context context = holder.image.getContext();
            Intent intent = new Intent(context, StatusDetailActivity.class);
            // FLAG_ACTIVITY_NEW_TASK lets startActivity run from whatever context the view
            // carries.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("extra_status_file_abspath", thumbnail.sourcePath);
            intent.putExtra("extra_status_file_saved", thumbnail.saved);
            // Type 2 is sent as code 2 with a pic event, and a thumbnail whose isVideo holds is
            // sent as code 1 with a video event. Any other thumbnail gets no type extra. Any
            // exception during launch is swallowed, so a failed tap does nothing.
            boolean isImage = thumbnail.type == 2;
            if (isImage) {
                intent.putExtra("extra_status_file_type", 2);
                EventTracker.trackEventWithLabel(context, "status_pic_video_click","pic");
            } else if(thumbnail.isVideo()) {
                intent.putExtra("extra_status_file_type", 1);
                EventTracker.trackEventWithLabel(context, "status_pic_video_click","video");
            }
            context.startActivity(intent);
        } catch (Exception ignored) {
        }
    }
}
