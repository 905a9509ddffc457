/*
 * Checks NoSqlStore's put and get on one key. A stored string comes back as written, and a second
 * put on the same key replaces the first value. A key never stored reads as the empty string, not
 * as null.
 */
package core;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.storage.NoSqlStore;

/**
 * The encrypted key/value table of the app database (dashboard, menu and ID-card caches).
 */
@RunWith(RobolectricTestRunner.class)
public class NoSqlStoreTest {

    @Test
    public void storedValueIsReadBackAndASecondStoreReplacesIt() {
        NoSqlStore store = NoSqlStore.getInstance();
        store.putEncryptedString("dashboard_icons_key", "{\"dashboard\":[1]}");
        assertEquals("{\"dashboard\":[1]}", store.getString("dashboard_icons_key"));

        store.putEncryptedString("dashboard_icons_key", "{\"dashboard\":[2]}");
        assertEquals("{\"dashboard\":[2]}", store.getString("dashboard_icons_key"));
        assertEquals("", store.getString("side_menu_icons_key"));
    }
}
