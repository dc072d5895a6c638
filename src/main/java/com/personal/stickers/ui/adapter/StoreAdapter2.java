/*
 * Shows store packs as cards with name, publisher, size and five preview images, interleaved with
 * ad rows rendered by a WebView. When ads are enabled, the constructor inserts placeholder
 * StickerPack objects marked through setStickersAddedIndex. getItemViewType reads that mark to
 * choose the WebView holder or the card holder. Ad rows are filled once, at creation, and binding
 * them does nothing. Card clicks read the tagged position and pass the pack at that position to
 * StoreClickListener.
 */
package com.personal.stickers.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.personal.stickers.model.db.StickerPack;
import com.personal.stickers.util.DisplayUtils;
import com.personal.stickers.util.ImageLoader;
import com.wasticker.custom.diwali.stickerpack.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class StoreAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Mixed list of real packs and ad placeholders. Adapter positions index it directly.
     */
    private List<StickerPack> packs;
    private StoreClickListener listener;
    private Context context;

    /**
     * View type of ad rows and the mark stored on placeholder packs. Every other row has view type
     * 0.
     */
    private final static int TYPE_AD = 1;

    public interface StoreClickListener {
        void onItemClickListener(StickerPack pack);
    }

    public final class StoreItemViewHolder extends RecyclerView.ViewHolder {
        public final View itemView;
        public final TextView nameView;
        public final TextView authorView;
        public final TextView sizeView;
        public final LinearLayout imageRow;
        public StickerPack pack;

        public StoreItemViewHolder(View view) {
            super(view);
            itemView = view;
            nameView = (TextView) view.findViewById(R.id.tvName);
            authorView = (TextView) view.findViewById(R.id.tvAuthor);
            sizeView = (TextView) view.findViewById(R.id.tvSize);
            imageRow = (LinearLayout) view.findViewById(R.id.sticker_packs_list_item_image_list);
        }

        @Override
        public final String toString() {
            return super.toString() + " '" + authorView.getText() + "'";
        }
    }

    /**
     * Wraps the WebView built in onCreateViewHolder. It holds no fields because ad rows are never
     * bound.
     */
    public final class WebViewHolder extends RecyclerView.ViewHolder {
        public WebViewHolder(View v) {
            super(v);
        }
    }

    public StoreAdapter2(Context context, List<StickerPack> packs, StoreClickListener listener) {
        if (this.packs == null) {
            this.packs = new ArrayList<>();
        } else {
            this.packs.clear();
        }
        this.packs.addAll(packs);
        if (DisplayUtils.isAdEnabled()) {
            // The loop bound is the caller's list, while inserts go into this.packs, which grows.
            // With 25 packs, ads land at indexes 10 and 20 of the growing list, so the first
            // follows 10 packs and the second follows 9 more.
            for (int i = 10; i < packs.size(); i = i + 10) {
                StickerPack pack = new StickerPack();
                pack.setStickersAddedIndex(TYPE_AD);
                this.packs.add(i, pack);
            }
            // With fewer than 10 packs, one ad is appended after the last pack. With exactly 10
            // packs, neither branch adds one.
            if (packs.size() < 10) {
                StickerPack pack = new StickerPack();
                pack.setStickersAddedIndex(TYPE_AD);
                this.packs.add(packs.size(), pack);
            }
        }
        this.listener = listener;
        this.context = context;
    }

    @Override
    public final int getItemViewType(int position) {
        StickerPack pack = packs.get(position);
        int viewType = 0;
        // Only the placeholder mark decides the view type.
        if (pack.getStickersAddedIndex() == TYPE_AD) {
            viewType = TYPE_AD;
        }
        return viewType;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_AD) {
            WebView webView = new WebView(context);
            // The page address carries the default locale, such as en_US, as its lang parameter.
            String url = "https://stickers.example/stickers_info/android?lang=" +
                    Locale.getDefault().toString();
            webView.loadUrl(url);
            webView.setBackgroundColor(Color.TRANSPARENT);
            webView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    context.getResources().getDimensionPixelSize(R.dimen.web_view_height)));
            // The view starts fully transparent; the chrome client fades it in when loading
            // reaches 100.
            webView.setAlpha(0f);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedError(WebView view, int errorCode,
                                            String description, String failingUrl) {
                    // A load error hides the view but keeps its space, since an INVISIBLE view
                    // still takes part in layout.
                    webView.setVisibility(View.INVISIBLE);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }
            });

            webView.setWebChromeClient(new WebChromeClient() {

                // Per-WebView flag, so the fade runs once even if progress reports 100 again.
                boolean animated;

                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    if (newProgress == 100 && !animated) {
                        animated = true;
                        view.animate().alpha(1f).setDuration(300).setInterpolator(new DecelerateInterpolator()).start();
                    }
                }

            });
            // Not focusable, so the WebView cannot take focus while the list scrolls.
            webView.setFocusable(false);
            return new WebViewHolder(webView);
        } else {
            View layoutView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_store_item_list, parent, false);
            return new StoreItemViewHolder(layoutView);
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Ad rows need no binding; their content was loaded at creation.
        if (getItemViewType(position) == TYPE_AD) {
            return;
        } else {
            StoreItemViewHolder vh = (StoreItemViewHolder) holder;
            StickerPack pack = packs.get(position);
            vh.pack = pack;
            vh.nameView.setText(pack.getName());
            vh.authorView.setText(pack.getPublisher());
            // Show the total size
            long bytes = pack.getTotalSize();

            vh.sizeView.setText(Formatter.formatShortFileSize(context, bytes));

            // Deal with the image data. THe string contains 5 url which can be used to download the images
            final String[] imgUris = pack.getPreviewImg().split(",");

            // Posted so the previews are built after this bind returns.
            vh.imageRow.post(() -> renderPreviews(vh, imgUris));

            // The tag holds the position in packs, ad rows included, and onItemClicked uses it to
            // index packs.
            vh.itemView.setTag(position);
            vh.itemView.setOnClickListener((v) -> {
                onItemClicked(v);
            });
        }
    }

    private void renderPreviews(StoreItemViewHolder viewHolder, String[] imgUris) {
        viewHolder.imageRow.removeAllViews();
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // Get the margin size in pixels
        int imageMargin = DisplayUtils.dpToPx(context, 8);
        // Five images across after six margins. At 1080 px with 24 px margins, (1080 - 144) / 5 =
        // 187 px.
        int imageWidth = (screenWidth - imageMargin * 6) / 5;
        for (int i = 0; i < 5; i++) {
            SimpleDraweeView view = (SimpleDraweeView) LayoutInflater.from(context)
                    .inflate(R.layout.sticker_pack_list_preview_image, viewHolder.imageRow, false);
            LinearLayout.LayoutParams imgParams = (LinearLayout.LayoutParams) view.getLayoutParams();
            imgParams.width = imageWidth;
            imgParams.height = imageWidth;
            // The last of the five images gets no extra right margin, so the row ends flush.
            if (i != 4 && imageMargin > 0) {
                imgParams.setMargins(imgParams.leftMargin,
                        imgParams.topMargin,
                        imgParams.rightMargin + imageMargin,
                        imgParams.bottomMargin);
            }
            view.setLayoutParams(imgParams);
            view.setController(ImageLoader.loadImage(
                    Uri.parse(imgUris[i]),
                    imageWidth,
                    imageWidth,
                    view.getController()));
            viewHolder.imageRow.addView(view);
        }
    }

    private void onItemClicked(View v) {
        if (this.listener != null) {
            // Get the selected model for this view
            int position = (int)v.getTag();
            // The tag set at bind indexes the mixed list. Only card rows carry this listener, so
            // the entry is a real pack.
            StickerPack pack = packs.get(position);
            this.listener.onItemClickListener(pack);
        }
    }

    @Override
    public final int getItemCount() {
        return packs.size();
    }
}
