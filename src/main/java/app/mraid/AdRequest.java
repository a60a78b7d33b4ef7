package app.mraid;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Targeting for an ad request. gender -1 unknown, 1 male, 2 female; latitude and longitude -1
 * unknown. extras are sent as parameters, but for the control keys: R_URL (the ad server),
 * X-Forwarded-For, JSON and CONTENT (a reply without the server).
 */
public class AdRequest {

    public List<String> keywords = new ArrayList<>();
    public int gender = -1;
    public Date birthday;
    public double latitude = -1;
    public double longitude = -1;
    public Map<String, String> extras = new HashMap<>();
    public String language;

    public String getLanguage() {
        return language;
    }
}
