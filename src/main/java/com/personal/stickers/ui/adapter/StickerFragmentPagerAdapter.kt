/*
 * Pages through a caller-supplied list of fragments, returning each by index and counting from the
 * list's current size.
 */
package com.personal.stickers.ui.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

class StickerFragmentPagerAdapter(fm: FragmentManager, private val fragmentList: ArrayList<Fragment>)
    : FragmentPagerAdapter(fm) {

    override fun getItem(i: Int): Fragment {
        return fragmentList[i]
    }

    override fun getCount(): Int {
        return fragmentList.size
    }
}
