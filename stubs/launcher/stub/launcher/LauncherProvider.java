// Stand-in for a launcher's settings content provider (the launcher is a separate app, not
// rebuilt here): an in-memory SQLite database served as content://AUTHORITY/TABLE.
package stub.launcher;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class LauncherProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        return true;
    }

    /** Creates the launcher's table; the first column is its integer key. */
    public void createTable(String table, String... columns) {
        StringBuilder sql = new StringBuilder("CREATE TABLE ").append(table).append(" (")
                .append(columns[0]).append(" INTEGER PRIMARY KEY");
        for (int i = 1; i < columns.length; i++) sql.append(", ").append(columns[i]);
        db.execSQL(sql.append(")").toString());
    }

    public void dropTable(String table) {
        db.execSQL("DROP TABLE " + table);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(uri.getLastPathSegment(), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insertOrThrow(uri.getLastPathSegment(), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(uri.getLastPathSegment(), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(uri.getLastPathSegment(), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
