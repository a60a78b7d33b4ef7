/*
 * Animates one GIF element of a shown slide on its own thread, which AdHandler.displaySlide starts
 * and AdHandler.stopThreads ends by interrupting it. Each pass stores the current frame on the
 * element, posts a bitmap update to the holder, sleeps for that frame's delay, then moves to the
 * next frame.
 */
package app.mraid;

import android.graphics.Bitmap;
import android.widget.ImageView;

import ad.model.AdElement;
import ad.support.GifData;

public class GifAnimator implements Runnable {
    public final AdViewHolder container;
    public final AdHandler handler;
    public final AdElement adItem;
    public int frameIndex;

    public GifAnimator(AdHandler handler, AdElement adItem, AdViewHolder container) {
        this.handler = handler;
        this.adItem = adItem;
        this.container = container;
        this.frameIndex = 0;
    }

    @Override
    public void run() {
        int loopCount = 0;
        try {
            while (true) {
                synchronized (this.adItem) {
                    GifData gifData = this.adItem.gifData;


                    this.adItem.frame = gifData.getFrame(this.frameIndex);

                    // The ImageView is changed inside a runnable posted to the holder rather than
                    // on this thread.
                    handler.session.holder.post(new Runnable() {
                        public void run() {

                            try {

                                Bitmap fetchedImage = adItem.gifData.getFrame(frameIndex);

                                if (fetchedImage != null) {
                                    ((ImageView) adItem.view).setImageBitmap(fetchedImage);
                                    adItem.view.invalidate();
                                }

                            } catch (Exception e) {
                            }
                        }
                    });
                }

                // wait for the frame print duration
                GifData gifData = this.adItem.gifData;

                int i = this.frameIndex;
                // An index outside 0..frameCount-1 leaves the delay at -1, and Thread.sleep then
                // throws IllegalArgumentException, which ends the thread through the catch below.
                gifData.delay = -1;
                if (i >= 0 && i < gifData.frameCount)
                    gifData.delay = gifData.frames.elementAt(i).delay;

                // An interrupt from stopThreads arrives here as InterruptedException and ends the
                // animation.
                Thread.sleep(gifData.delay);

                // increase counter
                if (this.frameIndex == 0)
                    loopCount++;

                // reset view frame counter
                this.frameIndex += 1;
                this.frameIndex = this.frameIndex % gifData.frameCount;

                // max 50 GIf loops
                if (this.container != handler.session.holder || gifData.frameCount == 1 || loopCount == 50)
                    break;
            }
            AdLog.info("did stop animated gif");
        } catch (Exception e) {
            // stop if error occurs
        }
    }
}
