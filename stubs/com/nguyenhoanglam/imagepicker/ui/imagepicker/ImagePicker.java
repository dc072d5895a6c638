// Stand-in for the ImagePicker library's ImagePicker (com.nguyenhoanglam.imagepicker): a builder that starts ImagePickerActivity.
package com.nguyenhoanglam.imagepicker.ui.imagepicker;

import android.app.Activity;
import android.content.Intent;

public class ImagePicker {
    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    /** Camera capture and the folder view are not part of this stand-in: their setters are accepted and ignored. */
    public static class Builder {
        private final Activity activity;
        private final Intent intent;

        Builder(Activity activity) {
            this.activity = activity;
            this.intent = new Intent(activity, ImagePickerActivity.class);
        }

        public Builder setToolbarColor(String color) { intent.putExtra("toolbarColor", color); return this; }
        public Builder setStatusBarColor(String color) { intent.putExtra("statusBarColor", color); return this; }
        public Builder setToolbarTextColor(String color) { intent.putExtra("toolbarTextColor", color); return this; }
        public Builder setToolbarIconColor(String color) { intent.putExtra("toolbarIconColor", color); return this; }
        /**
         * Ignored in this stub, so the colour is lost; the library tints its progress bar with it.
         */
        public Builder setProgressBarColor(String color) { return this; }
        public Builder setBackgroundColor(String color) { intent.putExtra("backgroundColor", color); return this; }
        public Builder setCameraOnly(boolean cameraOnly) { return this; }
        public Builder setMultipleMode(boolean multipleMode) { intent.putExtra("multipleMode", multipleMode); return this; }
        public Builder setFolderMode(boolean folderMode) { return this; }
        public Builder setShowCamera(boolean showCamera) { return this; }
        public Builder setFolderTitle(String title) { return this; }
        public Builder setImageTitle(String title) { intent.putExtra("imageTitle", title); return this; }
        public Builder setDoneTitle(String title) { intent.putExtra("doneTitle", title); return this; }
        public Builder setLimitMessage(String message) { intent.putExtra("limitMessage", message); return this; }
        public Builder setMaxSize(int maxSize) { intent.putExtra("maxSize", maxSize); return this; }
        /**
         * Dropped in this stub; the library uses this path to save camera captures, which this
         * picker does not take.
         */
        public Builder setSavePath(String path) { return this; }
        public Builder setAlwaysShowDoneButton(boolean show) { intent.putExtra("alwaysShowDoneButton", show); return this; }
        public Builder setKeepScreenOn(boolean keepScreenOn) { intent.putExtra("keepScreenOn", keepScreenOn); return this; }

        public void start() {
            activity.startActivityForResult(intent, 100);
        }
    }
}
