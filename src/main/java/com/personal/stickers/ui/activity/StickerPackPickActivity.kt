/*
 * Lets the user pick an existing custom sticker pack to receive a set of picked image URIs, or
 * start a new pack for them. Both fields used by initView are lateinit, so prepare must have run
 * first to read the URIs from the launching intent and create the disposable container. The pack
 * query runs on an IO thread, filters the repository's custom packs, collects them into one list
 * and fills the RecyclerView on the main thread. Choosing a listed pack, or naming a new one in
 * NewStickerPackDialog, forwards the URIs to StickerPackEditActivity and closes this screen.
 */
package com.personal.stickers.ui.activity

import android.content.Intent
import android.net.Uri
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import com.facebook.drawee.view.SimpleDraweeView
import com.personal.stickers.analytics.EventTracker
import com.personal.stickers.model.StickerPackRepository
import com.personal.stickers.model.db.StickerPack
import com.personal.stickers.ui.adapter.StickerPackPickAdapter
import com.personal.stickers.ui.dialog.NewStickerPackDialog
import com.personal.stickers.util.PackExistenceChecker
import com.wasticker.custom.diwali.stickerpack.R

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class StickerPackPickActivity : ToolBarActivity(), StickerPackPickAdapter.StickerPackPickCallback,
    NewStickerPackDialog.OnPackCreatedListener {
    @BindView(R.id.toolbar)
    lateinit var mToolbar: Toolbar
    @BindView(R.id.iv_create_new_pack)
    lateinit var mCreateNewPackImageView: SimpleDraweeView
    @BindView(R.id.pack_list)
    lateinit var mPackListView: RecyclerView
    /**
     * The adapter is given this same list object, and it is filled once, when the query finishes.
     */
    private val packs = ArrayList<StickerPack>()
    private lateinit var pickedUris: ArrayList<Uri>
    private lateinit var compositeDisposable: CompositeDisposable
    protected override fun prepare() {
        // A launch without the extra gets an empty list, so the capacity filter then keeps every
        // pack with at most 30 stickers.
        pickedUris = intent.getParcelableArrayListExtra("extra_picked_images") ?: ArrayList()
        compositeDisposable = CompositeDisposable()
    }

    protected override fun initView() {
        setContentView(R.layout.activity_select_sticker_pack)
        ButterKnife.bind(this)
        mCreateNewPackImageView.setActualImageResource(R.mipmap.ic_create_pack)
        setupToolbar(mToolbar, getString(R.string.title_choose_pack))
        val packListLayoutManager = LinearLayoutManager(this)
        packListLayoutManager.setOrientation(RecyclerView.VERTICAL)
        val packListDecoration =
            DividerItemDecoration(
                mPackListView.getContext(), packListLayoutManager
                    .getOrientation()
            )
        mPackListView.addItemDecoration(packListDecoration)
        mPackListView.setLayoutManager(packListLayoutManager)
        // toList emits one list only after every pack has passed both filters. subscribeOn keeps
        // the repository read and the existence checks off the main thread, and observeOn brings
        // the result back to the main thread so views can be touched.
        compositeDisposable.add(
            Observable.fromIterable(StickerPackRepository.findCustomStickerPacks())
                // Only packs that still have room for all picked images (30 stickers at most)
                .filter {
                    // For example, with 5 picked images only packs holding 25 stickers or fewer
                    // are kept, and a pack with 26 is dropped. If more than 30 images were picked,
                    // the bound is negative and no pack passes.
                    it.getStickers()
                        .size <= 30 - pickedUris.size
                }
                .filter {
                    // Packs that WhatsApp already has are not offered.
                    !PackExistenceChecker.isPackAdded(
                        this@StickerPackPickActivity,
                        it.getStickerPackId()
                    )
                }
                .toList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<List<StickerPack>> { stickerPacks ->
                    packs.addAll(stickerPacks)
                    // The list has no adapter until the query delivers. An empty result still
                    // installs an adapter, just with no rows.
                    mPackListView.setAdapter(
                        StickerPackPickAdapter(
                            this@StickerPackPickActivity,
                            this@StickerPackPickActivity,
                            packs
                        )
                    )
                    mPackListView.getAdapter()?.notifyDataSetChanged()
                })
        )
    }

    /**
     * Mode 1 sends the chosen pack's id so the editor adds the images to that pack.
     */
    override fun onStickerPackPicked(pack: StickerPack) {
        EventTracker.trackEvent(this, "select_select_click")
        val intent = Intent(this, StickerPackEditActivity::class.java)
        intent.putParcelableArrayListExtra("extra_picked_images", pickedUris)
        intent.putExtra("sticker_pack_id", pack.getStickerPackId())
        intent.putExtra("extra_pack_mode", 1)
        startActivity(intent)
        // Finishing removes the picker from the back stack, so returning from the editor skips it.
        finish()
    }

    /**
     * Mode 0 sends only the entered name, not an id, because the pack does not exist yet. The
     * author argument is not forwarded.
     */
    override fun onPackCreated(name: String, author: String) {
        val intent = Intent(this, StickerPackEditActivity::class.java)
        intent.putParcelableArrayListExtra("extra_picked_images", pickedUris)
        intent.putExtra("extra_sticker_pack_name", name)
        intent.putExtra("extra_pack_mode", 0)
        startActivity(intent)
        finish()
    }

    @OnClick(R.id.iv_create_new_pack)
    fun startNewPackDialog() {
        EventTracker.trackEvent(this, "select_create_click")
        val dialog = NewStickerPackDialog()
        // The dialog reports a valid name back through onPackCreated.
        dialog.listener = this
        dialog.show(supportFragmentManager, TAG)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops the pack query from touching views after the activity is gone.
        compositeDisposable.dispose()
    }

    companion object {
        /**
         * Used as the fragment tag when the new-pack dialog is shown.
         */
        private val TAG = StickerPackPickActivity::class.java.simpleName
    }
}
