/*
 * Builds ad requests, reads and parses the server's replies, fetches the images an ad needs and
 * plays a short exit animation on a view. buildRequest gathers targeting values from the AdState's
 * options and device values from AdAdapter into a UrlParams, and returns the connection that
 * UrlParams builds. readResponse turns that connection, or a canned reply taken from the options'
 * extras, into a string. parseResponse turns that string into an AdResponse and copies its retry
 * data into the state, and loadImages fills each image element through ImageCache and
 * downloadImage. animateView alternates between a scale and a fade on each call, using the shared
 * iPhase field.
 */
package app.mraid;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import ad.support.ErrorReporter;
import ad.support.GifData;
import ad.support.HashUtil;
import ad.support.SessionTracker;
import cache.ImageCache;
import adsize.AdUnitSize;
import adsize.ExpandedAdSize;
import ad.logging.ErrorLogger;
import ad.model.AdElement;
import ad.model.AdResponse;
import ad.model.AdSection;
import common.UrlParams;

public class AdClient {
   /**
    * Picks the next exit animation: 0 means scale and 1 means fade. animateView flips it after
    * every call, so calls alternate, starting with a scale.
    */
   public int iPhase = 0;
  /**
   * Collects request, user, device and session parameters into one UrlParams and returns the
   * connection it builds. As a side effect it advances and saves the session sequence number, so
   * each call counts as a new request.
   */
  public HttpURLConnection buildRequest(AdState state) throws IOException {
        UrlParams params = new UrlParams(6);
    params.put("R_SID", state.tag);
    params.put("R_AdType", "t,b,ph,rm");

    // Every user-level value is optional; when options are null, no U_ key is added, and neither
    // R_URL nor X-Forwarded-For is applied.
    AdRequest user = state.options;
    if (user != null) {
      Hashtable userObject = new Hashtable();

      // A language is accepted only when its trimmed form has exactly two characters, and the
      // untrimmed value is then sent. Otherwise the default locale's language is used if it has at
      // least two characters.
      if (user.getLanguage() != null && user.getLanguage().trim().length() == 2) {
        userObject.put(
            "U_LN", user.getLanguage());
      } else {
        try {
          if (Locale.getDefault() != null
              && Locale.getDefault().getLanguage() != null
              && Locale.getDefault().getLanguage().length() > 1)
            userObject.put(
                "U_LN", Locale.getDefault().getLanguage());
        } catch (Exception ex) {
          ErrorReporter.report(ex);
        }
      }

      if (user.keywords != null && !user.keywords.isEmpty()) {
        String temp = "";
        for (int i = 0; i < user.keywords.size(); i++) {
                    // Joins keywords with commas and no spaces, e.g. ["sports", "news"] gives
                    // "sports,news".
                    temp += (temp.length() > 0 ? "," : "") + user.keywords.get(i);
        }
        userObject.put("U_KW", temp);
      }

      // gender -1 means unknown, 1 means male
      if (user.gender != -1)
        userObject.put(
            "U_G", user.gender == 1 ? "m" : "f");

      // Birthdays are sent as two-digit day, two-digit month and four-digit year separated by
      // dots, formatted with the English locale.
      if (user.birthday != null)
                userObject.put("U_BD", new SimpleDateFormat(
                        "dd.MM.yyyy", Locale.ENGLISH).format(user.birthday));

      // Every extra is copied into the user keys here; the reserved ones are dropped later by the
      // copy loop.
      if (user.extras != null)
        for (int i = 0; i < user.extras.size(); i++) {
          String key =
              (String) user.extras.keySet().toArray()[i];
          userObject.put(key, (String) user.extras.get(key));
        }

      // User coordinates are used only when the shared adapter has no location of its own (both
      // values are -1) and the user gave both values.
      if (AdAdapter.getInstance(null).latitude == -1
          && AdAdapter.getInstance(null).longitude == -1
          && user.latitude != -1
          && user.longitude != -1) {
        userObject.put("U_LA", "" + user.latitude);
        userObject.put("U_LO", "" + user.longitude);
      }

      // An R_URL extra replaces the request URL. The forwarded-for value is applied only when
      // R_URL is also present.
      if (user.extras != null && user.extras.containsKey("R_URL"))
        params.url = (String) user.extras.get("R_URL");

      if (user.extras != null
          && user.extras.containsKey("R_URL")
          && user.extras.containsKey("X-Forwarded-For"))
        params.forwardedFor =
            (String) user.extras.get("X-Forwarded-For");

      // Keys named content, json, R_URL or X-Forwarded-For, in any letter case, are kept out of
      // the query. readResponse acts on the JSON and CONTENT extras instead, and R_URL and
      // X-Forwarded-For were already applied to params above.
      for (String adKey : (Set<String>) userObject.keySet()) {
        if (!adKey.equalsIgnoreCase("content")
            && !adKey.equalsIgnoreCase("json")
            && !adKey.equalsIgnoreCase("R_URL")
            && !adKey.equalsIgnoreCase("X-Forwarded-For")) {
          params.put(adKey, (String) userObject.get(adKey));
        }
      }
    }
    // Current time in epoch milliseconds.
    params.put(
        "dateTime", "" + (new java.util.Date()).getTime());

    // REQUEST PROPERTIES
    params.put("R_V", "sdk-a-3.2.0");
    params.put("R_F", "JSON");

    // DEVICE INFO
    Context context = state.context;
    AdAdapter adapter = state.adapter;

    Hashtable deviceObject = new Hashtable();

        // Refreshes the adapter's display, network, carrier, memory and location values. Any
        // failure is silently ignored, and the fields keep whatever they held before.
        try {
            AdAdapter.loadDisplay(context);
            AdAdapter.loadNetwork(context);
            AdAdapter.loadCarrier(context);
            AdAdapter.loadMemory(context);
            AdAdapter.loadLocation(context);
        } catch (Exception ex) {
        }

    // Orientation is l only when the screen is wider than tall, so a square screen counts as p.
    deviceObject.put(
        "D_DO",
        adapter.screenWidth > adapter.screenHeight ? "l" : "p");
    deviceObject.put("D_SW", "" + adapter.screenWidth);
    deviceObject.put("D_SH", "" + adapter.screenHeight);
    deviceObject.put("D_Density", "" + adapter.density);
    deviceObject.put("D_UA", "" + adapter.userAgent);
    deviceObject.put("D_OSV", "" + adapter.osVersion);
    deviceObject.put("D_OS", "android");
    deviceObject.put("D_DMdl", adapter.model);
    deviceObject.put("D_DM", adapter.manufacturer);
    deviceObject.put("D_RAM_SZ", "" + adapter.ramSize);
    deviceObject.put("D_RAM_FSZ", "" + adapter.ramFreeSize);
    deviceObject.put("D_CON_TYPE", "" + adapter.connectionType);

    // -1 marks an unknown coordinate.
    if (adapter.latitude != -1 && adapter.longitude != -1) {
      deviceObject.put("U_LA", "" + adapter.latitude);
      deviceObject.put("U_LO", "" + adapter.longitude);
    }

    if (adapter.mcc != null && !adapter.mcc.isEmpty())
      deviceObject.put("D_MCC", adapter.mcc);
    if (adapter.mnc != null && !adapter.mnc.isEmpty())
      deviceObject.put("D_MNC", adapter.mnc);

    // With advertising info present, its id and the inverse of its limit-tracking flag are sent.
    // Only when that info is missing are the hashed device identifiers gathered.
    if (adapter.getAdvertisingInfo(context) != null) {
      deviceObject.put("D_UID_IDFA", "" + adapter.getAdvertisingInfo(context).id);
      deviceObject.put(
          "D_UID_IDTF",
          "" + (adapter.getAdvertisingInfo(context).limitAdTracking ? false : true));
    } else {
      try {
        // IDs are written to the static AdAdapter.instance, while the hashes below read
        // state.adapter, so the stored IDs reach the request only when these are the same object.
        AdAdapter instance = AdAdapter.instance;
        String androidID = Settings.Secure.getString(context.getContentResolver(), "android_id");
        instance.androidId = androidID;
        // A null Android ID is replaced with the literal Emulator, so the hashes below get a
        // value.
        if (AdAdapter.instance.androidId == null) {
          AdAdapter.instance.androidId = "Emulator";
        }

        androidID = AdAdapter.instance.androidId;
        if (androidID != null) {
          AdAdapter.instance.androidId = androidID;
        }
      } catch (Exception ex) {
        ErrorLogger.log(ex, new StringBuilder("ADFDeviceInfo->setIDs1: "));
      }

      try {
        PackageManager pm = context.getPackageManager();
        // 0 is PackageManager.PERMISSION_GRANTED, so the IMEI is read only when the app holds the
        // phone-state permission.
        if (pm.checkPermission("android.permission.READ_PHONE_STATE", context.getPackageName()) == 0) {
          TelephonyManager mngr = (TelephonyManager) context.getSystemService("phone");
          String deviceID = mngr.getDeviceId();
          AdAdapter.instance.imei = deviceID;
        }
      } catch (Exception ex) {
        ErrorLogger.log(ex, new StringBuilder("ADFDeviceInfo->setIDs2: "));
      }

      try {
        PackageManager pm = context.getPackageManager();
        // Likewise, the MAC address is read only when the app holds the Wi-Fi state permission.
        if (pm.checkPermission("android.permission.ACCESS_WIFI_STATE", context.getPackageName()) == 0) {
          WifiManager wimang = (WifiManager) context.getSystemService("wifi");
          String macAd = wimang.getConnectionInfo().getMacAddress();
          AdAdapter.instance.macAddress = macAd;
        }
      } catch (Exception ex) {
        ErrorLogger.log(ex, new StringBuilder("ADFDeviceInfo->setIDs3: "));
      }

      // IDs gathered in this branch are sent only as MD5 and SHA-1 hashes. The IMEI and MAC pairs
      // are skipped when those IDs are null.
      deviceObject.put("D_UID_MD5_ANDR", HashUtil.md5(adapter.androidId));
      deviceObject.put("D_UID_SHA1_ANDR", HashUtil.sha1(adapter.androidId));

      if (adapter.imei != null) {
        deviceObject.put("D_UID_MD5_IMEI", HashUtil.md5(adapter.imei));
        deviceObject.put("D_UID_SHA1_IMEI", HashUtil.sha1(adapter.imei));
      }

      if (adapter.macAddress != null) {
        deviceObject.put("D_UID_MD5_MAC", HashUtil.md5(adapter.macAddress));
        deviceObject.put("D_UID_SHA1_MAC", HashUtil.sha1(adapter.macAddress));
      }
    }

    if (adapter.bundleId != null && adapter.bundleId.length() > 0)
      deviceObject.put("R_AppBundle", adapter.bundleId);
    if (adapter.appName != null && adapter.appName.length() > 0)
      deviceObject.put("R_AppName", adapter.appName);
    if (adapter.appVersion != null && adapter.appVersion.length() > 0)
      deviceObject.put("R_AppVer", adapter.appVersion);

    deviceObject.put("D_HWACC", "true");
    deviceObject.put(
        "D_CAPS",
        "mraid1,mraid2,interactivevideo,inlinevideo,autoplay");

    params.userAgent = adapter.userAgent;

    for (String adKey : (Set<String>) deviceObject.keySet()) {
      params.put(adKey, (String) deviceObject.get(adKey));
    }

    Context sessionContext = state.context;
    long sessionId;
    // The session is refreshed and its start read under a lock on SessionTracker.class, so
    // concurrent requests do not interleave these steps.
    synchronized (SessionTracker.class) {
      try {
        SessionTracker.refreshSession(sessionContext);
      } catch (Exception ex) {
        ErrorReporter.report(ex);
      }
      sessionId = SessionTracker.sessionStart;
    }
    params.put("R_SessionId", "" + sessionId);

    long sequenceNumber;
    // The sequence number is pre-incremented, saved under KEY_SEQ_NO and then read, so a stored 4
    // sends 5. If saving throws, the in-memory value has already advanced and is still sent.
    synchronized (SessionTracker.class) {
      try {
        SessionTracker.refreshSession(sessionContext);
        SessionTracker.saveLong(sessionContext, "KEY_SEQ_NO", ++SessionTracker.sequenceNumber);
      } catch (Exception ex) {
        ErrorReporter.report(ex);
      }
      sequenceNumber = SessionTracker.sequenceNumber;
    }
    params.put("R_SessionSeq", "" + sequenceNumber);
    // R_TM carries the state's loading flag as the text true or false.
    params.put("R_TM", Boolean.toString(state.loading));

        // Ready states use the expanded size codes 11, 12 or 8, and any other format falls back to
        // 13.
        if (state.ready) {
            int adSize = -1;

            if (state.adFormat == ExpandedAdSize.AD_UNIT_320x480)
        adSize = 11; // 320 x 480
            else if (state.adFormat == ExpandedAdSize.AD_UNIT_1024x768)
        adSize = 12; // 1024 x 768
            else if (state.adFormat == ExpandedAdSize.AD_UNIT_300x250)
        adSize = 8; // 300 x 250

      params.put(
          "R_AS", "" + (adSize != -1 ? adSize : 13));
    } else
    {
      // Banner sizes map to codes 6 through 10, e.g. 728x90 sends R_AS=7.
      int adSize = -1;

      if (state.adSize == AdUnitSize.AD_UNIT_320x50) {
        adSize = 10;
      } // 320 x 50
            else if (state.adSize == AdUnitSize.AD_UNIT_468x60) {
        adSize = 6;
      } // 468 x 60
            else if (state.adSize == AdUnitSize.AD_UNIT_728x90) {
        adSize = 7;
      } // 728 x 90
            else if (state.adSize == AdUnitSize.AD_UNIT_300x250) {
        adSize = 8;
      } // 300 x 250
            else if (state.adSize == AdUnitSize.AD_UNIT_120x600) {
        adSize = 9;
      } // 120 x 600
            else if (state.adSize != AdUnitSize.AD_UNIT_AUTO_BANNER) {
        // unknown sizes are sent empty, auto banner sends no size
        params.put("R_AS", "");
      }

      if (adSize != -1) {
        params.put("R_AS", "" + adSize);
      }
    }

    return params.build();
  }

  /**
   * Downloads one image and returns a GifData for a readable GIF, or otherwise a Bitmap, which is
   * null when decoding fails. When checkError is set and the server sent the error-code header, it
   * returns an empty string instead. Connect and read timeouts are five seconds each, and the
   * stream and connection are closed in finally on every path, including the early returns.
   */
  public Object downloadImage(String url, String userAgent, boolean checkError) throws IOException {
    InputStream in = null;
    HttpURLConnection con = null;
    Bitmap bmp = null;

    try {
      // Sets the process-wide http.agent property, so it also applies to later HttpURLConnection
      // requests elsewhere in the app.
      System.setProperty("http.agent", userAgent);

      con = (HttpURLConnection) new java.net.URL(url).openConnection();
      con.setConnectTimeout(5 * 1000);
      con.setReadTimeout(5 * 1000);
      con.connect();

      try {
        // Errors while reading headers are swallowed, so header trouble never stops the download.
        if (con.getHeaderField("X-ADFALCON-ERROR-CODE") != null) {
          AdLog.debug(
              "X-ADFALCON-ERROR-CODE: "
                  + con.getHeaderField("X-ADFALCON-ERROR-CODE")
                  + ", X-ADFALCON-ERROR-MESSAGE: "
                  + con.getHeaderField("X-ADFALCON-ERROR-MESSAGE"));
          if (checkError) {
            return "";
          }
        }
      } catch (Exception ex) {
      }

      in = con.getInputStream();
      // The data is parsed as a GIF first when the URL contains .gif or the content type contains
      // gif.
      if (url.contains(".gif")
          || con.getContentType() != null && con.getContentType().toLowerCase().contains("gif")) {
        GifData gifData = new GifData();
        int status = gifData.read(in);
        if (status == 1) {
          // the GIF could not be read, fetch it again as a plain bitmap
          try {
            in.close();
            con.disconnect();
          } catch (Exception e) {
          }

          // The first stream was consumed by the GIF reader, so a fresh connection is opened to
          // decode the image as a bitmap.
          URL URL3 = new URL(url);
          con = (HttpURLConnection) URL3.openConnection();
          con.setConnectTimeout(5 * 1000);
          con.setReadTimeout(5 * 1000);
          con.connect();
          in = con.getInputStream();
          bmp = BitmapFactory.decodeStream(in);
        } else return gifData;
      } else {
        bmp = BitmapFactory.decodeStream(in);
      }
    } finally {
      if (in != null) {
        try {
          in.close();
        } catch (Exception e) {
        }
      }
      if (con != null) {
        try {
          con.disconnect();
        } catch (Exception e) {
        }
      }
    }
    AdLog.debug("did download the image");
    return bmp;
  }

  /**
   * Fills in the bitmap, and gifData for GIFs, of every element of type i. Cached entries are used
   * first, and each new download is cached under its URL. A failed element is logged and skipped,
   * unless the response is exactly one section holding one element; then the whole load fails. The
   * outer catch rethrows any error, including that one, as a plain Exception without the cause.
   */
  public void loadImages(AdResponse response, String userAgent) throws Exception {
    try {
      for (int i = 0; i < response.sections.size(); i++) {
        AdSection section = (AdSection) response.sections.get(i);
        for (int j = 0; j < section.elements.size(); j++) {
          try {
            AdElement element = (AdElement) section.elements.get(j);
            if (element.type.equalsIgnoreCase("i")) {
              AdLog.debug("will load an image");
              Date loadStartTime = new Date();
              Object cachedImage = ImageCache.getInstance().get(element.imageUrl);
              if (cachedImage == null) {
                Object reqResult = downloadImage(element.imageUrl, userAgent, false);
                if (reqResult instanceof GifData) {
                  GifData gifData = (GifData) reqResult;
                  element.gifData = gifData;
                  // A GIF's first frame serves as the static bitmap, while the whole GifData is
                  // cached so later cache hits keep the animation.
                  element.bitmap = element.gifData.getFrame(0);

                  ImageCache.getInstance().put(element.imageUrl, gifData);
                } else {
                  element.bitmap = (Bitmap) reqResult;

                  ImageCache.getInstance().put(element.imageUrl, element.bitmap);
                }
              } else if (cachedImage instanceof GifData) {
                GifData gifData = (GifData) cachedImage;
                element.gifData = gifData;
                element.bitmap = element.gifData.getFrame(0);
              } else {
                element.bitmap = (Bitmap) cachedImage;
              }
              Date loadEndTime = new Date();
              // The duration covers a cache hit and a download alike, e.g. a start at 1000 ms and
              // an end at 1120 ms logs 120 ms.
              long loadingDuration = (loadEndTime.getTime() - loadStartTime.getTime());
              AdLog.info(
                  "did load an image in " + loadingDuration + " ms, url:" + element.imageUrl);
            }
          } catch (Exception exj) {
            AdLog.error("Error is occured during loading an image: " + exj.toString());
            if (response.sections.size() != 1 || response.sections.get(0).elements.size() != 1) {
              // continue
            } else throw new Exception("Error is occured during loading an image");
          }
        }
      }
    } catch (Exception ex) {
      AdLog.error("Error is occured during loading an image");
      throw new Exception("Error is occured during loading an image");
    }
  }

  /**
   * Only input starting with { is parsed, with the screen density passed to AdResponse; any other
   * input throws. An empty input throws from charAt before that check.
   */
  public AdResponse parseResponse(String input, AdState state) throws Exception {
    AdLog.debug(input);
    if (input.charAt(0) == '{') {
      AdResponse response =
          new AdResponse(
              input, state.context.getResources().getDisplayMetrics().density);
      // Copies the server's refresh interval and fail count into the state for later requests.
      state.maxRetries = response.retryCount;
      state.failCount = response.failCount;
      return response;
    }

    throw new Exception("Failed to connect to AdFalcon server");
  }

  /**
   * Extras can bypass the network. A JSON extra is returned as is, and a CONTENT extra is wrapped
   * in a fixed 320x50 banner template. In both cases the connection is neither read nor
   * disconnected. Otherwise the body is read and returned, and the reader and connection are
   * closed whatever happens.
   */
  public String readResponse(HttpURLConnection con, AdState state) throws IOException, JSONException {
    AdRequest params = state.options;
    if (params != null && params.extras != null && params.extras.containsKey("JSON")) {
      return params.extras.get("JSON");
    }

    if (params != null && params.extras != null && params.extras.containsKey("CONTENT")) {
      JSONObject jsonObject =
          new JSONObject(
              "{\"pac\":false,\"adType\":\"banner\",\"adSize\":[320,50],\"responseType\":\"content\",\"adAction\":NULL,\"settings\":{\"EA\":0,\"RD\":100},\"beacon_url\":NULL}");
      jsonObject.put("content", params.extras.get("CONTENT"));

      return jsonObject.toString();
    }

    BufferedReader rd = null;
    try {
      rd = new BufferedReader(new InputStreamReader(con.getInputStream()));
      String line;
      String response = "";
      while ((line = rd.readLine()) != null) {
                // Line breaks are dropped, e.g. the lines {"a": and 1} give {"a":1}.
                response += line;
      }
      return response;
    } catch (Exception ex) {
      ErrorReporter.report(ex);
      throw ex;
    } finally {
      if (rd != null) {
        try {
          rd.close();
        } catch (Exception ignored) {
        }
      }
      if (con != null) {
        try {
          con.disconnect();
        } catch (Exception ignored) {
        }
      }
    }
  }

    /**
     * Plays a 250 ms exit animation on the view: a scale on the first, third and later
     * odd-numbered calls, a fade on the even-numbered ones. The listener objects get this client,
     * the callback and the view. Errors while setting up are ignored, and iPhase still flips.
     */
    public void animateView(final View view, final AnimationCallback listener) {
    try {
      if (iPhase == 0) {
        // scale
        Animation anim = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(250);
        anim.setAnimationListener(new ScaleAnimationListener(this, listener, view));

        // Clearing first drops any running animation, so only the new one drives the view.
        view.clearAnimation();
        view.setAnimation(anim);
        view.invalidate();
        anim.start();
      } else {
        // fade
        Animation anim = new AlphaAnimation(1, 0);
        anim.setDuration(250);
        anim.setAnimationListener(new AlphaAnimationListener(this, listener, view));

        view.clearAnimation();
        view.setAnimation(anim);
        view.invalidate();
        anim.start();
      }
    } catch (Exception ex) {
    }

    try {
      // Flips 0 to 1 and 1 to 0.
      iPhase = (++iPhase) % 2;
    } catch (Exception ex) {
    }
  }
}
