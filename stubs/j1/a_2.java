package j1;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the network extras a Google Mobile Ads host gives a mediation adapter: settings for the ad network. */
public class a_2 {
    public final Map<String, String> extras = new HashMap<>();
}
