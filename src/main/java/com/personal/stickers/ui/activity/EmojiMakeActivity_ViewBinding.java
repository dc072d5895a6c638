/*
 * Butter Knife binding for EmojiMakeActivity. The constructor finds the face, eyes, mouth and
 * accessories SimpleDraweeViews under the given root and assigns them to the activity's fields; by
 * default the root is the window's decor view. findRequiredViewAsType throws if a view is missing
 * or has another type, and unbind nulls the fields again.
 */
package com.personal.stickers.ui.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.wasticker.custom.diwali.stickerpack.R;

public final class EmojiMakeActivity_ViewBinding implements Unbinder {
    private EmojiMakeActivity target;

    public EmojiMakeActivity_ViewBinding(EmojiMakeActivity target) {
        // The decor view is searched as the root, so the content view must already be set when
        // binding.
        this(target, target.getWindow().getDecorView());
    }

    public EmojiMakeActivity_ViewBinding(EmojiMakeActivity target, View source) {
        this.target = target;

        target.mFaceView = Utils.findRequiredViewAsType(source, R.id.iv_face, "field 'mFaceView'", SimpleDraweeView.class);
        target.mEyesView = Utils.findRequiredViewAsType(source, R.id.iv_eyes, "field 'mEyesView'", SimpleDraweeView.class);
        target.mMouthView = Utils.findRequiredViewAsType(source, R.id.iv_mouth, "field 'mMouthView'", SimpleDraweeView.class);
        target.mAccessView = Utils.findRequiredViewAsType(source, R.id.iv_accessories, "field 'mAccessView'", SimpleDraweeView.class);
    }

    @Override
    public void unbind() {
        EmojiMakeActivity target = this.target;
        if (target == null) {
            // A second unbind throws because the first one nulled target, so each binding is
            // cleared only once.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mFaceView = null;
        target.mEyesView = null;
        target.mMouthView = null;
        target.mAccessView = null;
    }
}
