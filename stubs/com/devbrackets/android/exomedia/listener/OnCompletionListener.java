// Stand-in for ExoMedia's OnCompletionListener (com.devbrackets.android.exomedia): called when the video reaches its end.
package com.devbrackets.android.exomedia.listener;

public interface OnCompletionListener {
    void onCompletion();
}
