/*
 * Finds or creates per-app folders in app-specific and shared external storage, and registers
 * files with the system MediaStore. getMediaTypeInfo maps a mime type to both a MediaStore
 * collection and a standard folder, and the insert and lookup methods build on that mapping.
 * insertNewFile resolves a shared folder, uses existV28 to step past names already taken, and then
 * inserts a row whose DATA column holds the absolute path. Other methods read a file path back
 * from a content Uri, hand a file to the media scanner, delete through the ContentResolver with a
 * user-confirmation path for recoverable permission errors, and copy file bytes into a store
 * entry.
 */
package com.ts.lib.common.util;

import android.app.Activity;
import android.app.RecoverableSecurityException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Size;
import androidx.annotation.UiContext;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;

class MediaStoreUtilV28 {
    /**
     * Request code passed to startIntentSenderForResult when delete needs the user's consent; the
     * calling Activity's result callback can match on it.
     */
    public static final int REQUEST_DELETE_CODE = 10000;

    /**
     * Used as the prefix of the default title in insertExistFileIntoMediaStore, giving titles such
     * as "ts-clip.mp4".
     */
    public static final String DIR = "ts";

    /**
     * Returns the text after the last dot of the package name, so "a.b.c" gives "c"; a name with
     * no dot is returned whole.
     */
    public static String getSubPackageNameAsDir(Context context) {
        String packageName = context.getPackageName();
        int i = packageName.lastIndexOf(".");
        return i != -1 ? packageName.substring(i + 1) : packageName;
    }

    /**
     * Resolves, and creates if needed, a folder under the app's external files dir for the given
     * type, with each subDir entry as one nested level, so Pictures plus {"a","b"} gives
     * <files>/Pictures/a/b. An empty subDir array falls back to the package name as the single
     * level.
     */
    public static File getAppSpecificStorageDir(@NonNull Context context, @Nullable String type /*Environment.DIRECTORY_PICTURES*/,
                                                @NonNull @Size(min = 0) String... subDir) {
        if (subDir.length == 0) {
            subDir = new String[] {context.getPackageName()};
        }
        // From Android O the path is joined by java.nio and created with createDirectories; an
        // IOException is printed and the method returns null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            File file = null;
            try {
                Path path = Paths.get(context.getExternalFilesDir(type).toString(), subDir);
                if (Files.notExists(path, LinkOption.NOFOLLOW_LINKS)) {
                    Files.createDirectories(path);
                }
                file = path.toFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return file;
        } else {
            // Below O the levels are joined with "/" by hand, and null is returned when mkdirs
            // fails.
            StringBuilder dir = new StringBuilder();
            for (String s : subDir) {
                dir.append(s).append("/");
            }
            File file = new File(context.getExternalFilesDir(type), dir.toString());
            if (!file.exists()) {
                if (!file.mkdirs()) {
                    Log.e("media", "Directory not created");
                    return null;
                }
            }
            return file;
        }
    }

    public static File getAppSpecificMovieStorageDir(@NonNull Context context, @NonNull String... subDir) {
        return getAppSpecificStorageDir(context, Environment.DIRECTORY_MOVIES, subDir);
    }

    public static File getAppSpecificAlbumStorageDir(@NonNull Context context, @NonNull String... subDir) {
        return getAppSpecificStorageDir(context, Environment.DIRECTORY_PICTURES, subDir);
    }

    public static File getAppSpecificMusicStorageDir(@NonNull Context context, @NonNull String... subDir) {
        return getAppSpecificStorageDir(context, Environment.DIRECTORY_MUSIC, subDir);
    }

    /**
     * Creates the folder from buildSharedStorageAppDir when it is absent and returns null when it
     * cannot be created, so callers such as insertNewFile must check for null.
     */
    public static File getSharedStorageAppDir(@NonNull final Context context, /*Environment.DIRECTORY_PICTURES*/ @Nullable String type
            , @Nullable String appName) {
        File result = buildSharedStorageAppDir(context, type, appName);
        if (!result.exists()) {
            if (!result.mkdirs()) {
                Log.e("media", "无法创建共享目录下的app文件夹--->"
                        + result.getAbsolutePath());
                return null;
            }
        }
        return result;
    }

    @NonNull
    public static File buildSharedStorageAppDir(@NonNull Context context, @Nullable String type, @Nullable String dir) {
        // Only builds the path and creates nothing; a null or empty dir name falls back to the
        // package name as the folder under the public directory.
        File result = Environment.getExternalStoragePublicDirectory(type);

        result = new File(result, TextUtils.isEmpty(dir) ? context.getPackageName() : dir);
        return result;
    }

    /**
     * scan system media store library, still need use {@link MediaScannerConnection} to connect
     *
     * if your operation based on a file is a File that storage in private directory,
     * you should scan them, after scan the video file uri would in the MediaStore
     */
    public static void scanMedia(final Context context, final String path, String mimeType) {

        // The anonymous client connects itself in its instance initializer, so creating it starts
        // the scan: connect leads to onMediaScannerConnected, which scans the path, and
        // onScanCompleted disconnects.
        MediaScannerConnection.MediaScannerConnectionClient msc = new MediaScannerConnection.MediaScannerConnectionClient() {
            MediaScannerConnection connection;
            {
                connection = new MediaScannerConnection(context, this);
                connection.connect();
            }

            @Override
            public void onMediaScannerConnected() {
                connection.scanFile(path, mimeType);
            }

            @Override
            public void onScanCompleted(String path, Uri uri) {
                connection.disconnect();
            }
        };
    }

    /** @return save file insert into MediaStore Uri */
    public static Uri insertNewFile(final Context context, @NonNull String mimeType, @Nullable String appName, @NonNull String fileName) {
        // The pair gives both the collection to insert into and the public folder to save under,
        // for example "image/png" gives the Images collection and the Pictures folder.
        Pair<Uri, String> mediaTypeInfo = getMediaTypeInfo(mimeType);
        File dir = getSharedStorageAppDir(context, mediaTypeInfo.second, appName);
        if (dir == null) {
            return null;
        }

        File saveFile = new File(dir, fileName);

        String path = saveFile.getAbsolutePath();
        // Below Android 10 a non-null result means the path is already taken; from 10 existV28
        // always returns null, so the rename loop never runs there.
        Uri exist = existV28(context, mimeType, path);
        int i = 1;
        while (exist != null) {
            Log.w("media", "insert文件已存在-->" + path);

            // Each pass starts again from the original fileName and puts "_" plus a counter before
            // the last dot, so "a.jpg" is tried as "a_1.jpg", then "a_2.jpg", and so on until no
            // entry is found.
            StringBuilder newFileName = new StringBuilder(fileName);
            int index = newFileName.lastIndexOf(".");
            // A name without a dot cannot be renamed this way, so the insert is abandoned and null
            // returned.
            if (index == -1) {
                Log.e("media", "缺少文件名后缀--->" + fileName);
                return null;
            } else {
                // name and suffix are split out only for the debug log line.
                String name = newFileName.substring(0, index);
                String suffix = newFileName.substring(index + 1);
                Log.d("media", fileName + "--->" + name + " | . | " + suffix);
                newFileName.insert(index, "_" + i++);
            }

            String newName = newFileName.toString();
            if (TextUtils.isEmpty(newName)) {
                return null;
            }

            saveFile = new File(dir, newName);
            path = saveFile.getAbsolutePath();
            exist = existV28(context, mimeType, path);
        }

        // DATE_ADDED and DATE_MODIFIED hold seconds, so the millisecond clock is divided by 1000;
        // DATE_TAKEN holds milliseconds.
        long nowSeconds = System.currentTimeMillis() / 1000;
        ContentValues values = new ContentValues();
        // TITLE keeps the name the caller asked for, while DISPLAY_NAME carries the possibly
        // renamed file name.
        values.put(MediaStore.MediaColumns.TITLE, fileName);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, saveFile.getName());
        values.put(MediaStore.MediaColumns.DATE_TAKEN, nowSeconds * 1000);
        values.put(MediaStore.MediaColumns.DATE_ADDED, nowSeconds);
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, nowSeconds);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.MediaColumns.DATA, path);

        // Returns the new row's Uri, or whatever the resolver returns if the insert does not
        // succeed.
        Uri uri = context.getContentResolver().insert(mediaTypeInfo.first, values);
        Log.d("media", "save file--->" + path);
        return uri;
    }

    /**
     * Registers a file that already exists on disk; a missing file throws IllegalArgumentException
     * before anything is written. Unlike insertNewFile it also stores SIZE from the file length.
     */
    public static void insertExistFileIntoMediaStore(final Context context, String title, String path, String mimeType) {
        final File file = new File(path);
        if (!file.exists()) {
            throw new IllegalArgumentException("无法访问的File-->" + path);
        }

        long nowSeconds = System.currentTimeMillis() / 1000;
        // A null or empty title is replaced with DIR, a dash and the file name.
        if (TextUtils.isEmpty(title)) {
            title = DIR + "-" + file.getName();
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, title);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.DATE_TAKEN, nowSeconds * 1000);
        values.put(MediaStore.MediaColumns.DATE_ADDED, nowSeconds);
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, nowSeconds);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.MediaColumns.DATA, path);
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        // The collection is chosen from the mime type, so an unmatched type such as
        // "application/pdf" goes into the generic Files collection.
        Pair<Uri, String> mediaTypeInfo = getMediaTypeInfo(mimeType);
        Uri uri = context.getContentResolver().insert(mediaTypeInfo.first, values);
        // The scanner takes the file's own Uri.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));

    }

    /**
     * 作用域存储
     * 使Android10以下扫描机制跟上10
     *
     * @param context context
     * @param path video real path
     * @param mimeType mime type
     */
    @Deprecated
    public static void scopeStorage(final Context context, String path, String mimeType) {
        // A null or empty path or mime type, or a file that does not exist, ends the method
        // without touching the store.
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(mimeType)) {
            return;
        }
        File f = new File(path);
        if (!f.exists()) {
            return;
        }

        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, f.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        // From Android 10 the entry goes into the Movies folder through RELATIVE_PATH, and DATA is
        // used below that level. The entry is always inserted into the video collection, whatever
        // the mime type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MOVIES);
        } else {
            values.put(MediaStore.MediaColumns.DATA, path);
        }
        Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        // Below Android 10 the entry points at the file itself, so nothing is copied: opening its
        // stream would truncate the file.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return;
        }
        // From Android 10 the file bytes are copied into the new store entry. The stream is closed
        // by try-with-resources.
        try (OutputStream outputStream = resolver.openOutputStream(uri)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Files.copy(Paths.get(path), outputStream);
            } else {
                copyFile(path, outputStream);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns a Uri into a path: content Uris are looked up through the DATA column, file Uris give
     * their path part, and a Uri with any other scheme is returned as its string form.
     */
    public static String getVideoPath(Context context, Uri vuri) {
        String vPath;
        // A Uri without a scheme yields null.
        String scheme = vuri.getScheme();
        if (scheme == null) {
            return null;
        }
        if (scheme.equals(ContentResolver.SCHEME_CONTENT)) {
            String[] filePathColumn = {MediaStore.Video.Media.DATA};
            Cursor cursor = context.getContentResolver().query(vuri, filePathColumn, null, null, null);
            // Only the first matching row is read. When the query returns no row, the original uri
            // string comes back as the path. When there is no cursor or the DATA column is absent,
            // the result is null.
            if (cursor == null) {
                return null;
            }
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                if (columnIndex < 0) {
                    cursor.close();
                    return null;
                }
                vPath = cursor.getString(columnIndex);
            } else {
                vPath = vuri.toString();
            }
            cursor.close();
        } else if (scheme.equals(ContentResolver.SCHEME_FILE)) {
            vPath = vuri.getPath();
        } else {
            vPath = vuri.toString();
        }
        return vPath;
    }

    /** @return &lt;{@link Uri}, type&gt; */
    @NonNull
    public static Pair<Uri, String> getMediaTypeInfo(String mimeType) {
        Uri uri;
        String type;
        // Matching is by prefix only, so "video/mp4" selects the Video collection and Movies; a
        // null mimeType would throw from startsWith.
        if (mimeType.startsWith("image")) {
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            type = Environment.DIRECTORY_PICTURES;
        } else if (mimeType.startsWith("audio")) {
            uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            type = Environment.DIRECTORY_MUSIC;
        } else if (mimeType.startsWith("video")) {
            uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            type = Environment.DIRECTORY_MOVIES;
        } else {
            // Any mime type not starting with image, audio or video falls into the external Files
            // collection with the Documents folder.
            uri = MediaStore.Files.getContentUri("external");
            type = Environment.DIRECTORY_DOCUMENTS;
        }
        return Pair.create(uri, type);
    }

    /**
     * Below Android 10 the result is non-null when the path already counts as taken, which
     * insertNewFile uses to decide whether to pick a new name.
     */
    public static Uri existV28(Context context, String mimeType, String path) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // no lookup by _DATA path on Android 10 and above
            return null;
        } else {
            File file = new File(path);
            // When the file is unreadable or absent on disk, the store is queried for a row whose
            // DATA equals the path, and a matching row's _ID is appended to the collection Uri.
            if (!file.canRead() || !file.exists()) {
                Pair<Uri, String> mediaTypePair = getMediaTypeInfo(mimeType);
                String[] projection = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA};
                String selection = MediaStore.MediaColumns.DATA + "=?";
                Cursor cursor = context.getContentResolver().query(mediaTypePair.first, projection, selection, new String[]{path}, null);

                Uri newUri;
                if (cursor == null) {
                    return null;
                }
                // On a fresh cursor moveToNext lands on the first row, so only the first match is
                // used; no match closes the cursor and returns null.
                if (cursor.moveToNext()) {
                    long id = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                    newUri = Uri.withAppendedPath(mediaTypePair.first, String.valueOf(id));
                } else {
                    cursor.close();
                    return null;
                }
                cursor.close();
                return newUri;
            } else {
                // A readable file that exists on disk is reported as taken by parsing its path
                // into a Uri.
                return Uri.parse(path);
            }
        }
    }

    /**
     * On Android 10 and above a recoverable permission failure starts the user's
     * confirmation with {@link #REQUEST_DELETE_CODE} and returns false.
     *
     * @return true if the file was deleted
     */
    public static boolean delete(@NonNull @UiContext Activity activity, @NonNull Uri uri) {
        int delete = 0;
        try {
            // From Android R the Bundle-extras form of delete is used; older versions use the
            // selection-and-arguments form, with both set to null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                delete = activity.getContentResolver().delete(uri, null);
            } else {
                delete = activity.getContentResolver().delete(uri, null, null);
            }
        } catch (SecurityException e) {
            // On Android 10 and above a RecoverableSecurityException carries an action the user
            // can approve; it is launched for a result and false is returned at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (e instanceof RecoverableSecurityException) {
                    RecoverableSecurityException rse = ((RecoverableSecurityException) e);
                    IntentSender intentSender = rse.getUserAction().getActionIntent().getIntentSender();
                    try {
                        activity.startIntentSenderForResult(intentSender, REQUEST_DELETE_CODE, null, 0, 0, 0
                                , null);
                        return false;
                    } catch (IntentSender.SendIntentException ex) {
                        ex.printStackTrace();
                    }
                } else {
                    // Any other SecurityException, or any SecurityException below Android 10, is
                    // rethrown wrapped in a RuntimeException.
                    throw new RuntimeException(e.getMessage(), e);
                }
            } else {
                throw new RuntimeException(e.getMessage(), e);
            }
        }
        // True only when the resolver reports at least one row removed.
        return delete > 0;
    }

    /**
     * Copies the file into outStream in 4 KB chunks and returns true on success; a missing input
     * file or an IOException returns false.
     */
    public static boolean copyFile(String fromFile, OutputStream outStream) {
        File input = new File(fromFile);
        if (!input.exists()) {
            return false;
        }

        // The try-with-resources closes the BufferedOutputStream, which flushes it and also closes
        // the caller's outStream, so the stream cannot be reused after this call.
        try (FileInputStream fis = new FileInputStream(input);
             BufferedInputStream bufferedInputStream = new BufferedInputStream(fis);
             BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(outStream)) {

            byte[] buf = new byte[4096];//4K
            int len;
            while ((len = bufferedInputStream.read(buf)) != -1) {
                bufferedOutputStream.write(buf, 0, len);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }
}
