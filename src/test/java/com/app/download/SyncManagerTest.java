package com.app.download;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SyncManagerTest extends ServerTestBase {

    @Test
    public void loadAdsHandsCurrencyAndPointsToTheListenerAndStoresTheDisplayFlag() throws Exception {
        Recorder listener = new Recorder();
        runJob(() -> SyncManager.getInstance(context).loadAds(listener));
        assertEquals(List.of("金币 0"), listener.calls);
        assertEquals("true", PreferenceStore.getInstance(context).getString("is_show_money_key", ""));
    }
}
