package beacon;

/** An impression beacon of the embedded ad SDK: the URL requested when the ad shows. */
public class Beacon {

    public final String url;

    public Beacon(String url) {
        this.url = url;
    }
}
