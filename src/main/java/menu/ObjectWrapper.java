/*
 * Holds one untyped value whose meaning is fixed by the constructor used: a flags
 * SharedPreferences, a breadcrumb receiver, a response handler, a content store, a media view
 * delegate, an ad adapter, a FragmentController, or a list of parsed native ad assets. Each method
 * casts value to the one type it needs, so calling a method that does not match the constructor
 * throws ClassCastException. The no-argument constructor leaves value null, and registerReceiver
 * overwrites value whatever it held.
 */
package menu;

import nativead.MediaViewDelegate;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;

import com.google.ads.mediation.AbstractAdViewAdapter;

import analytics.AnalyticsEventListener;
import assets.DataAsset;
import assets.ImageAsset;
import assets.TitleAsset;
import assets.XhtmlAsset;
import breadcrumbs.BreadcrumbReceiver;
import breadcrumbs.BreadcrumbSource;
import androidx.collection.ArrayMap;
import dynamic.WrappedObject;
import androidx.fragment.app.FragmentController;
import androidx.fragment.app.FragmentHostCallback;
import androidx.fragment.app.FragmentManager;
import logging.AdLogger;
import network.ResponseCallback;
import network.ResponseHandler;
import remote.RemoteContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import nativead.NativeAdMediaContent;

import adcontent.MediaContent;

import config.ContentConfigStore;
import config.ValueLoader;

public class ObjectWrapper<T> implements WrappedObject, ValueLoader, ResponseCallback, AnalyticsEventListener, BreadcrumbSource {

    /**
     * Returns false when value is null, the key is missing or reading throws; errors are logged
     * and never rethrown.
     */
    public boolean getFlag(String key) {
        try {
            if (this.value == null) {
                return false;
            } else {
                return ((SharedPreferences) this.value).getBoolean(key, false);
            }
        } catch (Throwable e) {
            Log.w("GmscoreFlag", "Error while reading from SharedPreferences ", e);
        }
        return false;
    }

    /**
     * Copies each bundle entry unchanged into a "parameters" object beside "name"; name "login"
     * with method="email" gives an object holding name "login" and parameters {"method":"email"}.
     * JSONObject.put throws JSONException for NaN or infinite numbers.
     */
    public static String buildEventJson(final String name, final Bundle bundle) throws JSONException {
        final JSONObject json = new JSONObject();
        final JSONObject jsonParams = new JSONObject();
        for (final String key : bundle.keySet()) {
            jsonParams.put(key, bundle.get(key));
        }
        json.put("name", name);
        json.put("parameters", jsonParams);
        return json.toString();
    }

    @Override
    public void registerReceiver(BreadcrumbReceiver receiver) {
        // Replaces whatever value held, so the other casts in this class fail afterwards.
        value = (T) receiver;
        if (Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)) {
            Log.d("FirebaseCrashlytics", "Registered Firebase Analytics event receiver for breadcrumbs", null);
        }
    }

    @Override
    public void onEvent(String name, Bundle bundle) {
        // Without a receiver the event is dropped; with one, the JSON gets a fixed prefix before
        // being handed on, and a serialization error is logged and the event skipped.
        if (this.value != null) {
            try {
                ((BreadcrumbReceiver) this.value).onBreadcrumb("$A$:" + buildEventJson(name, bundle));
            } catch (JSONException e) {
                Log.w("FirebaseCrashlytics", "Unable to serialize Firebase Analytics event to breadcrumb.", null);
            }
        }
    }

    public ObjectWrapper(ResponseHandler responseHandler) {
        this.value = (T) responseHandler;
    }

    public ObjectWrapper(final ContentConfigStore fileStore) {
        this.value = (T) fileStore;
    }

    public ObjectWrapper(MediaViewDelegate mediaViewDelegate) {
        this.value = (T) mediaViewDelegate;
    }

    /**
     * Returns what FragmentController.execPendingActions reports, running any queued fragment
     * actions as a side effect.
     */
    public boolean isReady() {
        return ((FragmentController) value).execPendingActions();
    }

    public FragmentManager getFragmentManager() {
        return ((FragmentController) this.value).getSupportFragmentManager();
    }

    public void executePendingTransactions() {
        ((FragmentController) value).getSupportFragmentManager().executePendingTransactions();
    }

    public void setMediaContent(MediaContent mediaContent) {
        // value must be a non-null MediaViewDelegate; null throws NullPointerException here.
        Objects.requireNonNull((MediaViewDelegate) value);
        if (mediaContent instanceof NativeAdMediaContent) {
            Objects.requireNonNull((NativeAdMediaContent) mediaContent);
            // No delegate exists for this content type, so this always fails.
            throw null;
        }
        // Any other non-null content only logs a warning and is otherwise left alone.
        Objects.requireNonNull(mediaContent);
        AdLogger.warn("Use MediaContent provided by UnifiedNativeAd.getMediaContent");
    }

    public ObjectWrapper(Context context) {
        Context appContext = context;
        try {
            // A null remote context and any thrown error both leave value null, which getFlag
            // answers with false.
            appContext = RemoteContext.get(context);
            if (appContext == null) {
                this.value = null;
            } else {
                // Mode 0 is Context.MODE_PRIVATE.
                this.value = (T) appContext.getSharedPreferences("google_ads_flags", 0);
            }
        } catch (Throwable th) {
            Log.w("GmscoreFlag", "Error while getting SharedPreferences ", th);
            this.value = null;
        }
    }

    public ObjectWrapper(AbstractAdViewAdapter abstractAdViewAdapter) {
        this.value = (T) abstractAdViewAdapter;
    }

    @Override
    public Object load() {
        Map<String, String> rolloutsState;
        ContentConfigStore fb = (ContentConfigStore) value;
        // Reads rows at the store's URI with its projection; column 0 is the key and column 1 the
        // value.
        Cursor cursor = fb.contentResolver.query(fb.uri, ContentConfigStore.PROJECTION, null, null, null);
        // A null cursor or zero rows yields an immutable empty map, so callers must not add to the
        // result.
        if (cursor == null) {
            rolloutsState = Collections.emptyMap();
        } else {
            try {
                int count = cursor.getCount();
                if (count == 0) {
                    rolloutsState = Collections.emptyMap();
                } else {
                    float loadFactor = 1.0f;
                    // Up to 256 rows use a compact ArrayMap; more use a HashMap sized for the row
                    // count with load factor 1.0.
                    if (count <= 256) {
                        rolloutsState = new ArrayMap<>(count);
                    } else {
                        rolloutsState = new HashMap<>(count, loadFactor);
                    }

                    while (cursor.moveToNext()) {
                        // A repeated key keeps the value from the last such row.
                        rolloutsState.put(cursor.getString(0), cursor.getString(1));
                    }
                }
            } finally {
                // Closed in finally so an exception while reading still releases the cursor.
                cursor.close();
            }
        }

        return rolloutsState;
    }

    @Override
    public void onResponse(String url, int status, Throwable error, byte[] body, Map<String, List<String>> headers) {
        ((ResponseHandler) value).handleResponse(url, status, error, body, headers);
    }

    public ObjectWrapper(Object obj) {
        // Null is rejected with IllegalArgumentException.
        if (obj != null)
            this.value = (T) obj;
        else {
            throw new IllegalArgumentException("Wrapped Object can not be null.");
        }
    }

    public ObjectWrapper(FragmentHostCallback<?> e) {
        // Creates a new FragmentController around the host callback; isReady, getFragmentManager
        // and executePendingTransactions need this constructor.
        this.value = (T) FragmentController.createController(e);
    }

    public ObjectWrapper() {
    }

    public T value;

    /**
     * Converts json assets to internal assets models.
     */
    public ObjectWrapper(JSONObject json) throws JSONException {
        // value becomes the list the parse methods append to, so those methods only work after
        // this constructor.
        value = (T) new ArrayList<>();
        // A missing "native" object or "assets" array throws JSONException.
        JSONObject nativeJson = json.getJSONObject("native");
        JSONArray assets = nativeJson.getJSONArray("assets");
        for (int i = 0; i < assets.length(); i++) {
            JSONObject asset = assets.getJSONObject(i);
            // Keys are tried in the order title, img, data, xhtml, so an asset with several yields
            // only the first and one with none is skipped; isNull is true both for a missing key
            // and for JSON null.
            if (!asset.isNull("title")) {
                parseTitleAsset(asset);
            } else if (!asset.isNull("img")) {
                parseImageAsset(asset);
            } else if (!asset.isNull("data")) {
                parseDataAsset(asset);
            } else if (!asset.isNull("xhtml")) {
                parseXhtmlAsset(asset);
            }
        }
    }

    /**
     * Parses title asset.
     */
    public void parseTitleAsset(JSONObject json) throws JSONException {
        JSONObject title = json.getJSONObject("title");
        final TitleAsset titleAsset = new TitleAsset();
        titleAsset.text = title.getString("text");
        ((ArrayList) value).add(titleAsset);
    }

    /**
     * Parses image asset.
     */
    public void parseImageAsset(JSONObject json) throws JSONException {
        JSONObject image = json.getJSONObject("img");
        final ImageAsset imageAsset = new ImageAsset();
        imageAsset.url = image.getString("url");
        // getInt throws JSONException if a field is missing or not a number, and the asset is then
        // not added.
        imageAsset.type = image.getInt("type");
        imageAsset.width = image.getInt("w");
        imageAsset.height = image.getInt("h");
        ((ArrayList) value).add(imageAsset);
    }

    /**
     * Parses data asset.
     */
    public void parseDataAsset(JSONObject json) throws JSONException {
        JSONObject data = json.getJSONObject("data");
        final DataAsset dataAsset = new DataAsset();
        // Both type and value are required here, just as every field is for images.
        dataAsset.type = data.getInt("type");
        dataAsset.value = data.getString("value");
        ((ArrayList) this.value).add(dataAsset);
    }

    /**
     * Parses xhtml asset.
     */
    public void parseXhtmlAsset(JSONObject json) throws JSONException {
        JSONObject xhtml = json.getJSONObject("xhtml");
        final XhtmlAsset xhtmlAsset = new XhtmlAsset();
        xhtmlAsset.content = xhtml.getString("content");
        ((ArrayList) value).add(xhtmlAsset);
    }
}
