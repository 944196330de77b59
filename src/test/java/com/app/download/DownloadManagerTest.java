/*
 * Robolectric tests of the wall activity and its downloads against the local server that
 * ServerTestBase starts. Each download test opens DownloadManager and calls the WebView's download
 * callback as a page link would. It then waits for the download thread and inspects the last
 * notification, checking its description text and the intent behind it. A finished download must
 * offer to install the saved file, from external storage when that is mounted and from the app's
 * files directory otherwise. A broken download must lead back to the page that started it.
 */
package com.app.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest extends ServerTestBase {

    private WebView open(String currentPageUrl) throws Exception {
        Intent intent = new Intent(context, DownloadManager.class).putExtra("currentPageUrl", currentPageUrl);
        DownloadManager[] screen = new DownloadManager[1];
        // The one-element array lets the lambda pass the created activity out, and runAndWait
        // covers any thread started while the activity is set up.
        runAndWait(() -> screen[0] = Robolectric.buildActivity(DownloadManager.class, intent).setup().get());
        // The WebView that onCreate set as the content view is the only child of the content
        // frame.
        return (WebView) ((ViewGroup) screen[0].findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Opens the wall page, follows its link to the file as the WebView would, and gives the last notification. */
    private Notification download(String file) throws Exception {
        // The task ids live in a static map inside DownloadProgress, so ids left by earlier tests
        // are cleared first.
        DownloadProgress.getTaskIds().clear();
        WebView page = open(server.url() + "/wall");
        // Only the download URL and the WebView's current page reach DownloadTask, so the user
        // agent, disposition and zero length are placeholders.
        runAndWait(() -> shadowOf(page).getDownloadListener().onDownloadStart(server.url() + "/files/" + file,
                "", "", "application/vnd.android.package-archive", 0));
        List<Notification> shown = shadowOf(notificationManager()).getAllNotifications();
        // The last notification posted is taken as the download's final state.
        return shown.get(shown.size() - 1);
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private String description(Notification notification) {
        TextView text = notification.contentView.apply(context, new FrameLayout(context)).findViewById(R.id.vdescription);
        return text.getText().toString();
    }

    private void assertInstallOffered(Notification notification, File saved) {
        // The saved file must have the same length as resources.ap_, which the server serves under
        // the name app.apk.
        assertEquals(new File("resources.ap_").length(), saved.length());
        Integer id = (Integer) DownloadProgress.getTaskIds().get("com.app.download");
        assertEquals(notification, shadowOf(notificationManager()).getNotification(id));
        // The description is read by inflating the notification's RemoteViews into a throwaway
        // FrameLayout.
        assertEquals("点击安装！", description(notification));
        Intent install = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(saved), install.getData());
    }

    @Test
    public void opensTheWallOrTheGivenPage() throws Exception {
        WebView wall = open(null);
        // With no extra, the wall URL built by SyncManager must start with the /wall endpoint
        // followed by the device_id parameter.
        assertTrue(shadowOf(wall).getLastLoadedUrl().startsWith(server.url() + "/wall?device_id=Device20120328&"));
        assertEquals(server.url() + "/wall?page=2", shadowOf(open(server.url() + "/wall?page=2")).getLastLoadedUrl());
    }

    @Test
    public void downloadSavesToTheSdCardAndOffersTheInstall() throws Exception {
        // The next test leaves the storage state unset and expects the files directory instead.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Notification notification = download("app.apk");
        assertInstallOffered(notification, new File(Environment.getExternalStorageDirectory(), "download/app.apk"));
    }

    @Test
    public void downloadWithoutSdCardSavesToTheFilesDirectory() throws Exception {
        assertInstallOffered(download("app.apk"), new File(context.getFilesDir(), "app.apk"));
    }

    @Test
    public void brokenDownloadLeadsBackToItsPage() throws Exception {
        // missing.apk is not among the server's files, so the request gets a 404 and the download
        // breaks.
        Notification notification = download("missing.apk");
        assertEquals("下载中断", description(notification));
        Intent back = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(DownloadManager.class.getName(), back.getComponent().getClassName());
        // The return intent carries /wall with no query, the exact address that open loaded.
        assertEquals(server.url() + "/wall", back.getStringExtra("currentPageUrl"));
    }
}
