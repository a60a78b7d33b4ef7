package playback;

/** Stand-in for a Google Mobile Ads internal mute callback (the SDK is not served). */
public interface MuteListener {
    void onMuteChanged(boolean muted);
}
