/*
 * Lets a fragment ask its host activity to start adding a pack.
 */
package com.personal.stickers.ui.fragment;

public interface AddPackListener {

    void onAddPack();

}
