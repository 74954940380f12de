/*
 * Exercises CrashHandler as the default uncaught-exception handler. A crash writes a trace file
 * with device details and a logcat file, then passes the exception to whichever handler was the
 * default when CrashHandler was built. The second test uses a context with no external files dir,
 * where crashDir moves to internal storage, and a throwable with an empty stack trace.
 */
package com.ts.lib.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContextWrapper;
import android.os.Build;
import android.os.Environment;

import com.ts.lib.common.Logger;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    private static String read(String dir, String pattern) throws IOException {
        File[] files = new File(dir).listFiles((d, name) -> name.matches(pattern));
        assertEquals(1, files.length);
        return new String(Files.readAllBytes(files[0].toPath()));
    }

    @Test
    public void crashWritesTraceAndLogcatThenCallsThePreviousHandler() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> previous = new ArrayList<>();
        // This capturing handler must be the default before CrashHandler is constructed, because
        // that is the handler crashes are passed on to.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> previous.add(e));
        CrashHandler handler = new CrashHandler(app);
        Thread.setDefaultUncaughtExceptionHandler(handler);
        try {
            Logger.isDebug = true;
            Logger.e("crash", "before the crash");
            Logger.isDebug = false;
            // The exception escapes on another thread, so the JVM hands it to the default handler.
            // join waits for that thread, and its handler, to finish.
            Thread thread = new Thread(() -> {
                throw new IllegalStateException("boom");
            });
            thread.start();
            thread.join();
        } finally {
            // Restores the original default so later tests are not routed through CrashHandler.
            Thread.setDefaultUncaughtExceptionHandler(original);
        }

        assertEquals(new File(app.getExternalFilesDir(null), "crash").getPath(), handler.crashDir);
        String crash = read(handler.crashDir, "sdk_crash_\\d{8}_\\d{6}\\.log");
        assertTrue(crash.startsWith("java.lang.IllegalStateException: boom"));
        // Device facts are written as stack frames named Android.MODEL, Android.VERSION and
        // Android.FINGERPRINT, directly after the exception's own frames.
        assertTrue(crash.contains("at Android.MODEL(" + Build.MODEL + ")\n\tat Android.VERSION(" + Build.VERSION.RELEASE
                + ")\n\tat Android.FINGERPRINT(" + Build.FINGERPRINT + ")"));
        assertTrue(read(handler.crashDir, "sdk_logcat_\\d{8}_\\d{6}\\.log").contains("E/crash: before the crash"));
        assertEquals(1, previous.size());
        assertEquals("boom", previous.get(0).getMessage());

        // dumpLogcat writes the same captured log under the sdk_dump prefix, with no crash
        // involved.
        handler.dumpLogcat();
        assertTrue(read(handler.crashDir, "sdk_dump_\\d{8}_\\d{6}\\.log").contains("E/crash: before the crash"));
    }

    @Test
    public void withoutSharedStorageATraceLessCrashIsWrittenAndHandedOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // Returning null from getExternalFilesDir makes CrashHandler fall back to a crash folder
        // under getFilesDir.
        CrashHandler handler = new CrashHandler(new ContextWrapper(app) {
            @Override
            public File getExternalFilesDir(String type) {
                return null;
            }
        });
        assertEquals(new File(app.getFilesDir(), "crash").getPath(), handler.crashDir);
        List<Throwable> previous = new ArrayList<>();
        // The pass-on target is a plain field, so it can be swapped without changing the thread
        // default.
        handler.defaultHandler = (t, e) -> previous.add(e);
        Throwable traceLess = new IllegalStateException("no trace");
        traceLess.setStackTrace(new StackTraceElement[0]);
        handler.uncaughtException(Thread.currentThread(), traceLess);
        // With no frames, the message is followed directly by the device lines.
        assertTrue(read(handler.crashDir, "sdk_crash_\\d{8}_\\d{6}\\.log").contains("no trace\n\tat Android.MODEL("));
        assertEquals(List.of(traceLess), previous);
    }
}
