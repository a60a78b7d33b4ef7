/*
 * Single-method callback interface that is handed an AdTimer instance.
 */
package app.mraid;

public interface MraidEventListener {
    void onEvent(AdTimer adTimer);

}
