/*
 * Binds EmojiElementFragment's element RecyclerView from the inflated view and nulls it on unbind.
 * The id must exist as a RecyclerView.
 */
package com.personal.stickers.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.wasticker.custom.diwali.stickerpack.R;

public final class EmojiElementFragment_ViewBinding implements Unbinder {
  private EmojiElementFragment target;

  public EmojiElementFragment_ViewBinding(EmojiElementFragment target, View source) {
    this.target = target;

    target.mEmojiElementList = Utils.findRequiredViewAsType(source, R.id.emoji_element_list, "field 'mEmojiElementList'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    EmojiElementFragment target = this.target;
    // Calling unbind twice throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEmojiElementList = null;
  }
}
