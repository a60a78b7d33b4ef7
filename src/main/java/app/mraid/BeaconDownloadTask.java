/*
 * Runs on a beacon thread and requests each impression beacon URL of the session's response in
 * turn, sending the device's user agent.
 */
package app.mraid;

import java.util.Vector;

import ad.support.ErrorReporter;
import beacon.Beacon;

/** Requests each impression beacon of the current ad. */
public class BeaconDownloadTask implements Runnable {

    public final AdClient loader;
    public final AdState session;

    public BeaconDownloadTask(AdClient loader, AdState session) {
        this.loader = loader;
        this.session = session;
    }

    @Override
    public void run() {
        for (Object beacon : (Vector) session.response.beacons.delegate) {
            try {
                loader.downloadImage(((Beacon) beacon).url, session.adapter.userAgent, true);
            } catch (Exception e) {
                ErrorReporter.report(e);
            }
        }
    }
}
