/*
 * Tests MediaStoreUtilV28's folder helpers, file copy and MediaStore records. The first test needs
 * no provider. The second installs LegacyMediaProvider under the media authority, so inserted rows
 * keep their _data paths as on Android 9 and lower. The third uses Robolectric's own provider.
 * clip() writes a small file in the app's external files dir for the record tests.
 */
package com.ts.lib.common.util;

import static android.os.Environment.DIRECTORY_MOVIES;
import static android.os.Environment.DIRECTORY_MUSIC;
import static android.os.Environment.DIRECTORY_PICTURES;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import android.util.Pair;

import com.android.internal.os.BackgroundThread;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MediaStoreUtilV28Test {
    private final Application app = RuntimeEnvironment.getApplication();

    private File clip() throws IOException {
        File clip = new File(app.getExternalFilesDir(null), "clip.mp4");
        // Five ASCII bytes, which is the SIZE the legacy row is expected to carry.
        Files.write(clip.toPath(), "movie".getBytes());
        return clip;
    }

    @Test
    public void appAndSharedStorageFolders() throws IOException {
        // The test expects "default" as this app's sub-package folder name.
        assertEquals("default", MediaStoreUtilV28.getSubPackageNameAsDir(app));
        // The two names nest as a/b under the app's Movies dir, and the call creates the folders.
        File movies = MediaStoreUtilV28.getAppSpecificMovieStorageDir(app, "a", "b");
        assertEquals(new File(app.getExternalFilesDir(DIRECTORY_MOVIES), "a/b"), movies);
        assertTrue(movies.isDirectory());
        // With no name given, the album folder is named after the package.
        assertEquals(new File(app.getExternalFilesDir(DIRECTORY_PICTURES), app.getPackageName()),
                MediaStoreUtilV28.getAppSpecificAlbumStorageDir(app));
        assertEquals(new File(app.getExternalFilesDir(DIRECTORY_MUSIC), "m"), MediaStoreUtilV28.getAppSpecificMusicStorageDir(app, "m"));

        // A null name uses the package name as the folder under the public Movies dir, and the
        // call creates it. buildSharedStorageAppDir below only builds the path and leaves it
        // absent.
        File shared = MediaStoreUtilV28.getSharedStorageAppDir(app, DIRECTORY_MOVIES, null);
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(DIRECTORY_MOVIES), app.getPackageName()), shared);
        assertTrue(shared.isDirectory());
        File built = MediaStoreUtilV28.buildSharedStorageAppDir(app, DIRECTORY_MUSIC, "Tunes");
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(DIRECTORY_MUSIC), "Tunes"), built);
        assertFalse(built.exists());

        // Ten thousand bytes whose values cycle every 256, so a dropped or reordered chunk would
        // change the output.
        byte[] data = new byte[10_000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        File from = new File(app.getCacheDir(), "from.bin");
        Files.write(from.toPath(), data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertTrue(MediaStoreUtilV28.copyFile(from.getPath(), out));
        assertArrayEquals(data, out.toByteArray());
        // A missing source makes copyFile return false instead of throwing.
        assertFalse(MediaStoreUtilV28.copyFile(from.getPath() + ".gone", new ByteArrayOutputStream()));
    }

    @Test
    public void recordsInTheLegacyMediaStore() throws IOException {
        // Registers the in-memory provider under MediaStore.AUTHORITY, so every MediaStore call in
        // this test reaches it.
        LegacyMediaProvider store = Robolectric.setupContentProvider(LegacyMediaProvider.class, MediaStore.AUTHORITY);
        Uri image = MediaStoreUtilV28.insertNewFile(app, "image/jpeg", "Shots", "a.jpg");
        // Row ids count from 1 in insert order, so the first image gets id 1.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1", image.toString());
        File saved = new File(Environment.getExternalStoragePublicDirectory(DIRECTORY_PICTURES), "Shots/a.jpg");
        // getVideoPath reads back the _data column: the public Pictures dir plus the relative
        // folder and the file name.
        assertEquals(saved.getPath(), MediaStoreUtilV28.getVideoPath(app, image));
        assertEquals("a.jpg image/jpeg", store.rows.get(0).getAsString(MediaColumns.DISPLAY_NAME) + " " + store.rows.get(0).getAsString(MediaColumns.MIME_TYPE));

        File clip = clip();
        // An empty title is expected to make the stored title "ts-" plus the file name, as the
        // next check shows.
        MediaStoreUtilV28.insertExistFileIntoMediaStore(app, "", clip.getPath(), "video/mp4");
        ContentValues row = store.rows.get(1);
        assertEquals("ts-clip.mp4 5 " + clip.getPath(), row.getAsString(MediaColumns.TITLE) + " " + row.get(MediaColumns.SIZE) + " " + row.get(MediaColumns.DATA));
        for (ContentValues inserted : store.rows) {
            // DATE_ADDED is in seconds and DATE_TAKEN in milliseconds, so every row must keep that
            // factor of 1000.
            assertEquals(inserted.getAsLong(MediaColumns.DATE_ADDED) * 1000, (long) inserted.getAsLong(MediaColumns.DATE_TAKEN));
        }
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Recording an existing file also broadcasts a media-scanner request.
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, sent.get(sent.size() - 1).getAction());

        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to P (28) so scopeStorage takes its legacy path. The finally block
        // restores it for later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            MediaStoreUtilV28.scopeStorage(app, clip.getPath(), "video/mp4");
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // On that path the clip is recorded in place, as a third row pointing at its own path, and
        // its bytes are left untouched.
        assertEquals(clip.getPath(), store.rows.get(2).getAsString(MediaColumns.DATA));
        assertEquals("movie", new String(Files.readAllBytes(clip.toPath())));

        assertNull(MediaStoreUtilV28.existV28(app, "video/mp4", clip.getPath()));
        MediaStoreUtilV28.scanMedia(app, clip.getPath(), "video/mp4");
        // Scanning completes on the framework's background thread, so that looper is idled before
        // the new row is checked. The row holds the canonical path.
        shadowOf(BackgroundThread.get().getLooper()).idle();
        assertEquals(clip.getCanonicalPath(), store.rows.get(3).getAsString(MediaColumns.DATA));
    }

    @Test
    public void pathsTypesAndDeletesOfTheDevicesMediaStore() throws IOException {
        ContentValues values = new ContentValues();
        values.put(MediaColumns.DISPLAY_NAME, "b.mp4");
        values.put(MediaColumns.MIME_TYPE, "video/mp4");
        // Inserts through Robolectric's own provider. Only the .mp4 ending of the path it assigns
        // is checked.
        Uri uri = app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        assertTrue(MediaStoreUtilV28.getVideoPath(app, uri).endsWith(".mp4"));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // After the delete, getVideoPath falls back to the uri's text, and deleting the same uri
        // again throws.
        assertTrue(MediaStoreUtilV28.delete(activity, uri));
        assertEquals(uri.toString(), MediaStoreUtilV28.getVideoPath(app, uri));
        assertThrows(RuntimeException.class, () -> MediaStoreUtilV28.delete(activity, uri));

        // A file uri yields its path, an http uri yields its own text, and a bare relative name
        // yields null.
        assertEquals("/x/y.mp4", MediaStoreUtilV28.getVideoPath(app, Uri.fromFile(new File("/x/y.mp4"))));
        assertEquals("http://h/v.mp4", MediaStoreUtilV28.getVideoPath(app, Uri.parse("http://h/v.mp4")));
        assertNull(MediaStoreUtilV28.getVideoPath(app, Uri.parse("v.mp4")));

        // With SDK_INT left as Robolectric runs it, the clip is copied into shared storage. The
        // new row sits under the Movies relative path, and its stream holds the same bytes.
        MediaStoreUtilV28.scopeStorage(app, clip().getPath(), "video/mp4");
        Cursor cursor = app.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaColumns._ID, MediaColumns.RELATIVE_PATH}, MediaColumns.DISPLAY_NAME + "=?", new String[] {"clip.mp4"}, null);
        assertTrue(cursor.moveToFirst());
        assertTrue(cursor.getString(1).startsWith(DIRECTORY_MOVIES));
        Uri copy = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
        assertEquals("movie", new String(app.getContentResolver().openInputStream(copy).readAllBytes()));

        // application/pdf maps to the external Files collection and the Documents folder.
        Pair<Uri, String> other = MediaStoreUtilV28.getMediaTypeInfo("application/pdf");
        assertEquals(MediaStore.Files.getContentUri("external"), other.first);
        assertEquals(Environment.DIRECTORY_DOCUMENTS, other.second);
        assertEquals(DIRECTORY_MUSIC, MediaStoreUtilV28.getMediaTypeInfo("audio/aac").second);
        // A source path that does not exist is expected to raise IllegalArgumentException.
        assertThrows(IllegalArgumentException.class,
                () -> MediaStoreUtilV28.insertExistFileIntoMediaStore(app, "t", "/gone/clip.mp4", "video/mp4"));
    }
}
