package com.pritavan.android.unityplugin.alps;

import static com.pritavan.android.unityplugin.alps.TestSupport.idle;
import static com.pritavan.android.unityplugin.alps.TestSupport.openSettings;
import static com.pritavan.android.unityplugin.alps.TestSupport.unityMessages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    private AlpsWallpaperService service;

    @Before
    public void start() {
        service = TestSupport.startService();
        AlpsUnityInterface.ready();
        AlpsUnityInterface.iapDisconnect();
        idle();
    }

    /** The last message sent to Unity, once the plugin's handler and billing threads are done. */
    private static String last() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            idle();
        }
        List<String> messages = unityMessages();
        return messages.get(messages.size() - 1);
    }

    @Test
    public void connectPurchaseAndConsume() throws InterruptedException {
        assertNull(AlpsUnityInterface.iapGetSkuData("gold"));
        AlpsUnityInterface.iapConnect("gold:silver");
        assertEquals("onIAPConnected: ", last());
        assertEquals("gold:gold:gold:0.00:0:null", AlpsUnityInterface.iapGetSkuData("gold"));

        openSettings(service);
        AlpsUnityInterface.iapPurchase("gold");
        assertEquals("onIAPPurchaseFailure: gold:1", last());

        BillingClient.markPaidForTest("silver");
        AlpsUnityInterface.iapPurchase("silver");
        String success = last();
        assertTrue(success, success.matches("onIAPPurchaseSuccess: silver:silver:silver:0\\.00:[1-9]\\d*:[\\w-]+:0"));
        assertEquals(success, "onIAPPurchaseSuccess: " + AlpsUnityInterface.iapGetSkuData("silver") + ":0");

        AlpsUnityInterface.iapConsume("silver");
        assertEquals("onIAPConsumeSuccess: silver:0", last());
        assertEquals("silver:silver:silver:0.00:0:null", AlpsUnityInterface.iapGetSkuData("silver"));
        AlpsUnityInterface.iapRefresh();
        assertEquals("onIAPRefreshComplete: 0", last());

        AlpsUnityInterface.iapDisconnect();
        AlpsUnityInterface.iapConsume("silver");
        assertEquals("onIAPPurchaseFailure: silver:6", last());
    }

    @Test
    public void purchaseNeedsAConnectionAndAnOpenSettingsScreen() throws InterruptedException {
        openSettings(service);
        AlpsUnityInterface.iapPurchase("gold");
        assertEquals("onIAPPurchaseFailure: gold:6", last());

        AlpsUnityInterface.closeSettingsActivity();
        assertThrows(RuntimeException.class, () -> AlpsUnityInterface.iapPurchase("gold"));
    }
}
