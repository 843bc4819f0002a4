/*
 * Tests a key-value store backed by MultiProcessSharedProvider. Values go in through an Editor
 * chain ending in apply and come out through the MultiProcessShared getters. A change to a key
 * notifies observers on that key's own typed URI. The helpers register a recording observer and
 * count the rows returned by the ALL_TYPE query. The last test checks that a value already in the
 * backing preferences file can be read when the provider is set up after a URI was built.
 */
package com.ss.android.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MultiProcessSharedProviderTest {

    /**
     * With a null Handler, onChange runs directly on the notifying thread, so the list is filled
     * before apply returns to the test. Passing false means only this exact URI is reported.
     */
    private static List<Uri> observe(Context context, Uri uri) {
        final List<Uri> changes = new ArrayList<>();
        context.getContentResolver().registerContentObserver(uri, false, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri changed) {
                changes.add(changed);
            }
        });
        return changes;
    }

    private static int countAll(Context context) {
        Cursor all = context.getContentResolver().query(MultiProcessSharedProvider.getContentUri(
                context, "k", MultiProcessSharedProvider.ALL_TYPE), null, null, null, null);
        // The count is the number of stored keys, for example 2 after count and on are written.
        // The cursor is closed so repeated calls leave nothing open.
        int count = all.getCount();
        all.close();
        return count;
    }

    @Test
    public void valuesWrittenInOneEditAreReadBackAndObserved() {
        Context context = RuntimeEnvironment.getApplication();
        Uri nameUri = MultiProcessSharedProvider.getContentUri(context, "name", MultiProcessSharedProvider.STRING_TYPE);
        // The URI is the authority, then the key, then the type name.
        assertEquals("content://com.ss.android.livechat.MultiProcessSharedProvider/name/string", nameUri.toString());
        List<Uri> changes = observe(context, nameUri);

        MultiProcessSharedProvider.edit(context).putString("name", "room").putInt("count", 3)
                .putLong("time", 1L << 40).putFloat("ratio", 0.5f).putBoolean("on", true).apply();

        MultiProcessSharedProvider.MultiProcessShared shared = MultiProcessSharedProvider.getMultiprocessShared(context);
        assertEquals("room", shared.getString("name", null));
        assertEquals(3, shared.getInt("count", 0));
        assertEquals(1L << 40, shared.getLong("time", 0));
        assertEquals(0.5f, shared.getFloat("ratio", 0), 0);
        assertTrue(shared.getBoolean("on", false));
        // Five keys were written, but only one change is recorded, because the observer watches
        // only the name URI.
        assertEquals("[" + nameUri + "]", changes.toString());
    }

    @Test
    public void removeClearAllRowsAndUnchangedValues() {
        Context context = RuntimeEnvironment.getApplication();
        MultiProcessSharedProvider.MultiProcessShared shared = MultiProcessSharedProvider.getMultiprocessShared(context);
        assertEquals("none", shared.getString("missing", "none"));

        List<Uri> changes = observe(context, MultiProcessSharedProvider.getContentUri(context, "count", MultiProcessSharedProvider.INT_TYPE));
        MultiProcessSharedProvider.edit(context).putInt("count", 1).putBoolean("on", false).apply();
        MultiProcessSharedProvider.edit(context).putInt("count", 1).apply();
        assertEquals(1, changes.size());      // the same value again changes nothing
        assertFalse(shared.getBoolean("on", true));

        // Both keys from the first edit are stored, so the ALL query returns two rows.
        assertEquals(2, countAll(context));

        MultiProcessSharedProvider.Editor editor = MultiProcessSharedProvider.edit(context);
        editor.remove("count");
        editor.apply();
        // After remove and apply, count falls back to the default -1, while on is untouched and
        // stays false.
        assertEquals(-1, shared.getInt("count", -1));
        assertFalse(shared.getBoolean("on", true));
        // clear takes effect without apply: the next read of on returns the default true, and no
        // rows remain.
        MultiProcessSharedProvider.edit(context).clear();
        assertTrue(shared.getBoolean("on", true));
        assertEquals(0, countAll(context));
    }

    @Test
    public void storedValuesAreReadWhenTheUriWasBuiltBeforeTheProviderStarted() {
        Context context = RuntimeEnvironment.getApplication();
        // The URI is built first on purpose. The value is then written straight into the backing
        // preferences file before the provider is set up.
        MultiProcessSharedProvider.getContentUri(context, "name", MultiProcessSharedProvider.STRING_TYPE);
        context.getSharedPreferences("multi_process_config", Context.MODE_PRIVATE).edit().putString("name", "stored").commit();
        Robolectric.setupContentProvider(MultiProcessSharedProvider.class, "com.ss.android.livechat.MultiProcessSharedProvider");
        assertEquals("stored", MultiProcessSharedProvider.getMultiprocessShared(context).getString("name", null));
    }
}
