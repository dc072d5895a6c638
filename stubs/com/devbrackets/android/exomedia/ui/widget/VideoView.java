// Stand-in for ExoMedia's VideoView (com.devbrackets.android.exomedia): a FrameLayout that hands playing on to android.widget.VideoView.
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;

public class VideoView extends FrameLayout {
    private final android.widget.VideoView video;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        video = new android.widget.VideoView(context);
        addView(video, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setVideoURI(Uri uri) {
        video.setVideoURI(uri);
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        video.setOnPreparedListener(listener == null ? null : mp -> listener.onPrepared());
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        video.setOnCompletionListener(listener == null ? null : mp -> listener.onCompletion());
    }

    public void start() {
        video.start();
    }

    public void pause() {
        video.pause();
    }

    /** Plays again from the start. */
    public boolean restart() {
        video.seekTo(0);
        video.start();
        // This stub always returns true, whereas ExoMedia's restart returns false when it could
        // not restart.
        return true;
    }

    public void release() {
        video.stopPlayback();
    }
}
