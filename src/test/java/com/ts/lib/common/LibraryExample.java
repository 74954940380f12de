/*
 * Runs the library end to end on a Robolectric device and prints what each part answers instead of
 * asserting it. It first primes the device with the storage permission, network states and shadow
 * metadata for one video path. It then drives, in order, the logger, the module registry, the
 * object pool, the shell runner, the network observer, the media metadata readers and the event
 * dump. The event dump needs the permission granted at the start.
 */
package com.ts.lib.common;

import static android.media.MediaMetadataRetriever.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.Log;

import com.ts.lib.common.dump.EventDump;
import com.ts.lib.common.dump.IEvent;
import com.ts.lib.common.model.MediaMetadata;
import com.ts.lib.common.util.MediaUtils;
import com.ts.lib.common.util.NetworkTypeObserver;
import com.ts.lib.common.util.ShellUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The library as an app uses it, on Robolectric's device. It prints what the library answers:
 * mvn -B -ntp test -Dtest=LibraryExample
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryExample {

    @Test
    public void run() throws Exception {
        // The device's part: the storage permission, the networks, a made-up video's metadata.
        Application app = RuntimeEnvironment.getApplication();
        // Granted before events.init below. EventDumpTest shows that getDumpHandler stays null
        // without this permission.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String video = "/sdcard/Movies/demo.mp4";
        ShadowMediaMetadataRetriever.addMetadata(video, METADATA_KEY_DURATION, "125000");
        ShadowMediaMetadataRetriever.addMetadata(video, METADATA_KEY_VIDEO_WIDTH, "1920");
        ShadowMediaMetadataRetriever.addMetadata(video, METADATA_KEY_VIDEO_HEIGHT, "1080");
        ShadowMediaMetadataRetriever.addMetadata(video, METADATA_KEY_VIDEO_ROTATION, "90");
        ShadowMediaMetadataRetriever.addMetadata(video, METADATA_KEY_MIMETYPE, "video/mp4");
        // Compact UTC form of the date. MediaUtilsTest expects this same input to come out of
        // getMetadata as "2022-03-11 10:10:10".
        ShadowMediaMetadataRetriever.addMetadata(video, METADATA_KEY_DATE, "20220311T101010.000Z");

        // The app's part.
        Logger.isDebug = true;
        // isDebug must be true and the level at DEBUG or lower for the info line below to be
        // logged. With isDebug false, Logger writes nothing.
        Logger.setLevel(Log.DEBUG);
        Logger.i("Example", "the library example starts");
        PlayerLibraryInfo.registerModule("player.example");
        System.out.println("modules: " + PlayerLibraryInfo.registeredModules());
        System.out.println("user agent: " + PlayerLibraryInfo.DEFAULT_USER_AGENT);

        InPool pooled = new InPool().obtain();
        pooled.recycle();
        // Operands are evaluated left to right, so isRecycled() and the pool size are read before
        // the final obtain() takes the object back out. The printed values are true, 1 and true.
        System.out.println("pooled object recycled: " + pooled.isRecycled() + ", pool size " + InPool.ObjPool.size
                + ", obtained again: " + (new InPool().obtain() == pooled));

        // The single command runs in a shell. The exit code and trimmed standard output are
        // printed.
        ShellUtils.CommandResult shell = ShellUtils.execShell(Arrays.asList("echo hello from $0"), false);
        System.out.println("shell: exit " + shell.result + ", " + shell.successMsg.trim());

        NetworkTypeObserver observer = NetworkTypeObserver.getInstance(app);
        observer.register((type, name) -> System.out.println("network heard: " + type + " " + name));
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Three rounds: Wi-Fi, then Ethernet, then -1. The -1 round sets no active network at all,
        // which models a disconnect.
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_ETHERNET, -1}) {
            shadowOf(connectivity).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
            // sendBroadcast only queues delivery. Idling the main looper runs the observer's
            // receiver and listener before the state is printed.
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("  connected: " + observer.isConnected() + ", wifi: " + observer.isWifiConnected());
        }

        System.out.println("video info: " + MediaUtils.getVideoInfo(video));
        MediaMetadata meta = MediaUtils.getMetadata(video);
        System.out.println("metadata: " + meta.mime + " " + meta.width + "x" + meta.height + ", " + meta.duration
                + " ms, rotation " + meta.rotation + ", created " + meta.createDate);

        IEvent events = EventDump.getInstance();
        events.init(app);
        // Read after init and after the permission grant, so getDumpHandler returns a handler
        // rather than null.
        String crashDir = events.getDumpHandler().crashDir;
        events.runtimeLogDump("example");
        for (File dump : new File(crashDir).listFiles()) {
            List<String> lines = Files.readAllLines(dump.toPath());
            System.out.println("dump file: " + dump.getName() + ", " + lines.size() + " lines, first: ");
            // Shows at most four lines per file, taken only from the library's default tag or the
            // "Example" tag.
            lines.stream().filter(line -> line.contains("TS/lib") || line.contains("Example")).limit(4)
                    .forEach(line -> System.out.println("  " + line));
        }
        // Called once after one init. EventDumpTest shows that releases are counted against inits.
        events.release();
    }
}
