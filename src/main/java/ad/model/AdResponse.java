package ad.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.core.DebtDatabase;

/**
 * The ad server's reply. errorCode 0 is an ad; 1 no ad, 2 an invalid parameter, above 2 a missing
 * one, below 0 a server error. type is "slides" for image banners, anything else for a page
 * (content) shown in the web view.
 */
public class AdResponse {

    public int errorCode;
    public String errorMessage;
    public String type;
    public String adType;
    public int width;
    public int height;
    /** The page of a content ad. */
    public String content;
    /** Where a click on the ad goes, or null. */
    public String actionUrl;
    public final List<AdSection> sections = new ArrayList<>();
    /** The impression beacons: a vector of beacon.Beacon. */
    public DebtDatabase beacons;
    /** Seconds until the next ad (settings RD) and the server's error allowance (settings EA). */
    public int retryCount;
    public int failCount;

    public AdResponse(String json, float density) throws JSONException {
        JSONObject reply = new JSONObject(json);
        errorCode = reply.optInt("errorCode", 0);
        errorMessage = reply.optString("errorMessage", "");
        type = reply.optString("responseType", "content");
        adType = reply.optString("adType", "banner");
        JSONArray size = reply.optJSONArray("adSize");
        if (size != null) {
            width = size.optInt(0);
            height = size.optInt(1);
        }
        content = reply.optString("content", null);
        JSONObject action = reply.optJSONObject("adAction");
        actionUrl = action == null ? null : action.optString("url", null);
        JSONArray slides = reply.optJSONArray("sections");
        for (int i = 0; slides != null && i < slides.length(); i++) {
            sections.add(new AdSection(slides.getJSONObject(i), density));
        }
        beacons = new DebtDatabase(reply, 10);
        JSONObject settings = reply.optJSONObject("settings");
        if (settings != null) {
            retryCount = settings.optInt("RD");
            failCount = settings.optInt("EA");
        }
    }
}
