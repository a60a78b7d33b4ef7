package app.mraid;

/** The ad page's interactive video commands. */
public interface VideoBridge {
    void playIVideo(String url);

    void resumeIVideo();

    void pauseIVideo();

    void muteIVideo();

    void closeIVideo();

    void replayIVideo();

    void seekIVideo(long position);

    void unMuteIVideo();
}
