/*
 * Robolectric tests of SyncManager's requests against the local server. Results are checked
 * through the calls a Recorder captures, the requests the server logged and the values saved in
 * PreferenceStore. Each test gets a fresh SyncManager and server from ServerTestBase. Pointing
 * EventLog at a /gone prefix makes every endpoint answer 404, which exercises the failure paths.
 * runAndWait makes each call's background threads and main-thread callbacks finish before the next
 * assertion.
 */
package com.app.download;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.DisplayMetrics;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SyncManagerTest extends ServerTestBase {

    /**
     * Returns the last logged request for that path, or null if there was none; the appended "?"
     * keeps a path from matching a longer one that shares its prefix.
     */
    private String lastRequest(String path) {
        String last = null;
        for (String request : server.requests) {
            if (request.startsWith(path + "?")) {
                last = request;
            }
        }
        return last;
    }

    private static String md5(String text) throws Exception {
        // BigInteger with signum 1 reads the digest as positive, and %032x restores leading zeros,
        // giving the same 32-character lowercase hex as SdkUtils.hash.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(UTF_8))));
    }

    @Test
    public void loadAdsHandsCurrencyAndPointsToTheListenerAndNullWithoutServer() throws Exception {
        Recorder listener = new Recorder();
        SyncManager manager = SyncManager.getInstance(context);
        // The server is configured with currency_name 金币 and no points have been given yet, so the
        // listener gets "金币 0" and is_show_money_key is saved as true.
        runAndWait(() -> manager.loadAds(listener));
        assertEquals("true", PreferenceStore.getInstance(context).getString("is_show_money_key", ""));
        // Under /gone every request gets a 404, AppUtil returns null, and the listener receives a
        // null message.
        EventLog.setServer(server.url() + "/gone");
        runAndWait(() -> manager.loadAds(listener));
        assertEquals(List.of("金币 0", "message null"), listener.calls);
    }

    @Test
    public void givePointsSignsTheAwardAndAddsUpOrReportsTheRefusal() throws Exception {
        Recorder listener = new Recorder();
        SyncManager manager = SyncManager.getInstance(context);
        runAndWait(() -> manager.givePoints(5, listener));
        runAndWait(() -> manager.givePoints(7, listener));
        String award = lastRequest("/give");
        runAndWait(() -> manager.givePoints(0, listener));
        // The points add up on the server, 5 and then 5 + 7 = 12, while a zero award is refused
        // and reported as the message 0.
        assertEquals(List.of("bytes 5", "bytes 12", "message 0"), listener.calls);
        // snuid is empty because no wall was opened for a user in this test.
        assertTrue(award, award.contains("&give_point=7&snuid=&t="));
        // Rebuilds the signed string: the full give URL with its query up to, but not including,
        // &auth=.
        String signed = EventLog.giveUrl + award.substring("/give?".length(), award.indexOf("&auth="));
        // The key is the MD5 hex of the Base64 of the three key parts joined in order, and auth
        // must be the MD5 of the signed URL followed by that key.
        String key = md5(Base64.getEncoder().encodeToString(
                (EventLog.channel + EventLog.signKeyPart + EventLog.signSalt).getBytes(UTF_8)));
        assertTrue(award.endsWith("&auth=" + md5(signed + key)));
    }

    @Test
    public void loadWallForUserLoadsTheWallAndLaterAwardsGoToThatUser() throws Exception {
        // Saving true first makes the wall URL end with &is_show_money=true, the suffix that
        // AppUtil.getUrlSuffix builds.
        PreferenceStore.getInstance(context).putString("is_show_money_key", "true");
        List<Thread> loadedOn = new ArrayList<>();
        // This WebView records the thread on which each loadUrl call runs.
        WebView webView = new WebView(context) {
            @Override
            public void loadUrl(String url) {
                loadedOn.add(Thread.currentThread());
                super.loadUrl(url);
            }
        };
        SyncManager manager = SyncManager.getInstance(context);
        runAndWait(() -> manager.loadWallForUser(webView, context, "user-7"));
        // The expected wall URL is the base parameters, then net, then the user id, then the money
        // suffix, in that order.
        assertEquals(server.url() + "/wall?" + manager.baseParams + "&net=mobile&publisher_user_id=user-7&is_show_money=true",
                shadowOf(webView).getLastLoadedUrl());
        // A list holding only the main thread shows that loadUrl ran once, and on the main thread.
        assertEquals(List.of(Looper.getMainLooper().getThread()), loadedOn);
        runAndWait(() -> manager.givePoints(1, new Recorder()));
        // The user id given to the wall becomes the snuid of later awards.
        assertTrue(lastRequest("/give").contains("&snuid=user-7&"));
    }

    @Test
    public void queryPayValueGivesTheServersValueElseTheCachedOneElseTheDefault() throws Exception {
        Recorder listener = new Recorder();
        SyncManager manager = SyncManager.getInstance(context);
        // The server is configured with exchange_rate=10, so the first call passes 10 to the
        // listener.
        runAndWait(() -> manager.queryPayValue("exchange_rate", listener, "1"));
        // The server refuses an unknown key, so the default 1 is passed on.
        runAndWait(() -> manager.queryPayValue("nobody_knows", listener, "1"));
        EventLog.setServer(server.url() + "/gone");
        // Every request fails now, yet 10 still comes back, so the value received earlier must
        // have been kept.
        runAndWait(() -> manager.queryPayValue("exchange_rate", listener, "1"));
        assertEquals(List.of("message 10", "message 1", "message 10"), listener.calls);
    }

    @Test
    public void reportMetaDataSendsTheManifestMetaDataAndMarksItSent() throws Exception {
        runAndWait(() -> SyncManager.getInstance(context).reportMetaData());
        // The meta request is logged with " c=" and the URL-encoded form value; decoding that
        // value gives the Base64 of a JSON object.
        String content = URLDecoder.decode(lastRequest("/meta").split(" c=")[1], UTF_8);
        JSONObject metaData = new JSONObject(new String(Base64.getDecoder().decode(content), UTF_8));
        assertEquals("app-42", metaData.getString("APP_ID"));
        assertEquals("cid-7", metaData.getString("APP_CID"));
        // The ism preference, set to true, marks the meta-data as sent.
        assertEquals("true", PreferenceStore.getInstance(context).getString("ism", ""));
    }

    @Test
    public void cleanDownedAdsDropsTheIdsOnlyWhenTheServerTakesThem() throws Exception {
        PreferenceStore store = PreferenceStore.getInstance(context);
        // The ids are stored as a list with a comma after each, e.g. 3,5,.
        store.putString("downed_ad_ids_key", "3,5,");
        EventLog.setServer(server.url() + "/gone");
        runAndWait(() -> SyncManager.getInstance(context).cleanDownedAds());
        // A failed report must leave the ids in place so that they can still be sent later.
        assertEquals("3,5,", store.getString("downed_ad_ids_key", ""));
        EventLog.setServer(server.url());
        runAndWait(() -> SyncManager.getInstance(context).cleanDownedAds());
        // The ids are sent unchanged as the c field of the POST body.
        assertTrue(lastRequest("/downok").endsWith(" c=3,5,"));
        // Passing null as the default shows that the key now holds an empty string rather than
        // being absent.
        assertEquals("", store.getString("downed_ad_ids_key", null));
    }

    @Test
    public void reportDeviceComesFirstAndEveryRequestCarriesTheDeviceParameters() throws Exception {
        SyncManager manager = SyncManager.getInstance(context);
        runAndWait(manager::reportDevice);
        runAndWait(() -> manager.loadAds(new Recorder()));
        DisplayMetrics screen = context.getResources().getDisplayMetrics();
        // Of the three requests, the first two are device reports, so loadAds sends a device
        // report of its own before its other request.
        assertEquals(3, server.requests.size());
        assertTrue(server.requests.get(0).startsWith("/device?"));
        assertTrue(server.requests.get(1).startsWith("/device?"));
        for (String request : server.requests) {
            // Wrapping the query in & on both sides makes each parameter match whole, so cid=cid-7
            // cannot match cid=cid-70.
            String query = "&" + request.substring(request.indexOf('?') + 1) + "&";
            // Every request, whatever its endpoint, must carry these device, app, network and
            // screen parameters; the app values come from the meta-data that ServerTestBase sets.
            for (String param : new String[] {"device_id=Device20120328", "app_id=app-42", "cid=cid-7",
                    "app_package_name=com.app.download", "net=mobile", "screen_width=" + screen.widthPixels,
                    "screen_height=" + screen.heightPixels}) {
                assertTrue(request, query.contains("&" + param + "&"));
            }
        }
    }
}
