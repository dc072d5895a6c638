/*
 * Shows one sticker pack's name, publisher, tray icon, total size and a four-column grid of its
 * stickers, with controls to add the pack and, while it is editable, to add more stickers. The
 * pack counts as editable only when it is local and not yet added. Editing, picked images and
 * created emoji all go through openEditor, which starts the edit screen with the pack id and
 * closes this one. On each resume a background check asks whether the pack is already added and
 * switches between the add button and the already-added text. showResult turns editing off once
 * the pack has been added.
 */
package com.personal.stickers.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.personal.stickers.analytics.EventTracker;
import com.personal.stickers.model.db.StickerPack;
import com.personal.stickers.ui.adapter.PackStickersAdapter;
import com.personal.stickers.util.PackExistenceChecker;
import com.wasticker.custom.diwali.stickerpack.R;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class StickerPackDetailsActivity extends AddStickerPackActivity implements PackStickersAdapter.AddStickerListener {

	@BindView(R.id.sticker_list)
	RecyclerView recyclerView;
	@BindView(R.id.add_to_whatsapp_button)
	View addButton;
	@BindView(R.id.already_added_text)
	View alreadyAddedText;
	@BindView(R.id.pack_name)
	TextView packNameTextView;
	@BindView(R.id.author)
	TextView packPublisherTextView;
	@BindView(R.id.tray_image)
	SimpleDraweeView packTrayIcon;
	@BindView(R.id.pack_size)
	TextView packSizeTextView;
	@BindView(R.id.divider)
	View divider;

	private GridLayoutManager layoutManager;
	private CompositeDisposable disposable;

	private boolean editable = false;
	private StickerPack stickerPack;
	private PackStickersAdapter adapter;
	private Menu menu;

	/**
	 * Shows the divider under the header only while the list is scrolled away from its top, that
	 * is, when the vertical offset is above 0.
	 */
	private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
			// The visibility is recomputed both when the scroll state changes and on every scroll
			// step, so it stays right after flings and at rest.
			this.updateDividerVisibility(recyclerView);
		}

		@Override
		public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
			this.updateDividerVisibility(recyclerView);
		}

		private void updateDividerVisibility(RecyclerView recyclerView) {
			boolean scrolled = recyclerView.computeVerticalScrollOffset() > 0;
			if (divider != null) {
				divider.setVisibility(scrolled ? View.VISIBLE : View.INVISIBLE);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Only delegates to the parent activity.
		super.onCreate(savedInstanceState);
	}

	/**
	 * Sets stickerPack and editable, both of which initView reads. A pack is editable only if it
	 * has not been added yet and it is a local pack.
	 */
	@Override
	protected final void prepare() {
		stickerPack = getIntent().getParcelableExtra("sticker_pack");

		// onResume and onDestroy use this disposable, so it has to exist before the first resume.
		disposable = new CompositeDisposable();
		if (!PackExistenceChecker.isPackAdded(this, stickerPack.getStickerPackId()) && stickerPack.getType() == StickerPack.STICKER_PACK_TYPE_LOCAL) {
			editable = true;
		}

		EventTracker.trackEvent(this, "mypack_detail_show");
	}

	@Override
	protected final void initView() {
		setContentView(R.layout.sticker_pack_details);
		ButterKnife.bind(this);

		layoutManager = new GridLayoutManager(this, 4);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.addOnScrollListener(scrollListener);

		// The adapter is built once, so a later initView keeps the existing adapter and its
		// showAddButton state.
		if (adapter == null) {
			adapter = new PackStickersAdapter(this, stickerPack, this);
			adapter.showAddButton = editable;
			recyclerView.setAdapter(adapter);
		}

		packNameTextView.setText(stickerPack.getName());
		packPublisherTextView.setText(stickerPack.getPublisher());
		packTrayIcon.setImageURI(Uri.parse(stickerPack.getTrayImageUri()));
		packSizeTextView.setText(Formatter.formatShortFileSize(this, stickerPack.getTotalSize()));
		// The button is enabled only when the pack has at least 3 stickers; it stays visible but
		// disabled below that.
		addButton.setEnabled(stickerPack.getStickers().size() >= 3);

		addButton.setOnClickListener(this::onAddToWhatsAppClicked);

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setTitle(R.string.title_activity_sticker_pack_details_multiple_pack);
		}
	}

	private void onAddToWhatsAppClicked(View view) {
		EventTracker.trackEvent(this, "add_local_sticker_pack_to_whatsapp");
		addToWhatsApp(this.stickerPack.getStickerPackId(), this.stickerPack.getName());
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem menuItem = menu.findItem(R.id.action_edit);
		menuItem.setVisible(editable);
		// The menu is kept so that showResult can hide the edit item later without waiting for the
		// menu to be prepared again.
		this.menu = menu;
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_sticker_pack_detail, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_edit) {
			// Opening the editor finishes this activity; the item is still passed on to super
			// afterwards.
			openEditor(null);
		}

		return super.onOptionsItemSelected(item);
	}

	private void openEditor(ArrayList<Uri> uris) {
		Intent intent = new Intent(this, StickerPackEditActivity.class);
		if (uris != null) {
			intent.putParcelableArrayListExtra("extra_picked_images", uris);
		}
		intent.putExtra("sticker_pack_id", stickerPack.getStickerPackId());
		// The editor gets the pack id and mode 1, plus the picked image URIs when there are any;
		// this screen closes so it is not left behind with an outdated sticker list.
		intent.putExtra("extra_pack_mode", 1);
		startActivity(intent);
		finish();
	}

	/**
	 * start check sticker pack is added or not in resume
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Each resume adds a new subscription: the check runs on an io thread, and its result is
		// applied on the main thread because it changes views.
		this.disposable.add(Observable.create(this::emitAddedState)
				.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(this::updateAddedState));
	}

	private void emitAddedState(ObservableEmitter<Boolean> emitter) {
		// Emits exactly one value and never completes; the subscription ends when the disposable
		// is disposed in onDestroy.
		emitter.onNext(PackExistenceChecker.isPackAdded(this, stickerPack.getStickerPackId()));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (this.disposable != null && !this.disposable.isDisposed()) {
			this.disposable.dispose();
		}
	}

	private void updateAddedState(Boolean added) {
		if (added) {
			addButton.setVisibility(View.GONE);
			alreadyAddedText.setVisibility(View.VISIBLE);
		} else {
			addButton.setVisibility(View.VISIBLE);
			alreadyAddedText.setVisibility(View.GONE);
		}
	}

	/**
	 * callback from adapter when the add button is clicked.
	 */
	@Override
	public final void onAddStickerClick() {
		EventTracker.trackEvent(this.getApplicationContext(), "mypack_sticker_add");
		this.showModeDialog();
	}

	@Override
	protected final int getMaxImageCount() {
		// Stickers still allowed under a 30-sticker cap, for example 30 − 12 = 18 for a pack of
		// 12; a pack with 30 or more gives 0 or less.
		return 30 - this.stickerPack.getStickers().size();
	}

	@Override
	protected final void onImagesPicked(ArrayList<Uri> uris) {
		this.openEditor(uris);
	}

	@Override
	protected final void showResult() {
		// Once the pack has been added, editing is switched off in three places: the flag, the
		// edit menu item and the adapter's add button.
		this.editable = false;
		if (this.menu != null) {
			MenuItem menuItem = this.menu.findItem(R.id.action_edit);
			menuItem.setVisible(this.editable);
		}
		this.adapter.showAddButton = false;
		// A full refresh is needed because showAddButton changes how the adapter draws its add
		// item.
		this.adapter.notifyDataSetChanged();
	}

	@Override
	protected final void onEmojiCreated(ArrayList<Uri> linkedImages) {
		this.openEditor(linkedImages);
	}

}
