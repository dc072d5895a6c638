/*
 * Binds StickerPackPickActivity's toolbar, pack list and new-pack image to the views with matching
 * ids. Utils throws when a required view is missing or has the wrong type. Clicks on the
 * create-new-pack layout call startNewPackDialog, but that layout is not stored in any field.
 * unbind clears the fields and the listener; it may run once, and a second call throws
 * IllegalStateException.
 */
package com.personal.stickers.ui.activity;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.wasticker.custom.diwali.stickerpack.R;

public final class StickerPackPickActivity_ViewBinding implements Unbinder {
  private StickerPackPickActivity target;

  /**
   * The only reference to the clickable layout, kept so unbind can detach its listener.
   */
  private View view2131296369;

  /**
   * Looks up views from the window's decor view, so the content view must already be set.
   */
  public StickerPackPickActivity_ViewBinding(StickerPackPickActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public StickerPackPickActivity_ViewBinding(final StickerPackPickActivity target, View source) {
    this.target = target;

    View view;
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mPackListView = Utils.findRequiredViewAsType(source, R.id.pack_list, "field 'mPackListView'", RecyclerView.class);
    target.mCreateNewPackImageView = Utils.findRequiredViewAsType(source, R.id.iv_create_new_pack, "field 'mCreateNewPackImageView'", SimpleDraweeView.class);
    view = Utils.findRequiredView(source, R.id.create_new_pack_layout, "method 'startNewPackDialog'");
    view2131296369 = view;
    // Debounced, so a burst of taps opens the new-pack dialog once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.startNewPackDialog();
      }
    });
  }

  @Override
  public final void unbind() {
    StickerPackPickActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mPackListView = null;
    target.mCreateNewPackImageView = null;

    view2131296369.setOnClickListener(null);
    view2131296369 = null;
  }
}
