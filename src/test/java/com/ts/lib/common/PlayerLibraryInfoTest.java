/*
 * Checks that registration skips duplicate module names and lists names after the core module in
 * first-registration order. Also checks that the default user agent embeds the device's Android
 * release.
 */
package com.ts.lib.common;

import static org.junit.Assert.assertEquals;

import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayerLibraryInfoTest {

    @Test
    public void registersEachModuleOnceAfterTheCore() {
        PlayerLibraryInfo.registerModule("player.ui");
        // The repeated name adds nothing to the list.
        PlayerLibraryInfo.registerModule("player.ui");
        PlayerLibraryInfo.registerModule("player.hls");
        assertEquals("player.core, player.ui, player.hls", PlayerLibraryInfo.registeredModules());
        assertEquals("PlayerLib/0.1.0 (Linux;Android " + Build.VERSION.RELEASE + ") PlayerLib/0.1.0",
                PlayerLibraryInfo.DEFAULT_USER_AGENT);
    }
}
