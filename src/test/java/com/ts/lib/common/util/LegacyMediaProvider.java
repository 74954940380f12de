package com.ts.lib.common.util;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * Test stand-in for the MediaStore of Android 9 and lower (the "media" authority). Robolectric's
 * own media provider behaves as Android 11+ and refuses _data writes. This one keeps every inserted
 * row, _data path included, in memory; a row's id is its place in insert order. Query by id; a
 * row's stream is its _data file; the scanner's "scan_file" call adds a row for the scanned path.
 */
class LegacyMediaProvider extends ContentProvider {
    final List<ContentValues> rows = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        rows.add(new ContentValues(values));
        // Ids start at 1, which is why query and openFile subtract 1 from the parsed id.
        return ContentUris.withAppendedId(uri, rows.size());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        // Only the id in the uri picks the row; selection, args and sortOrder are ignored. An
        // unknown id throws IndexOutOfBoundsException.
        ContentValues row = rows.get((int) ContentUris.parseId(uri) - 1);
        Object[] values = new Object[projection.length];
        for (int i = 0; i < projection.length; i++) {
            // A column missing from the row comes back as null.
            values[i] = row.get(projection[i]);
        }
        cursor.addRow(values);
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String data = rows.get((int) ContentUris.parseId(uri) - 1).getAsString(MediaStore.MediaColumns.DATA);
        // Android 9 and lower opened "w" as "wt", truncating the file.
        return ParcelFileDescriptor.open(new File(data), ParcelFileDescriptor.parseMode("w".equals(mode) ? "wt" : mode));
    }

    /**
     * The method name is not checked: every call adds a Files row for path and returns its uri
     * under EXTRA_STREAM.
     */
    @Override
    public Bundle call(String method, String path, Bundle extras) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, insert(MediaStore.Files.getContentUri("external"), values));
        return out;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * delete and update change nothing and report 0 rows.
     */
    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
