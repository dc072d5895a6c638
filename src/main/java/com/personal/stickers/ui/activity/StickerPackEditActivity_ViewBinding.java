/*
 * Binds StickerPackEditActivity's toolbar, pack name label, sticker list and add button to the
 * views with matching ids. Utils throws when a required view is missing or has the wrong type.
 * Clicks on the add button are routed to savePack. unbind clears those fields and the click
 * listener; it may run once, and a second call throws IllegalStateException.
 */
package com.personal.stickers.ui.activity;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.wasticker.custom.diwali.stickerpack.R;

public final class StickerPackEditActivity_ViewBinding implements Unbinder {
  private StickerPackEditActivity target;

  /**
   * Kept so unbind can detach the listener from the same view.
   */
  private View view2131296330;

  /**
   * Uses the window's decor view as the lookup root, so the activity's content view must already
   * be set.
   */
  public StickerPackEditActivity_ViewBinding(StickerPackEditActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public StickerPackEditActivity_ViewBinding(final StickerPackEditActivity target, View source) {
    this.target = target;

    View view;
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mPackName = Utils.findRequiredViewAsType(source, R.id.tv_pack_name, "field 'mPackName'", TextView.class);
    target.mStickerRecyclerView = Utils.findRequiredViewAsType(source, R.id.stickers_recyclerview, "field 'mStickerRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.btn_add_pack, "field 'mAddPackBtn' and method 'savePack'");
    target.mAddPackBtn = Utils.castView(view, R.id.btn_add_pack, "field 'mAddPackBtn'", Button.class);
    view2131296330 = view;
    // Repeated taps that arrive before the debouncer re-enables itself are ignored, so a quick
    // double tap calls savePack once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.savePack();
      }
    });
  }

  @Override
  public final void unbind() {
    StickerPackEditActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind call hit the exception above.
    this.target = null;

    target.mToolbar = null;
    target.mPackName = null;
    target.mStickerRecyclerView = null;
    target.mAddPackBtn = null;

    view2131296330.setOnClickListener(null);
    view2131296330 = null;
  }
}
