/*
 * Callback contract for playing a URL, setting or seeking positions, and tracking configuration.
 */
package app.mraid;

import model.IVideoTracking;

public interface VideoPlayerListener {
    void play(String url);

    void setPosition(long position);

    void setConfig(IVideoTracking iVideoTracking);

    void seekTo(long position);
}
