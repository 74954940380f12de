/*
 * Runs real shell commands through ShellUtils.execShell and checks the exit code, stdout and
 * stderr it returns.
 */
package com.ts.lib.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShellUtilsTest {

    @Test
    public void runsCommandsInOrderInOneShell() {
        // X set by the first command is still set in "echo a$X", which shows every command runs in
        // one shell. The empty and null entries add nothing to the output.
        ShellUtils.CommandResult result = ShellUtils.execShell(Arrays.asList("X=1", "", null, "echo a$X", "echo b"), false);
        assertEquals(0, result.result);
        assertEquals("a1\nb\n", result.successMsg);
        assertEquals("", result.errorMsg);
    }

    @Test
    public void outputLargerThanThePipeBufferDoesNotHang() throws Exception {
        // Each stream carries about 589 KB. If the two streams were read one after the other, this
        // would block, so the call runs on another thread and fails after 30 seconds instead of
        // hanging the build.
        ShellUtils.CommandResult result = CompletableFuture.supplyAsync(
                () -> ShellUtils.execShell(Arrays.asList("seq 100000 >&2", "seq 100000"), false)).get(30, TimeUnit.SECONDS);
        assertEquals(0, result.result);
        assertTrue(result.successMsg.endsWith("\n99999\n100000\n"));
        assertTrue(result.errorMsg.endsWith("\n99999\n100000\n"));
    }

    @Test
    public void failingCommandGivesItsExitCodeAndErrorText() {
        // The subshell writes to stderr and exits with 3, and that status becomes the result.
        ShellUtils.CommandResult result = ShellUtils.execShell(Arrays.asList("(echo oops >&2; exit 3)"), false);
        assertEquals(3, result.result);
        assertEquals("", result.successMsg);
        assertEquals("oops\n", result.errorMsg);
    }
}
