package j1;

/** Stand-in for the server parameters Google Mobile Ads gives a mediation adapter: the ad network's site id. */
public class b_2 {
    public String siteId;
}
