// Stand-in for ExoMedia's OnPreparedListener (com.devbrackets.android.exomedia): called when the video is ready to play.
package com.devbrackets.android.exomedia.listener;

public interface OnPreparedListener {
    void onPrepared();
}
