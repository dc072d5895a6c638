/*
 * Binds EditPackNameDialog's name input layout and edit field from an inflated view, and clears
 * them again on unbind. Both ids must exist with the given types, and unbind may run only once.
 */
package com.personal.stickers.ui.dialog;

import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.wasticker.custom.diwali.stickerpack.R;

public final class EditPackNameDialog_ViewBinding implements Unbinder {
  private EditPackNameDialog target;

  public EditPackNameDialog_ViewBinding(EditPackNameDialog target, View source) {
    this.target = target;

    target.mPackNameContainer = Utils.findRequiredViewAsType(source, R.id.pack_name_container, "field 'mPackNameContainer'", TextInputLayout.class);
    target.mInputPackName = Utils.findRequiredViewAsType(source, R.id.input_pack_name, "field 'mInputPackName'", TextInputEditText.class);
  }

  @Override
  public void unbind() {
    EditPackNameDialog target = this.target;
    // A second unbind throws, because the first call has already cleared target. Nulling the
    // fields drops the dialog's references to the views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPackNameContainer = null;
    target.mInputPackName = null;
  }
}
