/*
 * Shows a list of image uri strings as square images, each a quarter of the screen width less
 * spacing. The list is copied in the constructor and replaced wholesale by updateImages, which
 * triggers a full refresh. Each bind parses the string at its position and loads it through
 * ImageLoader at the size fixed in the constructor.
 */
package com.personal.stickers.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.personal.stickers.util.DisplayUtils;
import com.personal.stickers.util.ImageLoader;
import com.wasticker.custom.diwali.stickerpack.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 预览图显示的Adapter
 * Sticker pack preview image.
 */
public final class PreviewImageAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Owned copy of the uris. Adapter positions index directly into it.
     */
    private List<String> imageUrls = new ArrayList<>();
    private int imageSize = 0;
    private int spacing = 0;

    public PreviewImageAdapter(Context context, List<String> previewImgs) {
        this.context = context;
        imageUrls.clear();
        imageUrls.addAll(previewImgs);

        // Set the size and margin for each preview image.
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // Get the margin size in pixels
        spacing = DisplayUtils.dpToPx(context, 8);
        // Screen width less eight spacings, split four ways. With 24 px spacing on a 720 px
        // screen, (720 - 192) / 4 = 132 px.
        imageSize = (screenWidth - spacing * 8) / 4;
    }

    /**
     * Clears and refills the same list before notifyDataSetChanged, so the count and items the
     * RecyclerView sees change together.
     */
    public final void updateImages(List<String> previewImgs) {
        imageUrls.clear();
        imageUrls.addAll(previewImgs);
        notifyDataSetChanged();
    }

    @Override
    public final int getItemCount() {
        return this.imageUrls.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate the layout from XML file.
        View layoutView = LayoutInflater.from(context)
                .inflate(R.layout.sticker_pack_download_preview_image, parent, false);
        PreviewImageHolder holder = new PreviewImageHolder(layoutView);
        // It also set the size of the image
        LinearLayout.LayoutParams imageParams = (LinearLayout.LayoutParams) holder.image.getLayoutParams();
        // Sized at creation only; binds never change the size.
        imageParams.height = imageSize;
        imageParams.width = imageSize;
        holder.image.setLayoutParams(imageParams);
        return holder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        PreviewImageHolder holder = (PreviewImageHolder) viewHolder;
        String previewImg = imageUrls.get(position);
        holder.image.setController(ImageLoader.loadImage(
                Uri.parse(previewImg),
                imageSize,
                imageSize,
                holder.image.getController()));
    }

    // Holder for a single preview image
    final class PreviewImageHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView image;
        public PreviewImageHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.sticker_pack_list_item_image);
        }
    }
}
