/*
 * Runnable that redraws the handler's current holder; loadAd posts it after a successful response.
 */
package app.mraid;

public class InvalidateTask implements Runnable {
    public final AdHandler handler;

    public InvalidateTask(AdHandler handler) {

        this.handler = handler;

    }

    public void run() {
        try {
            handler.session.holder.invalidate();
        } catch (Exception ex) {
        }
    }


}
