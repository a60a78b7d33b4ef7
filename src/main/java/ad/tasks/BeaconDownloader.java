package ad.tasks;

/** The thread that requests an ad's impression beacons. */
public class BeaconDownloader extends Thread {

    public BeaconDownloader(Runnable task) {
        super(task, "BeaconDownloader");
    }
}
