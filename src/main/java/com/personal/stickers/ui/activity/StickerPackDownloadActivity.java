/*
 * Shows one sticker pack's details. When the pack is not yet marked downloaded, it fetches the
 * pack's zip with FileDownloader, unpacks it on a worker thread and registers the extracted files
 * as stickers. The download listener sends percentages and failures to updateProgress, which
 * retries a failed download up to three more times. The unzip thread reports back through handler
 * with message 0 for success or 1 for failure, and success ends in updateView swapping the
 * download panel for the sticker grid. Each onResume starts a PackStateTask that checks whether
 * the pack is already added, and onPause cancels it.
 */
package com.personal.stickers.ui.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.personal.stickers.analytics.EventTracker;
import com.personal.stickers.model.StickerLoader;
import com.personal.stickers.model.StickerPackRepository;
import com.personal.stickers.model.db.Sticker;
import com.personal.stickers.model.db.StickerPack;
import com.personal.stickers.ui.adapter.PreviewImageAdapter;
import com.personal.stickers.util.DisplayUtils;
import com.personal.stickers.util.FileUtils;
import com.personal.stickers.util.PackExistenceChecker;
import com.wasticker.custom.diwali.stickerpack.R;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Detail page of a sticker pack that downloads the pack when it is not downloaded yet.
 */
public class StickerPackDownloadActivity extends AddStickerPackActivity {


    private RecyclerView stickerList;
    private GridLayoutManager layoutManager;
    private PreviewImageAdapter adapter;
    private StickerPack stickerPack;
    /**
     * Recreated on every onResume and cancelled in onPause.
     */
    private PackStateTask packCheckTask;
    private boolean showUpButton = false;

    private TextView packNameView;
    private TextView authorView;
    private SimpleDraweeView trayImageView;
    private TextView packSizeView;
    private View addToWhatsAppButton;
    private View alreadyAddedText;
    private View divider;

    private LinearLayout downloadLayout;
    private TextView progressText;
    /**
     * Retries left. updateProgress post-decrements it, so the checks see 3, 2 and 1 and restart
     * the download, while the fourth failure sees 0 and shows the error toast.
     */
    private int retryCount = 3;
    /**
     * The current download task. Each retry replaces it, and onDestroy pauses it if the pack is
     * still not downloaded.
     */
    private BaseDownloadTask downloadTask;
    private FrameLayout buttonLayout;
    private boolean fromHome = false;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            // Message 0 means unzip succeeded and the pack is filled. The pack is saved, the
            // shared repository reloaded and progress set to 101, which displays as 100%; then the
            // grid is shown.
            if (what == 0) {
                stickerPack.save();
                StickerPackRepository.INSTANCE.loadStickerPacks();
                updateProgress(101);
                updateView();
            }else if (what == 1 ){
                // Message 1 means unzip failed. It takes the same -1 path as a download error, so
                // it can trigger a retry.
                updateProgress(-1);
            }
        }
    };
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            updateDividerVisibility(recyclerView);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            updateDividerVisibility(recyclerView);
        }

        private void updateDividerVisibility(RecyclerView recyclerView) {
            // The offset is 0 only at the very top, so the divider appears as soon as any row has
            // scrolled under the header.
            final boolean shouldShow = recyclerView.computeVerticalScrollOffset() > 0;
            if (divider != null) {
                divider.setVisibility(shouldShow ? View.VISIBLE : View.INVISIBLE);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sticker_pack_download_layout);
        try {
            this.showUpButton = getIntent().getBooleanExtra("show_up_button", false);
            StickerLoader.getInstance();
            stickerPack = StickerLoader.findPackById(getIntent().getStringExtra("sticker_pack"));
        } catch (Exception e) {
            finish();
        }
        if (stickerPack != null) {
            packNameView = (TextView) findViewById(R.id.pack_name);
            authorView = (TextView) findViewById(R.id.author);
            trayImageView = (SimpleDraweeView) findViewById(R.id.tray_image);
            packSizeView = (TextView) findViewById(R.id.pack_size);
            addToWhatsAppButton = findViewById(R.id.add_to_whatsapp_button);
            alreadyAddedText = findViewById(R.id.already_added_text);
            stickerList = (RecyclerView) findViewById(R.id.sticker_list);
            // Four preview columns per row.
            layoutManager = new GridLayoutManager(this, 4);
            stickerList.setLayoutManager(layoutManager);
            stickerList.addOnScrollListener(scrollListener);
            divider = findViewById(R.id.divider);
            downloadLayout = (LinearLayout) findViewById(R.id.linDownload);
            progressText = (TextView) findViewById(R.id.tvProgress);
            buttonLayout = (FrameLayout) findViewById(R.id.flButton);
            // Scrolling settles on the nearest item instead of stopping between rows.
            new LinearSnapHelper().attachToRecyclerView(stickerList);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(showUpButton);
                getSupportActionBar().setTitle(showUpButton? R.string.title_activity_sticker_pack_details_multiple_pack: R.string.title_activity_sticker_pack_details_single_pack);
            }
            packNameView.setText(stickerPack.getName());
            authorView.setText(stickerPack.getPublisher());

            // Total size in kilobytes of 1024 bytes, with one decimal. 123456 shows as "120.6 K".
            float size = (float) stickerPack.getTotalSize() / 1024;
            DecimalFormat format = new DecimalFormat("0.0");
            packSizeView.setText(format.format(size)+" K");

            // Only the first entry of the comma-separated preview list becomes the tray image:
            // "a.webp,b.webp" shows a.webp.
            if (stickerPack.getPreviewImg() != null && stickerPack.getPreviewImg().length() > 0) {
                trayImageView.setImageURI(Uri.parse(stickerPack.getPreviewImg().split(",")[0]));
            }
            // Starts empty; updateView fills it for whichever state the pack is in.
            adapter = new PreviewImageAdapter(this, new ArrayList<>());
            stickerList.setAdapter(adapter);
            // Runs before any download starts, so a pack that is not yet downloaded first shows
            // its previews and the progress panel.
            updateView();
            addToWhatsAppButton.setOnClickListener(this::onAddToWhatsAppClicked);

            if (!stickerPack.isDownloaded()) {
                downloadTask = startDownload();
                downloadTask.start();
                EventTracker.trackEvent(this, "detail_loading_show");
            }
        }else{
            finish();
        }

        findViewById(R.id.ad_download_detail_bottom_banner);

        fromHome = getIntent().getBooleanExtra("from_home", false);
    }

    /**
     * Builds the task but does not start it, so callers can assign downloadTask before any
     * callback reaches updateProgress, which needs that field for retries.
     */
    private BaseDownloadTask startDownload() {
        String onlineZipUrl = stickerPack.getOnlineZipUrl();
        String onlineZipLocal = stickerPack.getOnlineZipLocal();
        BaseDownloadTask task = FileDownloader.getImpl().create(onlineZipUrl)
                .setPath(onlineZipLocal);

        return task.setListener(new FileDownloadSampleListener() {

            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                updateProgress(0);
            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                // Truncated percentage: 512 of 2048 bytes gives 25, and an unknown total of 0 or
                // less gives 0.
                int percent = totalBytes > 0 ? (int) ((float) soFarBytes / totalBytes * 100.0F) : 0;
                updateProgress(percent);
            }

            @Override
            protected void completed(BaseDownloadTask task) {
                String savePath = task.getTargetFilePath();

                // The extraction folder is the zip path without ".zip", plus a separator:
                // /x/pack.zip becomes /x/pack/.
                String saveFolder = savePath.replace(".zip", "") + File.separator;

                // Unzipping and scanning run off the main thread. Results return through handler
                // because views may only change on the UI thread.
                Thread t = new Thread() {
                    public void run() {

                        if (FileUtils.unzip(savePath, saveFolder)) {


                            File[] files = new File(saveFolder).listFiles();

                            List<Sticker> temp = new ArrayList<>();

                            // Directories are skipped and at most 30 files become stickers, in
                            // listing order. While the pack has no tray URI, the first file
                            // supplies it.
                            for (File file : files) {
                                if (!file.isDirectory() && temp.size() < 30) {
                                    if (stickerPack.getTrayImageUri() == null || "".equals(stickerPack.getTrayImageUri())) {
                                        // saveTrayImage writes a 96x96 PNG copy. When it returns
                                        // null, the sticker file itself is used as the tray.
                                        Uri savedTray = saveTrayImage(Uri.fromFile(file), saveFolder);
                                        if (savedTray != null) {
                                            stickerPack.setTrayImageUri(savedTray.toString());
                                        } else {
                                            stickerPack.setTrayImageUri(Uri.fromFile(file).toString());
                                        }
                                    }
                                    Sticker sticker = new Sticker(Uri.fromFile(file).toString());
                                    temp.add(sticker);
                                    sticker.save();
                                }
                            }
                            // The pack's list is replaced only after the scan finishes, so it
                            // never holds a partial set.
                            stickerPack.getStickers().clear();
                            stickerPack.getStickers().addAll(temp);
                            // Marked downloaded before message 0 is sent, so updateView in the
                            // handler takes the downloaded branch.
                            stickerPack.setDownloaded(true);
                            Message message = new Message();
                            message.what = 0;
                            handler.sendMessage(message);
                        } else {
                            Message message = new Message();
                            message.what = 1;
                            handler.sendMessage(message);
                        }
                    }
                };
                t.start();
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                super.error(task, e);
                // A transfer error shares the -1 path, and so the retry budget, with unzip
                // failures.
                updateProgress(-1);
            }
        });
    }

    /**
     * Logs the click with the pack id as its label, then passes the id and name to the parent's
     * addToWhatsApp.
     */
    private void onAddToWhatsAppClicked(View view) {
        EventTracker.trackEventWithLabel(getApplicationContext(), "detail_addtowa_click", stickerPack.getStickerPackId());
        addToWhatsApp(stickerPack.getStickerPackId(), stickerPack.getName());
    }

    /**
     * If the pack has been downloaded, hide download UI and show detailed information,
     * otherwise hide the detailed information and show the download UI only.
     */
    public final void updateView() {
        // Called from onCreate and again after a download, so each branch rebuilds the adapter's
        // list from scratch.
        if (stickerPack.isDownloaded()) {
            EventTracker.trackEvent(this, "detail_show");
            buttonLayout.setVisibility(View.VISIBLE);
            downloadLayout.setVisibility(View.GONE);

            List<String> images = new ArrayList<>();
            int size = stickerPack.getStickers().size();
            for (int i = 0; i < size; i++) {
                Sticker sticker = stickerPack.getStickers().get(i);
                // For Telegram packs whose logo asset exists, the last slot shows tel_logo.webp
                // instead of the last sticker: ten stickers show as nine plus the logo.
                if (stickerPack.isTelegram() && DisplayUtils.hasTelegramLogo() && i == size - 1){
                    File file = new File(DisplayUtils.getAssetPath("tel_logo.webp"));
                    images.add(Uri.fromFile(file).toString());
                }else{
                    images.add(sticker.getUri());
                }
            }
            adapter.updateImages(images);
        } else {
            buttonLayout.setVisibility(View.GONE);
            downloadLayout.setVisibility(View.VISIBLE);
            List<String> images = new ArrayList<>();
            // Before download only preview URLs are shown, at most four. Six previews show the
            // first four; two show both, and none shows none.
            List<String> previews = stickerPack.getPreviewImg() == null ? new ArrayList<>()
                    : Arrays.asList(stickerPack.getPreviewImg().split(","));
            images.addAll(previews.subList(0, Math.min(4, previews.size())));
            adapter.updateImages(images);
        }

    }

    @Override
    public void onDestroy() {
        if (handler != null) {
            // Drops unzip results still queued, so handleMessage does not run against a destroyed
            // screen.
            handler.removeCallbacksAndMessages(null);
        }
        if (downloadTask != null) {
            // A finished pack's task is left alone. Only an unfinished one is paused.
            if (!stickerPack.isDownloaded()) {
                downloadTask.pause();
            }
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh check on each resume reflects whether the pack was added while the screen was in
        // the background.
        packCheckTask = new PackStateTask(this);
        packCheckTask.execute(stickerPack);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (packCheckTask != null && !packCheckTask.isCancelled()) {
            // A cancelled AsyncTask does not call onPostExecute, so the buttons are not updated
            // after pause.
            packCheckTask.cancel(true);
        }
    }

    /**
     * Resize and save the tray image of the pack
     */
    private Uri saveTrayImage(Uri currentImage, String folder) {
        // Any failure, including an unreadable image, returns null, and the unzip loop then uses
        // the original file.
        try {
            Bitmap source = MediaStore.Images.Media.getBitmap(getContentResolver(), currentImage);
            File file = new File(folder, StickerPack.TRAY_IMG_NAME);
            // Deletes any old tray file first, so the new image replaces it.
            if (file.exists()) {
                file.delete();
            }

            // Scaled to 96x96 with filtering. PNG is lossless, so the quality value 70 has no
            // effect.
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(source, 96, 96, true);
            try (FileOutputStream out = new FileOutputStream(file)) {
                scaledBitmap.compress(Bitmap.CompressFormat.PNG, 70, out);
            }

            // Both bitmaps are recycled once the file is written, freeing their pixel memory.
            scaledBitmap.recycle();
            source.recycle();
            return Uri.fromFile(file);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * This screen neither picks images nor creates emoji, so the parent's hooks do nothing here
     * and the image limit is 0.
     */
    @Override
    protected final void onImagesPicked(ArrayList<Uri> uris) {

    }

    @Override
    protected final void onEmojiCreated(ArrayList<Uri> emojis) {

    }

    @Override
    protected final int getMaxImageCount() {
        return 0;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Shows the download progress; -1 means the download failed and is retried while retries remain.
     */
    private void updateProgress(int progress) {
        // A -1 that arrives after the pack is already downloaded is ignored.
        if (progress == -1) {
            if (!stickerPack.isDownloaded()) {
                // The failed task is paused and replaced by a fresh one from startDownload; the
                // retry count is explained at retryCount.
                if (downloadTask != null && retryCount-- > 0) {
                    downloadTask.pause();
                    downloadTask = startDownload();
                    downloadTask.start();
                } else {
                    EventTracker.trackEvent(this, "sticker_download_failed");
                    Toast.makeText(this, R.string.str_data_error, Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            // Values of 90 and above show one less. A finished transfer at 100 reads 99% until the
            // handler passes 101 after unzip, which reads 100%.
            int text = progress >= 90? progress - 1: progress;
            progressText.setText(text + "%");
        }

    }


    /**
     * Holds the activity only weakly, so a task still running after the activity is gone does not
     * keep it alive. A cleared reference yields false in the background and skips the button
     * update.
     */
    static final class PackStateTask extends AsyncTask<StickerPack, Void, Boolean> {
        private final WeakReference<StickerPackDownloadActivity> activityRef;

        PackStateTask(StickerPackDownloadActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        protected Boolean doInBackground(StickerPack... stickerPacks) {
            final StickerPack pack = stickerPacks[0];
            final StickerPackDownloadActivity activity = this.activityRef.get();
            if (activity == null) {
                return false;
            }
            return PackExistenceChecker.isPackAdded(activity, pack.getStickerPackId());
        }

        @Override
        protected void onPostExecute(Boolean isWhitelisted) {
            final StickerPackDownloadActivity activity = this.activityRef.get();
            if (activity != null) {
                activity.updateButtons(isWhitelisted);
            }
        }
    }

    /**
     * True hides the add button and shows the already-added text; false shows the button and hides
     * the text.
     */
    private void updateButtons(Boolean isWhitelisted) {
        if (isWhitelisted) {
            addToWhatsAppButton.setVisibility(View.GONE);
            alreadyAddedText.setVisibility(View.VISIBLE);
        } else {
            addToWhatsAppButton.setVisibility(View.VISIBLE);
            alreadyAddedText.setVisibility(View.GONE);
        }

    }
}
