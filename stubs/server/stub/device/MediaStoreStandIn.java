// Stand-in for the phone's media store (the provider behind MediaStore's "media" authority): an inserted image gets a
// row and a file in the Pictures folder under its display name, which openFile reads and writes. As the platform does
// for apps of this target SDK, it refuses an insert or update that names the file path (_data). Host.start()
// registers it for the tests and the launcher.
package stub.device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedHashMap;
import java.util.Map;

public class MediaStoreStandIn extends ContentProvider {

    private final Map<Long, ContentValues> rows = new LinkedHashMap<>();
    private long lastId;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        refuseData(values);
        ContentValues row = new ContentValues(values);
        long id = ++lastId;
        if (!row.containsKey(MediaStore.MediaColumns.DISPLAY_NAME)) {
            row.put(MediaStore.MediaColumns.DISPLAY_NAME, "IMG_" + id + ".jpg");
        }
        row.put(MediaStore.MediaColumns._ID, id);
        rows.put(id, row);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        String[] columns = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.MIME_TYPE};
        MatrixCursor cursor = new MatrixCursor(columns);
        for (ContentValues row : rows.values()) {
            if (isAll(uri) || row.getAsLong(MediaStore.MediaColumns._ID) == ContentUris.parseId(uri)) {
                cursor.addRow(new Object[]{row.get(columns[0]), row.get(columns[1]), row.get(columns[2])});
            }
        }
        return cursor;
    }

    @Override
    public synchronized String getType(Uri uri) {
        ContentValues row = isAll(uri) ? null : rows.get(ContentUris.parseId(uri));
        return row == null ? null : row.getAsString(MediaStore.MediaColumns.MIME_TYPE);
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        refuseData(values);
        ContentValues row = isAll(uri) ? null : rows.get(ContentUris.parseId(uri));
        if (row == null || values.containsKey(MediaStore.MediaColumns.DISPLAY_NAME)) {
            return 0;
        }
        row.putAll(values);
        return 1;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        File file = isAll(uri) ? null : file(rows.get(ContentUris.parseId(uri)));
        if (file == null) {
            return 0;
        }
        rows.remove(ContentUris.parseId(uri));
        file.delete();
        return 1;
    }

    @Override
    public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = isAll(uri) ? null : file(rows.get(ContentUris.parseId(uri)));
        if (file == null) {
            throw new FileNotFoundException("No item at " + uri);
        }
        file.getParentFile().mkdirs();
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    private static void refuseData(ContentValues values) {
        if (values != null && values.containsKey(MediaStore.MediaColumns.DATA)) {
            throw new IllegalArgumentException("Mutation of _data is not allowed.");
        }
    }

    private static boolean isAll(Uri uri) {
        String last = uri.getLastPathSegment();
        return last == null || !last.matches("\\d+");
    }

    private static File file(ContentValues row) {
        return row == null ? null : new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
    }
}
