/*
 * Walks the EventDump singleton through its lifecycle. Calling init without the storage permission
 * yields no dump handler; once the permission is granted, the handler appears on demand. Each
 * runtimeLogDump writes the captured log to a prefixed file in crashDir. Releases are counted
 * against inits, so after two inits the handler survives the first release.
 */
package com.ts.lib.common.dump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.ts.lib.common.Logger;
import com.ts.lib.common.util.CrashHandler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventDumpTest {

    private static String dumped(CrashHandler handler, String prefix) throws IOException {
        // Expects exactly one file named with the prefix, "_dump_", an eight-digit date and a
        // six-digit time, so each prefix may be dumped only once per test.
        File[] files = new File(handler.crashDir).listFiles((dir, name) -> name.matches(prefix + "_dump_\\d{8}_\\d{6}\\.log"));
        assertEquals(1, files.length);
        return new String(Files.readAllBytes(files[0].toPath()));
    }

    @Test
    public void dumpsTheLogOnlyAfterInitAndWithThePermission() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        IEvent event = EventDump.getInstance();
        assertNull(event.getDumpHandler());
        event.init(app);
        event.init(app);
        // Still null after two inits, because no handler is made without the permission.
        assertNull(event.getDumpHandler());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // After the grant, getDumpHandler creates the handler without another init and then keeps
        // returning the same instance.
        CrashHandler handler = event.getDumpHandler();
        assertSame(handler, event.getDumpHandler());
        Logger.isDebug = true;
        Logger.e("dump", "before the dump");
        Logger.isDebug = false;
        event.runtimeLogDump("evt");
        // An empty prefix falls back to "sdk", which is what the second check looks for.
        event.runtimeLogDump("");
        assertTrue(dumped(handler, "evt").contains("E/dump: before the dump"));
        assertTrue(dumped(handler, "sdk").contains("E/dump: before the dump"));

        // Two inits need two releases. The first keeps the handler; the second drops it and clears
        // the singleton's field.
        event.release();
        assertSame(handler, event.getDumpHandler());
        event.release();
        assertNull(event.getDumpHandler());
        assertNull(EventDump.getInstance().dumpHandler);

        // A new init after a full release dumps into the same crashDir that the old handler
        // pointed to.
        event.init(app);
        event.runtimeLogDump("late");
        event.release();
        assertTrue(dumped(handler, "late").contains("E/dump: before the dump"));
    }
}
