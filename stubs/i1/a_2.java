package i1;

import android.location.Location;

import java.util.Date;
import java.util.Set;

/** Stand-in for Google Mobile Ads' mediation ad request: birthday, gender, keywords, test flag, location. */
public class a_2 {
    public Date a;
    public h1.b_2 b;
    public Set<String> c;
    public boolean d;
    public Location e;
}
