/*
 * Shows one status image or video full screen from a path passed in the intent, and offers three
 * actions on it: save a copy to the gallery, send it to one fixed app, or share it through the
 * system chooser. onCreate reads the file type, path and saved flag from the intent, then shows
 * either the image container or the looping video player. The save, send and share actions all
 * work on the same path field. The save button is hidden once the file counts as saved, whether
 * that comes from the intent or from a successful save.
 */
package com.personal.stickers.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.personal.stickers.analytics.EventTracker;
import com.personal.stickers.util.FileTypeChecker;
import com.personal.stickers.util.Logger;
import com.wasticker.custom.diwali.stickerpack.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class StatusDetailActivity extends BaseActivity {

	private static final String TAG = "StatusDetailActivity";

	private SimpleDraweeView imageView;
	private VideoView videoView;
	private ImageView shareButton;
	private ImageView sendButton;
	private ImageView saveButton;
	private ViewGroup imageContainer;

	private ViewGroup videoContainer;

	private String filePath;
	/**
	 * 2 means image and 1 means video; any other value, including the default 0 when the extra is
	 * missing, leaves both containers as the layout sets them.
	 */
	private int fileType;
	/**
	 * Defaults to true, so the save button stays hidden when the caller omits the extra.
	 */
	private boolean saved;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_display);

		ActionBar supportActionBar = getSupportActionBar();
		if (supportActionBar != null) {
			supportActionBar.setDisplayHomeAsUpEnabled(true);
		}

		imageView = (SimpleDraweeView) findViewById(R.id.detail_imageview);
		imageContainer = (ViewGroup) findViewById(R.id.detail_imageview_container);
		videoView = (VideoView) findViewById(R.id.detail_video);
		videoContainer = (ViewGroup) findViewById(R.id.detail_video_container);

		saveButton = (ImageView) findViewById(R.id.detail_save);
		sendButton = (ImageView) findViewById(R.id.detail_send);
		shareButton = (ImageView) findViewById(R.id.detail_share);

		fileType = getIntent().getIntExtra("extra_status_file_type", 0);
		filePath = getIntent().getStringExtra("extra_status_file_abspath");
		saved = getIntent().getBooleanExtra("extra_status_file_saved", true);

		if (fileType == 2) {//image file
			imageContainer.setVisibility(View.VISIBLE);
			videoContainer.setVisibility(View.GONE);
			imageView.setImageURI(Uri.parse("file://" + filePath));
			EventTracker.trackEventWithValue(this, "play_show_time", "pic");
		} else if (fileType == 1) {//video file
			imageContainer.setVisibility(View.GONE);
			videoContainer.setVisibility(View.VISIBLE);
			// Playback starts only once the player is prepared, and onVideoCompleted restarts it,
			// which makes the clip loop.
			videoView.setOnPreparedListener(this::onVideoPrepared);
			videoView.setOnCompletionListener(this::onVideoCompleted);
			videoView.setVideoURI(Uri.parse("file://" + filePath));
			EventTracker.trackEventWithValue(this, "play_show_time", "video");
		}

		if (saved) {
			saveButton.setVisibility(View.GONE);
		}

		saveButton.setOnClickListener(this::onSaveClicked);
		sendButton.setOnClickListener(this::repostToWhatsApp);
		shareButton.setOnClickListener(this::shareMedia);
	}

	private void onVideoPrepared() {
		videoView.start();
	}

	private void onVideoCompleted() {
		videoView.restart();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (videoView != null) {
			videoView.pause();
			// The player is released only when the activity is finishing; a pause that keeps the
			// activity alive leaves it ready for onResume to start again.
			if (isFinishing()) {
				videoView.release();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (videoView != null) {
			videoView.start();
		}
	}

	/**
	 * Copies the file into was_store/status under external storage with the same name, then
	 * registers it with MediaStore. Returns false when the copy fails or an IOException reaches
	 * the outer catch.
	 */
	private boolean saveToGallery() {

		try {
			File source = new File(filePath);
			// The copy keeps the source file name, so /a/b/clip.mp4 becomes
			// was_store/status/clip.mp4 under external storage, and a later save of the same name
			// overwrites that file.
			File imagePath = new File(Environment.getExternalStorageDirectory() + "/was_store/status/", source.getName());

			if (!imagePath.getParentFile().exists()) {
				imagePath.getParentFile().mkdirs();
			}

			if (!imagePath.exists()) {
				imagePath.createNewFile();
			}

			FileChannel src = null;
			FileChannel dst = null;
			try {
				src = new FileInputStream(source).getChannel();
				dst = new FileOutputStream(imagePath).getChannel();
				// Copies src.size() bytes from the start of the source into the destination
				// channel in one call.
				dst.transferFrom(src, 0, src.size());
			} catch (Exception e) {
				e.printStackTrace();
				// A failed copy is neither kept nor registered, and the save reports failure.
				imagePath.delete();
				return false;
			} finally {
				try {
					if (src != null) {
						src.close();
					}
					if (dst != null) {
						dst.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			String imagePathAbsolute = imagePath.getAbsolutePath();
			String mimeType = FileTypeChecker.getMimeType(imagePathAbsolute);
			ContentValues values = new ContentValues();
			values.put("datetaken", System.currentTimeMillis());
			values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
			// The row points MediaStore at the copied file's path through the DATA column, not at
			// the original status file.
			values.put(MediaStore.MediaColumns.DATA, imagePath.getAbsolutePath());

			// Only types 2 and 1 are inserted into MediaStore; for any other type the file is
			// copied but not registered, and the method still returns true.
			if (fileType == 2) {
				getApplicationContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			} else if (fileType == 1) {
				getApplicationContext().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
			}

			Logger.log(TAG, "saved succeed, path: " + imagePathAbsolute);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	private void shareMedia(View view) {
		try {
			// The authority is the app package plus .fileprovider; FileProvider throws
			// IllegalArgumentException for a path outside its configured roots, and the catch
			// below swallows that.
			Uri fileUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(filePath));
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType(FileTypeChecker.getMimeType(filePath));
			share.putExtra(Intent.EXTRA_STREAM, fileUri);
			// The read grant lets the receiving app open the content URI without storage
			// permission.
			share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivity(Intent.createChooser(share, "Share Image/Video Using"));
			// The event is tracked only after startActivity returns without throwing.
			EventTracker.trackEvent(this, "play_share_click");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void repostToWhatsApp(View v) {
		try {
			Uri fileUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(filePath));
			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			// Setting a package sends the intent straight to that one app with no chooser; if it
			// is not installed, startActivity throws ActivityNotFoundException.
			shareIntent.setPackage("com.whatsapp");
			shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
			shareIntent.setType(FileTypeChecker.getMimeType(filePath));
			shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivity(shareIntent);
			EventTracker.trackEvent(this, "play_repost_click");
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "Whatsapp have not been installed.", Toast.LENGTH_SHORT).show();
		}
	}

	private void onSaveClicked(View v) {
		if (saveToGallery()) {
			if (saveButton != null) {
				// Hiding the button after a successful save matches the saved-from-intent case and
				// stops a second copy.
				saveButton.setVisibility(View.GONE);
			}
			EventTracker.trackEventWithValue(this, "play_download_click", "succeed");
			Toast.makeText(this, "Save successfully!", Toast.LENGTH_SHORT).show();
		} else {
			EventTracker.trackEventWithValue(this, "play_download_click", "failed");
			Toast.makeText(this, "Save error!", Toast.LENGTH_SHORT).show();
		}
	}


}
