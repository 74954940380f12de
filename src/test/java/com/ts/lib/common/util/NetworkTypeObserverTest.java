/*
 * Tests that a singleton observer turns connectivity broadcasts and telephony display info into
 * network types, and tells its registered listeners about them. Each test rebuilds the singleton
 * on the Robolectric application and then drives it through two helpers. One helper sets the
 * shadow ConnectivityManager's active network and then delivers the broadcast. The other sets the
 * shadow TelephonyManager's display info. Both the singleton and a static config flag are reset
 * around each test, so no state leaks between tests.
 */
package com.ts.lib.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyDisplayInfo;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class NetworkTypeObserverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> heard = new ArrayList<>();
    /**
     * Records each notification as "type description", so the exact order and count of calls can
     * be compared as strings.
     */
    private final NetworkTypeObserver.Listener listener = (type, desc) -> heard.add(type + " " + desc);
    private NetworkTypeObserver observer;

    @Before
    public void setUp() {
        // Clearing the cached instance makes getInstance build a fresh observer, so listeners and
        // the last type seen by an earlier test are gone.
        NetworkTypeObserver.instance = null;
        observer = NetworkTypeObserver.getInstance(app);
    }

    @After
    public void tearDown() {
        // The disable flag is static, so it is turned back on here; otherwise a test that calls
        // disable5GNsaDisambiguation would change the results of later tests.
        NetworkTypeObserver.Config.nsaDisambiguationDisabled = false;
    }

    /**
     * A negative type clears the active network, which stands for going offline. Idling the main
     * looper runs the broadcast receiver before the caller asserts anything.
     */
    private void connect(int type, int subtype) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Only the display info is stored here, with LTE as the base type; it takes effect at the next
     * connect call.
     */
    private void displayInfo(int overrideNetworkType) {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setTelephonyDisplayInfo(
                ShadowTelephonyManager.createTelephonyDisplayInfo(TelephonyManager.NETWORK_TYPE_LTE, overrideNetworkType));
    }

    @Test
    public void listenersHearEachChangeOfTheConnectivityBroadcast() {
        observer.register(listener);
        connect(ConnectivityManager.TYPE_WIFI, 0);
        assertTrue(observer.isWifiConnected());
        assertTrue(observer.isConnected());
        // Repeating the wifi connection adds no entry to the expected list, so a broadcast that
        // leaves the type unchanged does not notify listeners.
        connect(ConnectivityManager.TYPE_WIFI, 0);
        connect(ConnectivityManager.TYPE_ETHERNET, 0);
        assertTrue(observer.isEthernetConnected());
        connect(-1, 0);
        assertFalse(observer.isConnected());
        assertEquals(List.of("2 NETWORK_TYPE_WIFI", "7 NETWORK_TYPE_ETHERNET", "1 NETWORK_TYPE_OFFLINE"), heard);

        observer.unRegister(listener);
        connect(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE);
        // After unRegister the count stays at 3, yet the next two asserts show the observer's
        // state still moves to mobile EDGE, which reads as 2G.
        assertEquals(3, heard.size());
        assertTrue(observer.isMobileConnected());
        assertEquals(Network.NETWORK_TYPE_2G, observer.getNetworkType());

        // A listener registered after a change is told the current type on the main thread.
        observer.register(listener);
        // The new listener is only called once queued main-thread work runs, so it is idled here
        // before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3 NETWORK_TYPE_2G", heard.get(3));
    }

    @Test
    public void lteIsReportedAs5gNsaByDisplayInfoUnlessDisabled() {
        // An LTE connection with an NR_NSA override reads as 5G NSA; with no override, or once
        // disambiguation is disabled, the same connection reads as 4G.
        displayInfo(TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA);
        connect(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        assertEquals(Network.NETWORK_TYPE_5G_NSA, observer.getNetworkType());

        displayInfo(TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NONE);
        connect(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        assertEquals(Network.NETWORK_TYPE_4G, observer.getNetworkType());

        NetworkTypeObserver.Config.disable5GNsaDisambiguation();
        displayInfo(TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA);
        connect(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        assertEquals(Network.NETWORK_TYPE_4G, observer.getNetworkType());
    }
}
