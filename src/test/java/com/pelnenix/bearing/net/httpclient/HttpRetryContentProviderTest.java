/*
 * Checks that HttpRetryContentProvider keeps rows apart by the oid ending each URI. It inserts
 * under two oids, then updates and deletes one of them and confirms that the other is untouched.
 * It also checks that an update notifies an observer of the same URI.
 */
package com.pelnenix.bearing.net.httpclient;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpRetryContentProviderTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void rowsAreKeptApartByOid() {
        Uri first = HttpRetryContentProvider.getUri("first").build();
        Uri second = HttpRetryContentProvider.getUri("second").build();
        // The values hold only data; the test relies on the provider to fill the oid column from
        // the URI's last segment.
        resolver.insert(first, data("one"));
        resolver.insert(second, data("two"));
        assertEquals("one", readData(first));
        assertEquals("two", readData(second));

        final Uri[] changed = new Uri[1];
        resolver.registerContentObserver(first, false, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                changed[0] = uri;
            }
        });
        assertEquals(1, resolver.update(first, data("changed"), null, null));
        assertEquals(first, changed[0]);
        assertEquals("changed", readData(first));
        assertEquals("two", readData(second));

        assertEquals(1, resolver.delete(first, null, null));
        // After the delete, a query under the first oid must return nothing, while the second
        // oid's row survives.
        try (Cursor cursor = resolver.query(first, null, null, null, null)) {
            assertEquals(0, cursor.getCount());
        }
        assertEquals("two", readData(second));
    }

    private static ContentValues data(String value) {
        ContentValues values = new ContentValues();
        values.put("data", value);
        return values;
    }

    /**
     * Besides reading the value, this asserts exactly one row per oid, so a duplicate insert under
     * the same URI would fail here.
     */
    private String readData(Uri uri) {
        try (Cursor cursor = resolver.query(uri, new String[]{"data"}, null, null, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }
}
