/*
 * Checks Logger's overloads through Robolectric's ShadowLog and renders each entry as
 * priority/tag: message. setUp and tearDown set the static isDebug switch and level, because both
 * are shared across tests. tearDown leaves logging off at WARN.
 */
package com.ts.lib.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    @Before
    public void setUp() {
        ShadowLog.clear();
        Logger.isDebug = true;
        Logger.setLevel(Log.VERBOSE);
    }

    @After
    public void tearDown() {
        Logger.isDebug = false;
        Logger.setLevel(Log.WARN);
    }

    private static List<String> logged() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // item.type is the numeric android.util.Log priority, so the expected strings use 2
            // for VERBOSE through 6 for ERROR.
            lines.add(item.type + "/" + item.tag + ": " + item.msg);
        }
        return lines;
    }

    @Test
    public void logsEveryFormUnderItsTagAndLevel() {
        Logger.v("plain");
        Logger.dF("n=%d", 7);
        Logger.iF("s=%s", "x");
        // With a StringBuilder first argument, the expected line holds only the joined parts
        // "id=7", not the builder's "old".
        Logger.i(new StringBuilder("old"), "id=", 7);
        Logger.w("own", "tagged");
        Logger.eF("own", "%s!", "fmt");
        // A null builder with a tag still logs the remaining parts joined as "a1".
        Logger.d("own", (StringBuilder) null, "a", 1);
        // The throwable's stack trace is expected after the message, separated by a newline.
        Logger.e("boom", new IllegalStateException("bad"));

        List<String> lines = logged();
        assertEquals(8, lines.size());
        assertEquals("2/TS/lib: plain", lines.get(0));
        assertEquals("3/TS/lib: n=7", lines.get(1));
        assertEquals("4/TS/lib: s=x", lines.get(2));
        assertEquals("4/TS/lib: id=7", lines.get(3));
        assertEquals("5/own: tagged", lines.get(4));
        assertEquals("6/own: fmt!", lines.get(5));
        assertEquals("3/own: a1", lines.get(6));
        assertTrue(lines.get(7).startsWith("6/TS/lib: boom\njava.lang.IllegalStateException: bad"));
    }

    @Test
    public void masterSwitchLevelAndEmptyMessagesFilter() {
        // With the master switch off, even error calls with or without a tag produce nothing.
        Logger.isDebug = false;
        Logger.e("off");
        Logger.e("own", new StringBuilder(), "off");
        assertEquals(0, ShadowLog.getLogs().size());

        Logger.isDebug = true;
        Logger.setLevel(Log.WARN);
        Logger.i("below");
        Logger.dF("own", "below %d", 1);
        // Empty and null messages are dropped even at WARN or above. Calls below WARN are dropped
        // too, so "kept" is the only line left.
        Logger.w("");
        Logger.e("own", (String) null);
        Logger.w("kept");
        assertEquals(List.of("5/TS/lib: kept"), logged());
    }
}
