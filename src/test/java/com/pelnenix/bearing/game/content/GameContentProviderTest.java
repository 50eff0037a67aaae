/*
 * Drives GameContentProvider through the application's ContentResolver. The first test takes
 * player rows through insert, query, update and delete, then bulk-inserts achievements. The second
 * checks that a failed bulk insert leaves no rows, that update URIs report types, and that an
 * unknown table's URI is rejected. The row and count helpers build oid/data values and count the
 * rows a query returns.
 */
package com.pelnenix.bearing.game.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameContentProviderTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    private final Uri players = GameContentProvider.getUri("player");

    @Test
    public void insertQueryUpdateDeleteAndBulkInsert() {
        resolver.insert(players, row("ann", "1"));
        // The URI returned by insert ends in the new row's _id, so querying it matches one row,
        // and parseId recovers that id for the combined selection below.
        Uri bob = resolver.insert(players, row("bob", "2"));
        assertEquals(2, count(players, null, null));
        assertEquals(1, count(bob, null, null));
        assertEquals(1, count(players, "_id = ? AND oid = ?",
                new String[]{String.valueOf(ContentUris.parseId(bob)), "bob"}));

        // Updates go through a per-table update URI; the observer records the notified URI, and
        // the test expects the notification on that same update URI.
        Uri updateUri = GameContentProvider.getUpdateUri("player");
        final Uri[] changed = new Uri[1];
        resolver.registerContentObserver(updateUri, false, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                changed[0] = uri;
            }
        });
        assertEquals(1, resolver.update(updateUri, row("ann", "9"), "oid = ?", new String[]{"ann"}));
        assertEquals(updateUri, changed[0]);
        assertEquals(1, count(players, "data = ?", new String[]{"9"}));

        // Updating and deleting through bob's id URI touch only his row, which leaves ann for the
        // selection-based delete.
        assertEquals(1, resolver.update(bob, row("bob", "5"), null, null));
        assertEquals(1, resolver.delete(bob, null, null));
        assertEquals(1, count(players, null, null));
        assertEquals(1, resolver.delete(players, "oid = ?", new String[]{"ann"}));
        assertEquals(0, count(players, null, null));

        Uri achievements = GameContentProvider.getUri("achievements");
        assertEquals(3, resolver.bulkInsert(achievements,
                new ContentValues[]{row("a", "1"), row("b", "2"), row("c", "3")}));
        assertEquals(3, count(achievements, null, null));
    }

    @Test
    public void failedBulkInsertRollsBackAndTypesAndUnknownUris() {
        ContentValues badRow = row("b", "2");
        badRow.put("no_such_column", "x");
        try {
            // The second row names a column the table lacks, so the call throws; the zero count
            // afterwards means the first row must not persist either.
            resolver.bulkInsert(players, new ContentValues[]{row("a", "1"), badRow});
            fail("a row with an unknown column must throw");
        } catch (SQLException expected) {
            assertEquals(0, count(players, null, null));
        }

        // Update URIs are expected to map to types built from the table name, e.g. player_progress
        // to playerProgressUpdateType, while the plain table URI has none.
        assertEquals("playerUpdateType", resolver.getType(GameContentProvider.getUpdateUri("player")));
        assertEquals("playerProgressUpdateType",
                resolver.getType(GameContentProvider.getUpdateUri("player_progress")));
        assertNull(resolver.getType(players));

        try {
            resolver.query(GameContentProvider.getUri("no_such_table"), null, null, null, null);
            fail("an unknown uri must throw");
        } catch (IllegalArgumentException expected) {
            // expected
        }
    }

    private static ContentValues row(String oid, String data) {
        ContentValues values = new ContentValues();
        values.put("oid", oid);
        values.put("data", data);
        return values;
    }

    private int count(Uri uri, String selection, String[] selectionArgs) {
        try (Cursor cursor = resolver.query(uri, null, selection, selectionArgs, null)) {
            return cursor.getCount();
        }
    }
}
