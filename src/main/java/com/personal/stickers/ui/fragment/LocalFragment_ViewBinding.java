/*
 * Wires LocalFragment's list, empty layout and add-button image from the inflated view. Clicks on
 * the add_sticker view go to onAddBtnClick through a debouncing listener. unbind nulls the
 * fragment's fields and detaches that listener, and it may run only once.
 */
package com.personal.stickers.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.wasticker.custom.diwali.stickerpack.R;

public class LocalFragment_ViewBinding implements Unbinder {
  private LocalFragment target;

  /**
   * This view is kept only so unbind can detach its click listener.
   */
  private View addStickerView;

  public LocalFragment_ViewBinding(final LocalFragment target, View source) {
    this.target = target;

    View view;
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.sticker_pack_list, "field 'mRecyclerView'", RecyclerView.class);
    target.mEmptyLayout = Utils.findRequiredViewAsType(source, R.id.empty_layout, "field 'mEmptyLayout'", LinearLayout.class);
    target.mAddStickerButton = Utils.findRequiredViewAsType(source, R.id.btn_add_sticker, "field 'mAddStickerButton'", SimpleDraweeView.class);
    view = Utils.findRequiredView(source, R.id.add_sticker, "method 'onAddBtnClick'");
    addStickerView = view;
    // DebouncingOnClickListener suppresses rapid repeated clicks, so a double tap does not call
    // onAddBtnClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddBtnClick();
      }
    });
  }

  @Override
  public void unbind() {
    LocalFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mEmptyLayout = null;
    target.mAddStickerButton = null;

    // Detaching the listener stops the view from holding the fragment through the anonymous click
    // class.
    addStickerView.setOnClickListener(null);
    addStickerView = null;
  }
}
