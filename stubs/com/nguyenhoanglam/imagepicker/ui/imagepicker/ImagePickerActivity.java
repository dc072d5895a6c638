// Stand-in for the ImagePicker library's picker screen (com.nguyenhoanglam.imagepicker): lists the device's images, newest first, and returns the chosen ones.
package com.nguyenhoanglam.imagepicker.ui.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.LruCache;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nguyenhoanglam.imagepicker.model.Image;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ImagePickerActivity extends Activity {
    private final List<Image> images = new ArrayList<>();
    private final ArrayList<Image> selected = new ArrayList<>();
    private final LruCache<String, Bitmap> thumbs = new LruCache<>(60);
    private BaseAdapter adapter;
    private TextView title;
    private TextView doneButton;
    private int maxSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        maxSize = in.getIntExtra("maxSize", Integer.MAX_VALUE);
        if (in.getBooleanExtra("keepScreenOn", false)) getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (Build.VERSION.SDK_INT >= 21) getWindow().setStatusBarColor(color("statusBarColor", Color.BLACK));

        List<File> files = new ArrayList<>();
        // This stub walks only the DCIM, Pictures and Downloads folders on shared storage, skips
        // dot-named entries and keeps files by extension. The library lists images through the
        // MediaStore and asks for the storage permission itself. Here, when listing is refused,
        // listFiles gives null and the grid stays empty.
        for (String dir : new String[]{Environment.DIRECTORY_DCIM, Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_DOWNLOADS}) {
            scan(Environment.getExternalStoragePublicDirectory(dir), files);
        }
        Collections.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        for (File f : files) images.add(new Image(f.getAbsolutePath()));

        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setPadding(pad, pad, pad, pad);
        bar.setBackgroundColor(color("toolbarColor", Color.DKGRAY));
        title = new TextView(this);
        title.setTextSize(18);
        title.setTextColor(color("toolbarTextColor", Color.WHITE));
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        doneButton = new TextView(this);
        doneButton.setText(in.getStringExtra("doneTitle"));
        doneButton.setTextSize(18);
        doneButton.setTextColor(color("toolbarIconColor", Color.WHITE));
        doneButton.setOnClickListener(v -> done());
        bar.addView(doneButton);

        final int cell = getResources().getDisplayMetrics().widthPixels / 3;
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        grid.setBackgroundColor(color("backgroundColor", Color.WHITE));
        grid.setAdapter(adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public Object getItem(int position) {
                return images.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView view = convertView != null ? (ImageView) convertView : new ImageView(ImagePickerActivity.this);
                view.setLayoutParams(new AbsListView.LayoutParams(cell, cell));
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                String path = images.get(position).getPath();
                // Thumbnails are decoded synchronously on the UI thread inside getView. The
                // library loads them through its image loader in the background.
                view.setImageBitmap(thumb(path, cell));
                // A chosen image gets a frame in the toolbar colour and shows dimmed.
                boolean chosen = selected.contains(images.get(position));
                view.setPadding(chosen ? pad : 0, chosen ? pad : 0, chosen ? pad : 0, chosen ? pad : 0);
                view.setBackgroundColor(chosen ? color("toolbarColor", Color.DKGRAY) : Color.TRANSPARENT);
                view.setAlpha(chosen ? 0.7f : 1f);
                return view;
            }
        });
        grid.setOnItemClickListener((parent, view, position, id) -> toggle(images.get(position)));

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(bar);
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        update();
    }

    private void toggle(Image image) {
        if (!selected.remove(image)) {
            if (!getIntent().getBooleanExtra("multipleMode", true)) {
                selected.add(image);
                done();
                return;
            }
            if (selected.size() >= maxSize) {
                Toast.makeText(this, getIntent().getStringExtra("limitMessage"), Toast.LENGTH_SHORT).show();
                return;
            }
            selected.add(image);
        }
        adapter.notifyDataSetChanged();
        update();
    }

    private void update() {
        String imageTitle = getIntent().getStringExtra("imageTitle");
        title.setText(selected.isEmpty() ? imageTitle : imageTitle + " (" + selected.size() + ")");
        boolean show = getIntent().getBooleanExtra("alwaysShowDoneButton", false) || !selected.isEmpty();
        doneButton.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    private void done() {
        setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("ImagePickerImages", selected));
        finish();
    }

    private int color(String key, int fallback) {
        String value = getIntent().getStringExtra(key);
        return value != null ? Color.parseColor(value) : fallback;
    }

    private Bitmap thumb(String path, int size) {
        Bitmap bitmap = thumbs.get(path);
        if (bitmap == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            options.inSampleSize = 1;
            while (options.outWidth / (options.inSampleSize * 2) >= size && options.outHeight / (options.inSampleSize * 2) >= size) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap != null) thumbs.put(path, bitmap);
        }
        return bitmap;
    }

    private static void scan(File dir, List<File> out) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            if (f.getName().startsWith(".")) continue;
            if (f.isDirectory()) scan(f, out);
            else if (f.getName().toLowerCase(Locale.ROOT).matches(".*\\.(jpe?g|png|webp|gif)")) out.add(f);
        }
    }
}
