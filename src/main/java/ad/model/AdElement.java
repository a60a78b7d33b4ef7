package ad.model;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;

import ad.support.GifData;

/** One element of a slide: an image ("i") or a text ("t"), placed in the slide's bounds. */
public class AdElement {

    public String type;
    public String imageUrl;
    public String text;
    public int textColor;
    public int gradientStartColor;
    public int gradientEndColor;
    /** In pixels. */
    public Rect bounds;
    public Bitmap bitmap;
    /** The decoded frames of an animated image. */
    public GifData gifData;
    /** The frame on show, and the view that shows this element. */
    public Bitmap frame;
    public View view;

    public AdElement(JSONObject json, float density) {
        type = json.optString("type", "t");
        imageUrl = json.optString("url", null);
        text = json.optString("text", "");
        textColor = (int) Long.parseLong(json.optString("color", "FF000000"), 16);
        JSONArray gradient = json.optJSONArray("gradient");
        if (gradient != null) {
            gradientStartColor = (int) Long.parseLong(gradient.optString(0), 16);
            gradientEndColor = (int) Long.parseLong(gradient.optString(1), 16);
        }
        JSONArray box = json.optJSONArray("bounds");
        bounds = box == null ? null : new Rect((int) (box.optInt(0) * density), (int) (box.optInt(1) * density),
                (int) (box.optInt(2) * density), (int) (box.optInt(3) * density));
    }
}
