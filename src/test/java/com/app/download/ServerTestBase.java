package com.app.download;

import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import stubs.AdServer;

/** Starts the stand-in ad server for each test and points the library at it, with a fresh SyncManager. */
abstract class ServerTestBase {
    Context context;
    AdServer server;

    @Before
    public void startServer() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // This replaces the manifest meta-data. The requests must carry these as app_id and cid.
        Bundle metaData = new Bundle();
        metaData.putString("APP_ID", "app-42");
        metaData.putString("APP_CID", "cid-7");
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData = metaData;
        // Robolectric's network carries no type name; a device's always has one
        ReflectionHelpers.setField(((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo(), "mTypeName", "MOBILE");
        // Port 0 picks a free port, and url() reports the one actually bound. app.apk is served
        // from the resources.ap_ file.
        server = new AdServer(0, "currency_name=金币", "exchange_rate=10", "file:app.apk=resources.ap_");
        // EventLog addresses are static and would otherwise point at an earlier test's server and
        // port.
        EventLog.setServer(server.url());
        // Clears the SyncManager singleton through reflection, so each test gets a new one bound
        // to this test's context.
        Field instance = SyncManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the call, waits for the threads it starts, then runs what they posted to the main thread. */
    static void runAndWait(Runnable call) throws InterruptedException {
        // Only threads started by the call and not daemon are joined, for at most 10 s each. A
        // thread still running after that is not waited for.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        call.run();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && !thread.isDaemon()) {
                thread.join(10000);
            }
        }
        // Runs the tasks posted to the main looper, which is where the listener calls are
        // expected.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Records what the library hands its listeners, each call checked to come on the main thread. */
    static class Recorder implements ProgressListener, SizeListener, MessageListener {
        final List<String> calls = new ArrayList<>();

        public void onProgress(String messageName, long messageProgress) {
            record(messageName + " " + messageProgress);
        }

        public void onBytes(long messageSize) {
            record("bytes " + messageSize);
        }

        public void onMessage(String message) {
            record("message " + message);
        }

        private void record(String call) {
            assertSame(Looper.getMainLooper().getThread(), Thread.currentThread());
            calls.add(call);
        }
    }
}
