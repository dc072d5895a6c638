/*
 * Builds a tabbed pager of four emoji element grids for types 0 to 3. After binding, it creates
 * the child fragments, wraps them in StickerFragmentPagerAdapter on the child fragment manager and
 * attaches that to the ViewPager. It then links the TabLayout to the pager. Tab icons are set
 * last, because linking rebuilds the tabs from the pager's pages.
 */
package com.personal.stickers.ui.fragment

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import butterknife.BindView
import butterknife.ButterKnife
import com.personal.stickers.fragment.BaseFragment
import com.personal.stickers.ui.adapter.StickerFragmentPagerAdapter
import com.wasticker.custom.diwali.stickerpack.R

class EmojiMakeFragment : BaseFragment() {

    @BindView(R.id.tl_emoji)
    lateinit var mEmojiTabLayout: TabLayout

    @BindView(R.id.vp_emoji)
    lateinit var mEmojiViewPager: ViewPager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_emoji_make, container, false)
        unbinder = ButterKnife.bind(this, rootView)

        // List order fixes page order, so page i shows type i and gets tabIcons[i].
        val fragments = ArrayList<Fragment>()
        fragments.add(EmojiElementFragment.newInstance(0))
        fragments.add(EmojiElementFragment.newInstance(1))
        fragments.add(EmojiElementFragment.newInstance(2))
        fragments.add(EmojiElementFragment.newInstance(3))

        // The child fragment manager is used because these pages live inside this fragment rather
        // than directly in the activity.
        val pagerAdapter = StickerFragmentPagerAdapter(childFragmentManager, fragments)
        // With four pages, a limit of 4 keeps every grid alive, so switching tabs does not rebuild
        // any of them.
        mEmojiViewPager.offscreenPageLimit = 4
        mEmojiViewPager.adapter = pagerAdapter

        // This replaces the tab set with one tab per adapter page, which is why the icons can only
        // be applied after it.
        mEmojiTabLayout.setupWithViewPager(mEmojiViewPager)

        val tabIcons = arrayOf(R.mipmap.ic_emoji_tab_face, R.mipmap.ic_emoji_tab_eyes, R.mipmap.ic_emoji_tab_mouth, R.mipmap.ic_emoji_tab_accessories)
        for (i in tabIcons.indices) {
            // The ?. skips any index that has no tab, for example if the adapter reported fewer
            // than four pages.
            mEmojiTabLayout.getTabAt(i)?.setIcon(resources.getDrawable(tabIcons[i]))
        }

        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private val TAG = EmojiMakeFragment::class.java.simpleName
    }
}
