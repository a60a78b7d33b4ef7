/*
 * Builds one slide from its JSON: each entry of "elements" becomes an AdElement with bounds scaled
 * by density, and a slide without a duration stays 5 seconds.
 */
package ad.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** One slide: its elements and how many seconds it stays. */
public class AdSection {

    public final List<AdElement> elements = new ArrayList<>();
    public long duration;

    public AdSection(JSONObject json, float density) {
        duration = json.optLong("duration", 5);
        JSONArray items = json.optJSONArray("elements");
        // A missing elements array leaves the slide empty.
        for (int i = 0; items != null && i < items.length(); i++) {
            elements.add(new AdElement(items.optJSONObject(i), density));
        }
    }
}
