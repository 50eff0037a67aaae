package com.pelnenix.bearing.client.eventguide.model;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.pelnenix.bearing.client.util.db.database.SQLiteDatabaseHolder;

/**
 * Serves one table of rows keyed by an oid column, in a database of the provider's own. Its URIs,
 * from getUri, end in the oid of the rows they stand for, and every change notifies the URI it was
 * called with.
 */
public abstract class EventBasedContentProvider extends ContentProvider {

    private SQLiteOpenHelper openHelper;

    /**
     * @return the name of the column that holds each row's oid
     */
    public abstract String getOidColumn();

    /**
     * @return the name of the table that this provider serves
     */
    public abstract String getTableName();

    /**
     * Will return a builder of the uri for the rows of the given oid. The result will be in the
     * format 'content://' + authority + '/' + path + '/' + oid
     *
     * @param authority the provider's authority
     * @param oid       the oid of the rows
     * @param path      the path before the oid
     * @return the uri builder
     */
    public static Uri.Builder getUri(String authority, String oid, String path) {
        return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(authority)
                .appendPath(path).appendPath(oid);
    }

    @Override
    public boolean onCreate() {
        openHelper = new SQLiteOpenHelper(getContext(), getTableName() + ".db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + getTableName() + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + getOidColumn() + " TEXT, data TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        Cursor cursor = getDatabase().query(getTableName(), projection, getOidSelection(selection),
                getOidSelectionArgs(uri, selectionArgs), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues contentValues) {
        ContentValues row = contentValues == null ? new ContentValues() : new ContentValues(contentValues);
        row.put(getOidColumn(), uri.getLastPathSegment());
        if (getDatabase().insert(getTableName(), null, row) < 0) {
            return null;
        }
        notifyChange(uri);
        return uri;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        int rows = getDatabase().delete(getTableName(), getOidSelection(selection),
                getOidSelectionArgs(uri, selectionArgs));
        if (rows > 0) {
            notifyChange(uri);
        }
        return rows;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues contentValues, String selection,
                      String[] selectionArgs) {
        int rows = getDatabase().update(getTableName(), contentValues, getOidSelection(selection),
                getOidSelectionArgs(uri, selectionArgs));
        if (rows > 0) {
            notifyChange(uri);
        }
        return rows;
    }

    private SQLiteDatabaseHolder getDatabase() {
        return new SQLiteDatabaseHolder(openHelper.getWritableDatabase());
    }

    /**
     * Returns the selection of the rows of the uri's oid, narrowed by the caller's selection.
     */
    private String getOidSelection(String selection) {
        return DatabaseUtils.concatenateWhere(selection, getOidColumn() + " = ?");
    }

    /**
     * Returns the caller's selection arguments followed by the uri's oid.
     */
    private String[] getOidSelectionArgs(Uri uri, String[] selectionArgs) {
        return DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
    }

    private void notifyChange(@NonNull Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }
}
