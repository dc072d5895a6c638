/*
 * Binds EmojiMakeFragment's tab layout and view pager from the inflated view and nulls both on
 * unbind. Both ids must be present with the stated types.
 */
package com.personal.stickers.ui.fragment;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.wasticker.custom.diwali.stickerpack.R;

public final class EmojiMakeFragment_ViewBinding implements Unbinder {
  private EmojiMakeFragment target;

  public EmojiMakeFragment_ViewBinding(EmojiMakeFragment target, View source) {
    this.target = target;

    target.mEmojiTabLayout = Utils.findRequiredViewAsType(source, R.id.tl_emoji, "field 'mEmojiTabLayout'", TabLayout.class);
    target.mEmojiViewPager = Utils.findRequiredViewAsType(source, R.id.vp_emoji, "field 'mEmojiViewPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    EmojiMakeFragment target = this.target;
    // A repeated unbind throws, because target is cleared first. The fields are then nulled so the
    // fragment drops its view references.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEmojiTabLayout = null;
    target.mEmojiViewPager = null;
  }
}
