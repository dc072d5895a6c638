/*
 * Shows one type of emoji asset as a five-column grid. The type goes in through newInstance, is
 * kept in the argument bundle under "extra_emoji_type", and is read back in onCreate. onCreateView
 * then binds the list view. It passes the repository's asset list for that type, the type itself
 * and the host activity to EmojiElementAdapter. The type therefore has to be known before the view
 * is built.
 */
package com.personal.stickers.ui.fragment

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import butterknife.BindView
import butterknife.ButterKnife
import com.personal.stickers.fragment.BaseFragment
import com.personal.stickers.model.StickerPackRepository
import com.personal.stickers.ui.adapter.EmojiElementAdapter
import com.wasticker.custom.diwali.stickerpack.R

class EmojiElementFragment : BaseFragment() {

    /**
     * Stays 0 when the fragment has no argument bundle, so a fragment built without newInstance
     * shows type 0.
     */
    private var emojiType: Int = 0

    @BindView(R.id.emoji_element_list)
    lateinit var mEmojiElementList: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reading the type from arguments, not a constructor value, keeps it across fragment
        // recreation, because the framework restores the bundle.
        emojiType = arguments?.getInt("extra_emoji_type") ?: 0
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_emoji_element, container, false)
        // Binding must come before mEmojiElementList is used below; reading the lateinit field
        // first would throw.
        unbinder = ButterKnife.bind(this, rootView)

        mEmojiElementList.layoutManager = GridLayoutManager(activity, 5)
        // The host activity must implement EmojiElementAdapter.EmojiCallback, or this cast
        // throws when the view is created.
        mEmojiElementList.adapter = EmojiElementAdapter(
            StickerPackRepository.listEmojiAssets(emojiType, activity as Context),
            emojiType,
            activity as EmojiElementAdapter.EmojiCallback
        )
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private val TAG = EmojiElementFragment::class.java.simpleName

        /**
         * The key must match the one read in onCreate; for example, newInstance(2) stores 2 and
         * onCreate sets emojiType to 2.
         */
        fun newInstance(emojiType: Int): EmojiElementFragment {
            val fragment = EmojiElementFragment()

            val args = Bundle()
            args.putInt("extra_emoji_type", emojiType)
            fragment.arguments = args

            return fragment
        }
    }
}
