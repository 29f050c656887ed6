/*
 * Holds inserted rows in memory under increasing ids and serves each row's bytes from a file named
 * by its id; update, delete, getType and openFile act only on uris ending in a known id.
 */
package media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeSet;

/**
 * Stand-in for Android's MediaStore, which Robolectric lacks: a content provider for the authority
 * "media" that keeps each inserted row's values and stores the entry's bytes in a file of its own.
 * Register it with Robolectric.setupContentProvider(MediaStoreProvider.class, "media").
 */
public final class MediaStoreProvider extends ContentProvider {
    private final Map<Long, ContentValues> rows = new LinkedHashMap<>();
    private File directory;
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        directory = new File(getContext().getFilesDir(), "media");
        return directory.mkdirs() || directory.isDirectory();
    }

    /** The row's id when the uri names one entry, else null. */
    private static Long idOf(Uri uri) {
        String last = uri.getLastPathSegment();
        return (last != null && last.matches("\\d+")) ? Long.valueOf(last) : null;
    }

    /** The file holding the entry's bytes. */
    private File fileOf(Uri uri) throws FileNotFoundException {
        Long id = idOf(uri);
        if (id == null || !rows.containsKey(id)) {
            throw new FileNotFoundException(uri.toString());
        }
        return new File(directory, String.valueOf(id));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = nextId++;
        rows.put(id, new ContentValues(values));
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ContentValues row = rows.get(idOf(uri));
        if (row == null) {
            return 0;
        }
        row.putAll(values);
        return 1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Long id = idOf(uri);
        if (id == null || rows.remove(id) == null) {
            return 0;
        }
        new File(directory, String.valueOf(id)).delete();
        return 1;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(fileOf(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        ContentValues row = rows.get(idOf(uri));
        return (row != null) ? row.getAsString("mime_type") : null;
    }

    /** Lists every row, or the one that the uri names, with the given columns or all of them. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // selection, selectionArgs and sortOrder are ignored here, so rows come back in insertion
        // order, unlike MediaStore, which filters and sorts by them.
        Long id = idOf(uri);
        Map<Long, ContentValues> found = new LinkedHashMap<>(rows);
        if (id != null) {
            found.keySet().retainAll(Collections.singleton(id));
        }
        TreeSet<String> names = new TreeSet<>();
        names.add("_id");
        for (ContentValues row : found.values()) {
            names.addAll(row.keySet());
        }
        String[] columns = (projection != null) ? projection : names.toArray(new String[0]);
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Map.Entry<Long, ContentValues> row : found.entrySet()) {
            MatrixCursor.RowBuilder builder = cursor.newRow();
            for (String column : columns) {
                builder.add("_id".equals(column) ? row.getKey() : row.getValue().get(column));
            }
        }
        return cursor;
    }
}
