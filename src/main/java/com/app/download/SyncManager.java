/*
 * Client for an ad offer-wall service, kept as a lazily created singleton. It gathers device,
 * locale, screen and app details once into a shared query string, then starts background threads
 * that call the service and report back through listeners. Most network tasks start from
 * buildBaseUrl, call reportDevice first and parse the reply with extractJsonValue or
 * extractJsonString. The listener-facing tasks then write statusMessage, points or currencyName
 * before posting a prebuilt Show runnable to the Handler. These are plain fields shared by all
 * tasks, so a posted runnable reports whatever was last written when it runs.
 */
package com.app.download;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

final class SyncManager {
    /**
     * Filled by getImsi; once it is non-empty it is returned without checking the permission
     * again.
     */
    private static String imsiCache = "";
    /**
     * Created by the first getInstance call with that call's Context; Contexts passed on later
     * calls are ignored.
     */
    private static SyncManager instance = null;
    Context context = null;
    AppUtil httpClient = null;
    String deviceId = "";
    private String deviceName = "";
    private String osType = "";
    private String osVersion = "";
    private String countryCode = "";
    private String language = "";
    private String appVersion = "";
    private int appVersionCode = 1;
    private String libraryVersion = "";
    private String screenDensity = "";
    private String screenLayoutSize = "";
    private String screenWidth = "";
    private String screenHeight = "";
    /**
     * Built once in the constructor; every request query starts from it through buildBaseUrl.
     */
    String baseParams = "";
    Map paramsMap = new HashMap();
    /**
     * new Handler() binds to the Looper of the thread that builds the singleton, and all posted
     * runnables run there, so the first getInstance call must come from a thread with a Looper.
     */
    final Handler handler = new Handler();
    /**
     * Stays -1 until setPoints or setPointsAndCurrency stores a balance.
     */
    long points = -1L;
    long exchangeAmount = 0L;
    String currencyName = "";
    String statusMessage = "";
    DownloadListener walletListener;
    ProgressListener adListener;
    SizeListener pointsListener;
    StatusCallback exchangeListener;
    /**
     * These runnables are built once and reused on every post; each reads the shared fields only
     * when it runs.
     */
    final Runnable showPointsMessage = new ShowPointsMessageTask(this);
    final Runnable showPointsValue = new ShowPointsValueTask(this);
    private final Runnable showWalletMessage = new ShowWalletMessageTask(this);
    private final Runnable showWalletValue = new ShowWalletValueTask(this);
    final Runnable showAdMessage = new ShowAdMessageTask(this);
    final Runnable showAdResult = new ShowAdResultTask(this);
    private final Runnable showExchangeMessage = new ShowExchangeMessageTask(this);
    private final Runnable showExchangeResult = new ShowExchangeResultTask(this);

    private SyncManager(Context context) {
        httpClient = new AppUtil();
        this.context = context;
        // initDeviceInfo must run first because it fills the fields concatenated below.
        initDeviceInfo();
        baseParams = baseParams + "device_id=" + deviceId + "&";
        baseParams = baseParams + "imsi=" + getImsi(context) + "&";
        baseParams = baseParams + "device_name=" + deviceName + "&";
        baseParams = baseParams + "os_type=" + osType + "&";
        baseParams = baseParams + "os_version=" + osVersion + "&";
        baseParams = baseParams + "country_code=" + countryCode + "&";
        baseParams = baseParams + "language=" + language + "&";
        baseParams = baseParams + "app_id=" + EventLog.getAppId(context) + "&";
        baseParams = baseParams + "app_package_name=" + context.getPackageName() + "&";
        baseParams = baseParams + EventLog.cidParamName + "=" + EventLog.getCid(context) + "&";
        baseParams = baseParams + "app_version=" + appVersion + "&";
        baseParams = baseParams + "appvc=" + appVersionCode + "&";
        baseParams = baseParams + "library_version=" + libraryVersion;
        // screen_density and screen_layout_size are added only when both were read, while width
        // and height are always appended, as empty values if the metrics lookup failed.
        if (screenDensity.length() > 0 && screenLayoutSize.length() > 0) {
            baseParams += "&";
            baseParams = baseParams + "screen_density=" + screenDensity + "&";
            baseParams += "screen_layout_size=" + screenLayoutSize;
        }
        baseParams += "&";
        baseParams += "screen_width=" + screenWidth;
        baseParams += "&";
        baseParams += "screen_height=" + screenHeight;
    }

    static SyncManager getInstance(Context context) {
        if (instance == null)
            instance = new SyncManager(context);
        return instance;
    }

    // Builds the "&t=...&auth=..." suffix: a hash over the timestamped request and a derived key
    private String signUrl(String url) {
        long t = System.currentTimeMillis();
        String realUrl = url + "&t=" + t;
        byte[] signKeyBytes = KeyCodec.encode((EventLog.channel + EventLog.signKeyPart + EventLog.signSalt).getBytes());
        String signKey = SdkUtils.hashBytes(signKeyBytes);
        String realKey = SdkUtils.hash(realUrl + signKey);
        return "&t=" + t + "&auth=" + realKey;
    }

    /**
     * Mirrors the balance into the static PointsStore so it can be read without this instance.
     */
    void setPoints(long points) {
        PointsStore.points = points;
        this.points = points;
    }

    void setPointsAndCurrency(long points, String currencyName) {
        PointsStore.points = points;
        PointsStore.currencyName = currencyName;
        this.currencyName = currencyName;
        this.points = points;
    }

    /**
     * Without READ_PHONE_STATE it returns the cached value, "" at first, and leaves the cache
     * empty, so a later call checks the permission again.
     */
    static String getImsi(Context context) {
        if ((imsiCache != null) && (!"".equals(imsiCache))) return imsiCache;
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) imsiCache = tm.getSubscriberId();
            if (imsiCache == null) imsiCache = "";
        }
        return imsiCache;
    }

    /**
     * All fields are set inside one try block, so a NameNotFoundException from the package lookup
     * leaves every later field, including deviceId and the screen values, at its default.
     */
    private void initDeviceInfo() {
        try {
            PackageInfo info;
            PackageManager manager = context.getPackageManager();
            info = manager.getPackageInfo(context.getPackageName(), 0);
            appVersion = info.versionName;
            appVersionCode = info.versionCode;
            osType = "android";
            // Model and release are URL-encoded because they can contain spaces; country and
            // language codes are appended as they are.
            deviceName = URLEncoder.encode(Build.MODEL);
            osVersion = URLEncoder.encode(Build.VERSION.RELEASE);
            countryCode = java.util.Locale.getDefault().getCountry();
            language = java.util.Locale.getDefault().getLanguage();
            // Appends literal text to the shared channel value that signUrl uses for its key; this
            // runs each time the constructor runs.
            EventLog.channel += "language";
            libraryVersion = "2.9.3";
            try {
                boolean useFixedId = true;
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) deviceId = tm.getDeviceId();
                // A null, empty, all-zero or "0" id counts as unusable; any other id is
                // lowercased, so "A1B2" becomes "a1b2".
                if ((deviceId == null) || (deviceId.length() == 0) || (deviceId.equals("000000000000000")) || (deviceId.equals("0"))) {
                    useFixedId = true;
                } else {
                    deviceId = deviceId.toLowerCase();
                    useFixedId = false;
                }
                // Missing or placeholder device ids are replaced by a fixed value
                if (useFixedId) deviceId = "Device20120328";
            } catch (Exception e) {
                // getDeviceId can throw, for example a SecurityException without phone-state
                // permission, and the fixed id is used then too.
                deviceId = "Device20120328";
            }
            try {
                DisplayMetrics dm = new DisplayMetrics();
                ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
                Configuration config = context.getResources().getConfiguration();
                screenDensity = ("" + dm.densityDpi);
                // The mask keeps only the screen-size bits, so a normal-size screen gives "2".
                screenLayoutSize = ("" + (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK));
                screenWidth = ("" + dm.widthPixels);
                screenHeight = ("" + dm.heightPixels);
            } catch (Exception e) {
            }
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
        }
    }

    /**
     * Returns "-1" for null input or input without both braces. Otherwise it parses the text from
     * the first "{" to the last "}", so "ok {\"user_account\":\"250\"} end" gives "250". getString
     * throws on a missing key; the exception is caught and the result stays "".
     */
    String extractJsonString(String jsonString, String name) {
        String realValue = "";
        if ((jsonString == null) || (jsonString == "") || (jsonString.trim() == "")) {
            realValue = "-1";
        } else {
            try {
                if ((jsonString.indexOf("{") == -1) || (jsonString.indexOf("}") == -1)) {
                    realValue = "-1";
                } else {
                    jsonString = jsonString.substring(jsonString.indexOf("{"), jsonString.lastIndexOf("}") + 1);
                    JSONObject response = new JSONObject(jsonString);
                    if (response != null) {
                        realValue = response.getString(name);
                    }
                }
            } catch (Exception e) {
            }
        }
        return realValue;
    }

    /**
     * Sends the current base query, with the fresh network detail, through SdkUtils.reportDevice.
     */
    void reportDevice() {
        String url = buildBaseUrl();
        SdkUtils.reportDevice(context, url);
    }

    /**
     * The listener is stored before the thread starts so the Show runnables find it. The signature
     * is computed over EventLog.giveUrl plus the query, the same pair GivePointsTask requests.
     */
    void givePoints(int point, SizeListener listener) {
        pointsListener = listener;
        String url = buildBaseUrl();
        url = url + "&give_point=" + point;
        url = url + "&snuid=" + PointsStore.getSnuid();
        url = url + signUrl(EventLog.giveUrl + url);
        new Thread(new GivePointsTask(this, url)).start();
    }

    void loadWall(WebView webView, Context context) {
        loadWallForUser(webView, context, deviceId);
    }

    /**
     * The user id is stored in PointsStore.snuid, the field givePoints later reads back through
     * PointsStore.getSnuid. Only spaces are escaped, so "my user" becomes "my%20user".
     */
    void loadWallForUser(WebView webView, Context context, String publisherUserId) {
        PointsStore.snuid = publisherUserId;
        String url = buildBaseUrl();
        url = url + "&publisher_user_id=" + publisherUserId;
        url = (EventLog.adListUrlAlt + url).replaceAll(" ", "%20");
        handler.post(new LoadWebUrlTask(this, webView, url, context));
    }

    /**
     * The listener is set before the thread starts, so showAdMessage and showAdResult can reach
     * it.
     */
    void loadAds(ProgressListener listener) {
        adListener = listener;
        new Thread(new FetchAdListTask(this)).start();
    }

    /**
     * The listener goes into the task instead of a manager field, so overlapping queries each keep
     * their own callback.
     */
    void queryPayValue(String pKey, MessageListener listener, String defaultValue) {
        new Thread(new FetchPayValueTask(this, pKey, defaultValue, listener)).start();
    }

    /**
     * Copies every manifest meta-data entry into a JSON object. It records "meta is null" when
     * there is none, and when the lookup throws it returns an object holding only the exception
     * text. The JSON text is then passed through SdkUtils.encodeContent.
     */
    String buildMetaJson(Context ctx) {
        PackageManager pkgManager = ctx.getPackageManager();
        JSONObject jsonData = new JSONObject();
        try {
            ApplicationInfo appInfo = pkgManager.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            if ((appInfo != null) && (appInfo.metaData != null)) {
                for (String k : appInfo.metaData.keySet()) {
                    jsonData.put(k, appInfo.metaData.get(k));
                }
            } else {
                jsonData.put("meta", "meta is null");
            }
        } catch (Exception e) {
            jsonData = new JSONObject();
            try {
                jsonData.put("exception", e.toString());
            } catch (JSONException localJSONException1) {
            }
        }
        return SdkUtils.encodeContent(jsonData.toString());
    }

    /**
     * Works like extractJsonString but uses optString, so a missing key gives "" without throwing,
     * and a numeric status 1 comes back as the text "1" that callers compare against.
     */
    String extractJsonValue(String jsonString, String name) {
        String realValue = "";
        if ((jsonString == null) || (jsonString == "") || (jsonString.trim() == "")) {
            realValue = "-1";
        } else {
            try {
                if ((jsonString.indexOf("{") == -1) || (jsonString.indexOf("}") == -1)) {
                    realValue = "-1";
                } else {
                    jsonString = jsonString.substring(jsonString.indexOf("{"), jsonString.lastIndexOf("}") + 1);
                    JSONObject response = new JSONObject(jsonString);
                    if (response != null) {
                        realValue = response.optString(name);
                    }
                }
            } catch (Exception e) {
            }
        }
        return realValue;
    }

    void reportMetaData() {
        new Thread(new ReportMetaDataTask(this)).start();
    }

    void cleanDownedAds() {
        new Thread(new CleanDownedAdsTask(this)).start();
    }

    /**
     * The network detail is read again on each call, unlike the cached baseParams, and the result
     * has no leading "?", so callers supply the endpoint.
     */
    String buildBaseUrl() {
        String url = baseParams;
        url += "&net=" + NetworkUtils.getNetworkDetail(context);
        return url;
    }

}
