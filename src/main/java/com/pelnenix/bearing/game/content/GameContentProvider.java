package com.pelnenix.bearing.game.content;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnenix.bearing.client.util.db.database.SQLiteDatabaseHolder;
import com.pelnenix.bearing.game.db.GameDatabaseHelper;
import com.pelnenix.util.CCLogger;

import java.util.ConcurrentModificationException;

/**
 * Serves the game tables under one authority. Every operation resolves its table from the URI and,
 * after a change, notifies observers of the URI it was called with.
 */
public class GameContentProvider extends ContentProvider {

    private static final String TAG = GameContentProvider.class.getSimpleName();

    /**
     * Match codes: 1xx is a table's collection path, 2xx its item path ending in a numeric id, and
     * 3xx its update path. The last two digits name the table. A new table needs entries here and
     * in getTableName.
     */
    private static final UriMatcher uriMatcher;
    /**
     * Assigned in onCreate. Every query and write dereferences it, so it must be set before any of
     * them run.
     */
    private static GameDatabaseHelper database;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.pelnenix.appujuaUpHa7Y.game.provider", getBasePath("achievements"), 100);
        uriMatcher.addURI("com.pelnenix.appujuaUpHa7Y.game.provider", getItemBasePath("achievements"), 200);

        uriMatcher.addURI("com.pelnenix.appujuaUpHa7Y.game.provider", getBasePath("categories"), 101);
        uriMatcher.addURI("com.pelnenix.appujuaUpHa7Y.game.provider", getItemBasePath("categories"), 201);

        uriMatcher.addURI("com.pelnenix.appujuaUpHa7Y.game.provider", getBasePath("game_info"), 102);
        uriMatcher.addURI("com.pelnenix.appujuaUpHa7Y.game.provider", getItemBasePath("game_info"), 202);

        uriMatcher.addURI("com.pelnenix.appujuaUpHa7Y.game.provider", getBasePath("rule_actions"), 103);
        uriMatcher.addURI("com.pelnenix.appujuaUpHa7Y.game.provider", getItemBasePath("rule_actions"), 203);

        uriMatcher.addURI("com.pelnenix.appujuaUpHa7Y.game.provider", getBasePath("player_progress"), 104);
        uriMatcher.addURI("com.pelnenix.appujuaUpHa7Y.game.provider", getItemBasePath("player_progress"), 204);
        uriMatcher.addURI("com.pelnenix.appujuaUpHa7Y.game.provider", getUpdateBasePath("player_progress"), 304);

        uriMatcher.addURI("com.pelnenix.appujuaUpHa7Y.game.provider", getBasePath("player"), 105);
        uriMatcher.addURI("com.pelnenix.appujuaUpHa7Y.game.provider", getItemBasePath("player"), 205);
        uriMatcher.addURI("com.pelnenix.appujuaUpHa7Y.game.provider", getUpdateBasePath("player"), 305);

        uriMatcher.addURI("com.pelnenix.appujuaUpHa7Y.game.provider", getBasePath("player_actions"), 106);
        uriMatcher.addURI("com.pelnenix.appujuaUpHa7Y.game.provider", getItemBasePath("player_actions"), 206);
    }

    /**
     * Will return the base path with the given table. The result will be in the format
     * 'game/' + table_name + '/'
     *
     * @param table
     * @return the base path
     */
    private static String getBasePath(String table) {
        return "game/" + table + "/";
    }

    /**
     * Will return the base path with the given table made to point to a specific item.
     * The result will be in the format 'game/' + table_name + '/#'
     *
     * @param table
     * @return the base path for a specific item
     */
    private static String getItemBasePath(String table) {
        // For example, getItemBasePath("player") gives "game/player/#", where "#" matches one
        // numeric segment such as "game/player/7".
        return getBasePath(table) + "#";
    }

    /**
     * Will return the base path with the given table for an update. The result will be in the format
     * 'game/update/' + table_name + '/'
     *
     * @param table
     * @return the update base path
     */
    private static String getUpdateBasePath(String table) {
        // Putting "update" before the table, as in "game/update/player/", keeps these paths apart
        // from "game/player/". They get their own codes and types but write to the same table.
        return "game/update/" + table + "/";
    }

    /**
     * Will return the base uri for the ContentProvider with the given table.
     *
     * @param table
     * @return the base uri
     */
    public static Uri getUri(String table) {
        // insert appends new row ids to this collection URI, whatever URI it was called with.
        return Uri.parse("content://com.pelnenix.appujuaUpHa7Y.game.provider/" + getBasePath(table));
    }

    /**
     * Will return the base update uri for the ContentProvider with the given table.
     *
     * @param table
     * @return the base update uri
     */
    public static Uri getUpdateUri(String table) {
        return Uri.parse("content://com.pelnenix.appujuaUpHa7Y.game.provider/" + getUpdateBasePath(table));
    }

    @Override
    public boolean onCreate() {
        // The platform calls onCreate before any other callback, so the static helper is ready for
        // the operations below.
        database = new GameDatabaseHelper(getContext());
        return false;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        // Unmatched URIs throw IllegalArgumentException here, before the database is opened. An
        // item URI picks the same table as its collection URI, and its trailing id is added to the
        // selection.
        String tableName = getTableName(uri);
        SQLiteDatabaseHolder sqlDB = database.getWritableDatabase();
        if (uriMatcher.match(uri) / 100 == 2) {
            selection = DatabaseUtils.concatenateWhere(selection, "_id = ?");
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
        }

        // There is no grouping or having clause.
        Cursor cursor = sqlDB.query(
                tableName,
                projection,
                selection,
                selectionArgs,
                null,
                null,
                sortOrder
        );

        // Tying the cursor to the queried URI lets it see notifyChange on that URI. When there is
        // no context, the cursor is returned without this.
        if (cursor != null) {
            ContentResolver resolver = getContentResolver();
            if (resolver != null) {
                // Make sure that potential listeners are getting notified
                cursor.setNotificationUri(resolver, uri);
            }
        }

        return cursor;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        // Only the two update codes have a type. Every other URI, valid or not, yields null rather
        // than an exception.
        String type = null;
        switch (uriMatcher.match(uri)) {
            case 304:
                type = "playerProgressUpdateType";
                break;
            case 305:
                type = "playerUpdateType";
                break;
        }
        return type;
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues contentValues) {
        String tableName = getTableName(uri);
        SQLiteDatabaseHolder sqlDB = database.getWritableDatabase();

        long id = sqlDB.insert(tableName, null, contentValues);

        // Insert successful, so lets notify the UI that the data behind the content provider changed
        Uri resultUri = Uri.EMPTY;
        // Only a non-negative id counts as success. Otherwise Uri.EMPTY is returned and nobody is
        // notified.
        if (id >= 0) {
            resultUri = ContentUris.withAppendedId(getUri(tableName), id);
            notifyChange(uri);
        }

        return resultUri;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        String tableName = getTableName(uri);
        SQLiteDatabaseHolder sqlDB = database.getWritableDatabase();

        if (uriMatcher.match(uri) / 100 == 2) {
            selection = DatabaseUtils.concatenateWhere(selection, "_id = ?");
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
        }

        int rows = 0;
        // Any exception from the delete is logged and passed on to the caller, so no change is
        // notified.
        try {
            rows = sqlDB.delete(
                    tableName,
                    selection,
                    selectionArgs
            );
        } catch (Exception e) {
            CCLogger.error(TAG, e.getMessage());
            throw e;
        }

        if (rows > 0) {
            // Deleting was successful, so lets notify the UI that the data behind the content provider changed
            notifyChange(uri);
        }

        return rows;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues contentValues, String selection,
                      String[] selectionArgs) {
        String tableName = getTableName(uri);
        SQLiteDatabaseHolder sqlDB = database.getWritableDatabase();
        if (uriMatcher.match(uri) / 100 == 2) {
            selection = DatabaseUtils.concatenateWhere(selection, "_id = ?");
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
        }

        int rows = sqlDB.update(
                tableName,
                contentValues,
                selection,
                selectionArgs
        );

        // Observers hear about a change only when at least one row was updated.
        if (rows > 0) {
            // Update was successful, so lets notify the UI that the data behind the content provider changed
            notifyChange(uri);
        }

        return rows;
    }

    @Override
    public int bulkInsert(@NonNull Uri uri, @NonNull ContentValues[] values) {
        String tableName = getTableName(uri);
        SQLiteDatabaseHolder sqlDB = database.getWritableDatabase();

        int rowsAdded = 0;
        // All rows share one transaction. If insertOrThrow throws, the finally block ends it
        // without success, so every row is rolled back and the exception reaches the caller.
        sqlDB.beginTransaction();

        try {
            for (ContentValues cv : values) {
                long rowID = sqlDB.insertOrThrow(tableName, null, cv);
                if (rowID < 0) {
                    break;
                }
                rowsAdded++;
            }

            if (rowsAdded > 0) {
                sqlDB.setTransactionSuccessful();

                // Bulk insert was successful, so lets notify the UI that the data behind the content provider changed
                notifyChange(uri);
            }
        } finally {
            sqlDB.endTransaction();
        }
        return rowsAdded;
    }

    /**
     * Returns the table name from this Uri.
     *
     * @param uri
     * @return A String that is the table name associated with the input uri
     */
    private String getTableName(Uri uri) {
        String tableName = null;
        // The collection, item and update codes of a table all map to one table name.
        switch (uriMatcher.match(uri)) {
            case 100:
            case 200:
                tableName = "achievements";
                break;

            case 101:
            case 201:
                tableName = "categories";
                break;

            case 102:
            case 202:
                tableName = "game_info";
                break;

            case 103:
            case 203:
                tableName = "rule_actions";
                break;

            case 104:
            case 204:
            case 304:
                tableName = "player_progress";
                break;

            case 105:
            case 205:
            case 305:
                tableName = "player";
                break;
            case 106:
            case 206:
                tableName = "player_actions";
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        return tableName;
    }

    /**
     * Returns the ContentResolver of this provider's context.
     *
     * @return ContentResolver
     */
    @Nullable
    private ContentResolver getContentResolver() {
        // getContext() is null until the provider is attached. Callers then skip notifications.
        if (getContext() == null) {
            return null;
        }
        return getContext().getContentResolver();
    }

    /**
     * Takes in the base Uri for data that has been changed. Objects that are subscribed (observing)
     * on this Uri will be notified when this method is called so they can update the UI.
     * If you had a table in your sqlite database called "shoes" the uri observed on would be:
     * <b>content://CONTENT_AUTHORITY/game/shoes/#</b>.
     * Say you had a row with an id of 2, the uri would be:
     * <b>content://CONTENT_AUTHORITY/game/shoes/2</b>
     *
     * @param uri
     */
    private void notifyChange(@NonNull Uri uri) {
        ContentResolver resolver = getContentResolver();
        if (resolver != null) {
            try {
                // A ConcurrentModificationException here is swallowed, so that one change is not
                // delivered.
                resolver.notifyChange(uri, null);
            } catch (ConcurrentModificationException e) {
                // ignored
            }
        }
    }
}
