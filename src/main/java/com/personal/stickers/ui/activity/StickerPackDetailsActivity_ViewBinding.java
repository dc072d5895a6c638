/*
 * Connects StickerPackDetailsActivity's annotated view fields to views from its layout and clears
 * them again on unbind, in the ButterKnife binding style. Each field is looked up by its resource
 * id with Utils.findRequiredView, or with findRequiredViewAsType where a type check applies. Both
 * calls fail with an error naming the field when the view is missing, so the layout must be set
 * before binding.
 */
package com.personal.stickers.ui.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.wasticker.custom.diwali.stickerpack.R;

public class StickerPackDetailsActivity_ViewBinding implements Unbinder {
    private StickerPackDetailsActivity target;

    public StickerPackDetailsActivity_ViewBinding(StickerPackDetailsActivity target) {
        // Without an explicit root, views are looked up from the window's decor view, which
        // contains the content layout set in initView.
        this(target, target.getWindow().getDecorView());
    }

    public StickerPackDetailsActivity_ViewBinding(StickerPackDetailsActivity target, View view) {
        this.target = target;

        target.recyclerView = Utils.findRequiredViewAsType(view, R.id.sticker_list, "field 'recyclerView'", RecyclerView.class);
        target.addButton = Utils.findRequiredView(view, R.id.add_to_whatsapp_button, "field 'addButton'");
        target.alreadyAddedText = Utils.findRequiredView(view, R.id.already_added_text, "field 'alreadyAddedText'");
        target.packNameTextView = Utils.findRequiredViewAsType(view, R.id.pack_name, "field 'packNameTextView'", TextView.class);
        target.packPublisherTextView = Utils.findRequiredViewAsType(view, R.id.author, "field 'packPublisherTextView'", TextView.class);
        target.packTrayIcon = Utils.findRequiredViewAsType(view, R.id.tray_image, "field 'packTrayIcon'", SimpleDraweeView.class);
        target.packSizeTextView = Utils.findRequiredViewAsType(view, R.id.pack_size, "field 'packSizeTextView'", TextView.class);
        target.divider = Utils.findRequiredView(view, R.id.divider, "field 'divider'");
    }

    @Override
    public void unbind() {
        StickerPackDetailsActivity target = this.target;
        // unbind works only once; a second call throws because target was already set to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerView = null;
        target.addButton = null;
        target.alreadyAddedText = null;
        target.packNameTextView = null;
        target.packPublisherTextView = null;
        target.packTrayIcon = null;
        target.packSizeTextView = null;
        target.divider = null;
    }

}
