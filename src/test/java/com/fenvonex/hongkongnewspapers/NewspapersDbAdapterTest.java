/*
 * Exercises the newspaper database under Robolectric in two ways: through the content provider
 * reached by the application's ContentResolver at DB_URI, and through a NewspapersDbAdapter opened
 * directly on the application. Each test starts either from the seeded list of 42 app rows,
 * ordered 1 to 42 by name, or from an older database file that oldDatabase writes before the
 * adapter first opens it. Small helpers read keys, single columns and order numbers back through
 * the resolver, so assertions check stored rows. Newspaper.sortType is static and shared, so the
 * After hook puts it back to "order" after every test.
 */
package com.fenvonex.hongkongnewspapers;

import static com.fenvonex.hongkongnewspapers.NewspapersDbAdapter.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NewspapersDbAdapterTest {

    /**
     * Queries, inserts, updates and deletes on DB_URI all go through this resolver, and notified()
     * inspects the same resolver's shadow for change notifications.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();

    @After
    public void resetSortType() {
        // The adapter's list queries read this static field, so a test that changes it would
        // otherwise leak its sort mode into later tests run in the same JVM.
        Newspaper.sortType = "order";
    }

    /**
     * Reads the cursor from its current position to the end and then closes it, so the cursor
     * cannot be reused. getColumnIndexOrThrow fails if NEWSPAPER_KEY was not in the projection.
     */
    private static List<String> keys(Cursor c) {
        List<String> keys = new ArrayList<>();
        while (c.moveToNext()) {
            keys.add(c.getString(c.getColumnIndexOrThrow(NEWSPAPER_KEY)));
        }
        c.close();
        return keys;
    }

    /**
     * Returns one column of the first matching row as a string, even for integer columns. A key
     * with no row fails the assertion, with the key as the message, instead of returning null.
     */
    private String column(String key, String column) {
        Cursor c = resolver.query(DB_URI, new String[] { column }, NEWSPAPER_KEY + "=?", new String[] { key }, null);
        assertTrue(key, c.moveToFirst());
        String value = c.getString(0);
        c.close();
        return value;
    }

    private int order(String key) {
        return Integer.parseInt(column(key, NEWSPAPER_ORDER));
    }

    /**
     * A complete row marked as added by "user", with the name equal to the key and order 1. The
     * insert tests expect it to land at order 1 and push every other row down by one.
     */
    private ContentValues userRow(String key) {
        ContentValues values = new ContentValues();
        values.put(NEWSPAPER_KEY, key);
        values.put(NEWSPAPER_NAME, key);
        values.put(NEWSPAPER_URL, "https://" + key);
        values.put(NEWSPAPER_WEBURL, "https://" + key);
        values.put(NEWSPAPER_TYPE, "news");
        values.put(NEWSPAPER_ADDEDBY, "user");
        values.put(NEWSPAPER_IS_DELETED, 0);
        values.put(NEWSPAPER_ORDER, 1);
        return values;
    }

    /**
     * Packs a move request for update: an action code, the row key under "_id", and the row's
     * current order. Action 1 moves a row up one step and action 2 moves it down one. For example,
     * action(1, "am730", 2) swaps am730 with alltop at 1.
     */
    private ContentValues action(int action, String key, int from) {
        ContentValues values = new ContentValues();
        values.put(NEWSPAPER_ACTION, action);
        values.put("_id", key);
        values.put(NEWSPAPER_ORDER, from);
        return values;
    }

    /**
     * Counts only notifications sent for exactly DB_URI since the test began; a notification for
     * any other URI does not match equals.
     */
    private boolean notified() {
        return shadowOf(resolver).getNotifiedUris().stream().anyMatch(n -> n.uri.equals(DB_URI));
    }

    @Test
    public void firstUseSeedsAppRowsNumberedByName() {
        Cursor c = resolver.query(DB_URI, new String[] { NEWSPAPER_NAME, NEWSPAPER_ORDER, NEWSPAPER_ADDEDBY }, null, null, NEWSPAPER_ORDER);
        List<String> names = new ArrayList<>();
        while (c.moveToNext()) {
            names.add(c.getString(0));
            // Each row's order must equal its 1-based position in the ordered result, which proves
            // the orders run 1 to 42 with no gap or duplicate.
            assertEquals(names.size(), c.getInt(1));
            assertEquals("app", c.getString(2));
        }
        c.close();
        assertEquals(42, names.size());
        List<String> sorted = new ArrayList<>(names);
        // Sorting a copy case-insensitively and comparing it with the query order shows that
        // seeding numbered the rows by name, ignoring case.
        sorted.sort(String.CASE_INSENSITIVE_ORDER);
        assertEquals(sorted, names);
        assertTrue(app.getDatabasePath("newspapersdata.db").exists());
    }

    @Test
    public void providerQueryAppliesSelectionAndSortOrder() {
        // Selection, arguments and sort order pass straight through: the four tech rows come back
        // highest order first, and the one-column projection yields exactly one column.
        Cursor c = resolver.query(DB_URI, new String[] { NEWSPAPER_KEY }, NEWSPAPER_TYPE + "=?", new String[] { "tech" }, NEWSPAPER_ORDER + " DESC");
        assertEquals(1, c.getColumnCount());
        assertEquals(Arrays.asList("hkgolden", "unwire", "newmobilelife", "gamercomtw"), keys(c));
    }

    @Test
    public void providerInsertPutsRowAtTop() {
        // Insert returns DB_URI itself, not a per-row URI. The new row takes order 1, alltop moves
        // from 1 to 2, and hkgolden moves from 42 to 43.
        assertEquals(DB_URI, resolver.insert(DB_URI, userRow("mine")));
        assertEquals(1, order("mine"));
        assertEquals(2, order("alltop"));
        assertEquals(43, order("hkgolden"));
        assertTrue(notified());
    }

    @Test
    public void providerInsertWithoutNameThrows() {
        ContentValues values = userRow("mine");
        values.remove(NEWSPAPER_NAME);
        // Without a name the insert fails, and the provider reports this as an SQLException whose
        // message names DB_URI.
        SQLException e = assertThrows(SQLException.class, () -> resolver.insert(DB_URI, values));
        assertEquals("Failed to insert row into " + DB_URI, e.getMessage());
    }

    @Test
    public void providerMovesRowOneStepAsFirstCall() {
        resolver.update(DB_URI, action(1, "am730", 2), null, null);
        assertEquals(1, order("am730"));
        assertEquals(2, order("alltop"));

        // Action 2 undoes the previous move, swapping am730 at 1 with alltop at 2.
        resolver.update(DB_URI, action(2, "am730", 1), null, null);
        assertEquals(2, order("am730"));
        assertEquals(1, order("alltop"));

        // nothing moves past either end
        resolver.update(DB_URI, action(1, "alltop", 1), null, null);
        resolver.update(DB_URI, action(2, "hkgolden", 42), null, null);
        assertEquals(1, order("alltop"));
        // 42 is the last position because the seeded list has exactly 42 rows.
        assertEquals(42, order("hkgolden"));
    }

    @Test
    public void providerUpdatesValuesAndRestoresToTop() {
        ContentValues values = new ContentValues();
        values.put(NEWSPAPER_ACTION, 3);
        values.put(NEWSPAPER_NAME, "ESPN HK");
        // Action 3 with a selection writes the given values to the matching rows but leaves espn
        // at order 4.
        resolver.update(DB_URI, values, NEWSPAPER_KEY + "=?", new String[] { "espn" });
        assertEquals("ESPN HK", column("espn", NEWSPAPER_NAME));
        assertEquals(4, order("espn"));

        // Delete takes the key as its selection string. Deleting espn at 4 closes the gap: googleh
        // moves from 5 to 4 and hkgolden to 41. Action 4 with is_deleted 0 and order 1 then brings
        // espn back to the top and pushes every row down by one, leaving googleh at 5 and hkgolden
        // at 42 again.
        resolver.delete(DB_URI, "espn", null);
        values = new ContentValues();
        values.put(NEWSPAPER_ACTION, 4);
        values.put(NEWSPAPER_IS_DELETED, 0);
        values.put(NEWSPAPER_ORDER, 1);
        resolver.update(DB_URI, values, NEWSPAPER_KEY + "=?", new String[] { "espn" });
        assertEquals(1, order("espn"));
        assertEquals(2, order("alltop"));
        assertEquals(5, order("googleh"));
        assertEquals(42, order("hkgolden"));
    }

    @Test
    public void providerDeleteAsFirstCallFlagsAppRow() {
        // The app row stays in the table, flagged with is_deleted "1". The rows after it still
        // move up one: googleh 5 to 4, hkgolden 42 to 41.
        assertEquals(1, resolver.delete(DB_URI, "espn", null));
        assertEquals("1", column("espn", NEWSPAPER_IS_DELETED));
        assertEquals(4, order("googleh"));
        assertEquals(41, order("hkgolden"));
    }

    @Test
    public void providerDeleteRemovesUserRow() {
        resolver.insert(DB_URI, userRow("mine"));
        // A user row is removed entirely, and alltop, which the insert pushed to 2, returns to 1.
        resolver.delete(DB_URI, "mine", null);
        Cursor c = resolver.query(DB_URI, null, NEWSPAPER_KEY + "=?", new String[] { "mine" }, null);
        assertEquals(0, c.getCount());
        c.close();
        assertEquals(1, order("alltop"));
    }

    @Test
    public void listsFollowSortTypeAndLeaveOutDeletedRows() {
        // open() returns the adapter, so it can be chained. After setup, hkgolden sits at order 1,
        // four rows are favorites, unwire's counter is 2 and scmp's is 1, and two rows are
        // deleted, one of them a favorite.
        NewspapersDbAdapter adapter = new NewspapersDbAdapter(app).open();
        adapter.shiftOrder(app, 42, 1);
        for (String key : new String[] { "hkgolden", "scmp", "unwire", "rthk" }) {
            adapter.setFavorite(key, true);
        }
        adapter.incrementCounter("unwire");
        adapter.incrementCounter("unwire");
        adapter.incrementCounter("scmp");
        adapter.deleteNewspaper("gamercomtw");
        adapter.deleteNewspaper("rthk");

        List<String> all = keys(adapter.fetchNewspapersByType("all"));
        // 42 rows minus the two deleted ones. The favorite rthk is also left out of the favorites
        // list below.
        assertEquals(40, all.size());
        assertFalse(all.contains("gamercomtw") || all.contains("rthk"));
        assertEquals(Arrays.asList("hkgolden", "alltop"), all.subList(0, 2));
        assertEquals(Arrays.asList("hkgolden", "scmp", "unwire"), keys(adapter.fetchNewspapersByType("favorites")));
        assertEquals(Arrays.asList("hkgolden", "newmobilelife", "unwire"), keys(adapter.fetchNewspapersByType("tech")));

        // In "az" mode names decide the order, not keys, which is why hkgolden comes after unwire.
        Newspaper.sortType = "az";
        assertEquals(Arrays.asList("alltop", "am730"), keys(adapter.fetchNewspapersByType("all")).subList(0, 2));
        assertEquals(Arrays.asList("scmp", "unwire", "hkgolden"), keys(adapter.fetchNewspapersByType("favorites")));
        assertEquals(Arrays.asList("newmobilelife", "unwire", "hkgolden"), keys(adapter.fetchNewspapersByType("tech")));

        // In "usage" mode unwire (2) comes before scmp (1), and rows whose counter is still 0
        // follow them.
        Newspaper.sortType = "usage";
        assertEquals(Arrays.asList("unwire", "scmp"), keys(adapter.fetchNewspapersByType("all")).subList(0, 2));
        assertEquals(Arrays.asList("unwire", "scmp", "hkgolden"), keys(adapter.fetchNewspapersByType("favorites")));
        assertEquals(Arrays.asList("unwire", "newmobilelife", "hkgolden"), keys(adapter.fetchNewspapersByType("tech")));
    }

    @Test
    public void favoritesAreSetAndCleared() {
        NewspapersDbAdapter adapter = new NewspapersDbAdapter(app).open();
        // A freshly seeded database has no favorites; setting and then clearing one flag returns
        // hasFavorites to false.
        assertFalse(adapter.hasFavorites());
        adapter.setFavorite("espn", true);
        assertTrue(adapter.hasFavorites());
        adapter.setFavorite("espn", false);
        assertFalse(adapter.hasFavorites());
    }

    @Test
    public void countersAddUp() {
        NewspapersDbAdapter adapter = new NewspapersDbAdapter(app).open();
        // The total sums every row's counter: 0 at first, then 2 + 1 = 3.
        assertEquals(0, adapter.getTotalCounter());
        adapter.incrementCounter("espn");
        adapter.incrementCounter("espn");
        adapter.incrementCounter("scmp");
        assertEquals(3, adapter.getTotalCounter());
    }

    @Test
    public void shiftOrderMovesUpAndDown() {
        NewspapersDbAdapter adapter = new NewspapersDbAdapter(app).open();
        // shiftOrder(app, from, to) moves the row at 5 (googleh) to 2. Rows 2 to 4 each move down
        // one (am730 to 3, espn to 5), and hongkongherald at 6 is untouched.
        assertTrue(adapter.shiftOrder(app, 5, 2));
        assertTrue(notified());
        assertEquals(2, order("googleh"));
        assertEquals(3, order("am730"));
        assertEquals(5, order("espn"));
        assertEquals(6, order("hongkongherald"));

        // Moving googleh from 2 back to 5 moves rows 3 to 5 up one: am730 returns to 2 and espn to
        // 4.
        assertTrue(adapter.shiftOrder(app, 2, 5));
        assertEquals(5, order("googleh"));
        assertEquals(2, order("am730"));
        assertEquals(4, order("espn"));

        // Moving the first row to the last moves every other row up one, so hkgolden goes from 42
        // to 41.
        assertTrue(adapter.shiftOrder(app, 1, 42));
        assertEquals(42, order("alltop"));
        assertEquals(1, order("am730"));
        assertEquals(41, order("hkgolden"));
    }

    @Test
    public void shiftOrderMovesLastRowToTop() {
        NewspapersDbAdapter adapter = new NewspapersDbAdapter(app).open();
        // The reverse case: every row from 1 to 41 moves down one, so rthk goes from 41 to 42.
        assertTrue(adapter.shiftOrder(app, 42, 1));
        assertTrue(notified());
        assertEquals(1, order("hkgolden"));
        assertEquals(2, order("alltop"));
        assertEquals(42, order("rthk"));
    }

    @Test
    public void deleteNewspaperFlagsAppRowAndRemovesUserRow() {
        resolver.insert(DB_URI, userRow("mine"));
        NewspapersDbAdapter adapter = new NewspapersDbAdapter(app).open();
        // The inserted user row took order 1; removing it returns alltop to 1. Deleting the app
        // row alltop then flags it and moves am730 to 1 and hkgolden to 41.
        adapter.deleteNewspaper("mine");
        assertFalse(adapter.existsKey("mine"));
        assertEquals(1, order("alltop"));

        adapter.deleteNewspaper("alltop");
        assertTrue(adapter.isDeletedKey("alltop"));
        assertEquals(1, order("am730"));
        assertEquals(41, order("hkgolden"));
    }

    @Test
    public void keyLookUps() {
        resolver.insert(DB_URI, userRow("mine"));
        NewspapersDbAdapter adapter = new NewspapersDbAdapter(app).open();
        assertTrue(adapter.existsKey("espn"));
        assertFalse(adapter.existsKey("nope"));
        assertTrue(adapter.isUserAdded("mine"));
        assertFalse(adapter.isUserAdded("espn"));
        assertFalse(adapter.isDeletedKey("espn"));
    }

    @Test
    public void updateNewspapersUpdatesRestoresAndInserts() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        NewspapersDbAdapter adapter = new NewspapersDbAdapter(app).open();
        adapter.deleteNewspaper("rthk");
        // Each string is a comma-separated list of column=value pairs. Existing keys are updated
        // in place, the deleted rthk is restored, and unknown keys are inserted. The return value
        // joins the inserted names with ", " in list order.
        String inserted = adapter.updateNewspapers(activity, new ArrayList<>(Arrays.asList(
                "newspaper_key=espn,newspaper_name=ESPN HK",
                "newspaper_key=rthk",
                "newspaper_key=new1,newspaper_name=New One,newspaper_url=u1,newspaper_web_url=w1,newspaper_type=news",
                "newspaper_key=new2,newspaper_name=New Two,newspaper_url=u2,newspaper_web_url=w2,newspaper_type=tech")));
        assertEquals("New One, New Two", inserted);
        // Restored and inserted rows go to the top, each later one above the one before, so espn
        // is pushed from 4 to 7. The inserted rows are not marked user-added and appear as
        // favorites.
        assertEquals(Arrays.asList("new2", "new1", "rthk", "alltop"), keys(adapter.fetchNewspapersByType("all")).subList(0, 4));
        assertFalse(adapter.isDeletedKey("rthk"));
        assertFalse(adapter.isUserAdded("new1"));
        assertEquals(Arrays.asList("new2", "new1"), keys(adapter.fetchNewspapersByType("favorites")));
        assertEquals(7, order("espn"));
        assertEquals("ESPN HK", column("espn", NEWSPAPER_NAME));
        // A line for an existing key inserts nothing, so the result is empty, and its counter
        // value 3 becomes the whole total.
        assertEquals("", adapter.updateNewspapers(activity, new ArrayList<>(Arrays.asList("newspaper_key=espn,counter=3"))));
        assertEquals(3, adapter.getTotalCounter());
    }

    /**
     * Writes a database at the given version before any adapter opens it, so the first open runs
     * the upgrade. names drops each type word ("newspaper_key text,counter integer" becomes
     * "newspaper_key,counter"), and marks turns each name into "?". Row values must follow the
     * column order.
     */
    private void oldDatabase(int version, String columns, Object[]... rows) {
        SQLiteDatabase db = app.openOrCreateDatabase("newspapersdata.db", 0, null);
        db.execSQL("create table newspapers (_id integer primary key autoincrement, " + columns + ")");
        String names = columns.replaceAll(" [^,]*", "");
        String marks = names.replaceAll("[^,]+", "?");
        for (Object[] row : rows) {
            db.execSQL("insert into newspapers (" + names + ") values (" + marks + ")", row);
        }
        db.setVersion(version);
        db.close();
    }

    private static final String VERSION_7_COLUMNS = "newspaper_key text,newspaper_name text,newspaper_url text,newspaper_type text,newspaper_addedby text,counter integer";
    private static final String VERSION_20_COLUMNS = VERSION_7_COLUMNS + ",newspaper_web_url text,newspaper_is_favorite integer,newspaper_is_deleted integer,newspaper_order integer";

    @Test
    public void upgradeFromVersion7KeepsUserRowsAndCounters() {
        // Upgrading from version 7 drops the unknown app key "gone" and its counter, so the total
        // is 5 + 2 = 7. The user row survives with its apostrophe turned into a backtick, giving
        // 42 + 1 = 43 rows, and it is the only favorite.
        oldDatabase(7, VERSION_7_COLUMNS,
                new Object[] { "espn", "ESPN", "u", "sport", "app", 5 },
                new Object[] { "gone", "Gone", "u", "news", "app", 1 },
                new Object[] { "mine's", "Mine", "u", "news", "user", 2 });
        NewspapersDbAdapter adapter = new NewspapersDbAdapter(app).open();
        assertFalse(adapter.existsKey("gone"));
        assertTrue(adapter.isUserAdded("mine`s"));
        assertEquals(7, adapter.getTotalCounter());
        List<String> all = keys(adapter.fetchNewspapersByType("all"));
        assertEquals(43, all.size());
        assertEquals(Arrays.asList("mine`s", "espn", "alltop", "am730"), all.subList(0, 4));
        assertEquals(43, order("hkgolden"));
        assertEquals(Arrays.asList("mine`s"), keys(adapter.fetchNewspapersByType("favorites")));
    }

    @Test
    public void upgradeFromVersion20KeepsAppRowState() {
        // Upgrading from version 20 keeps each row's deleted flag, counter, favorite flag and
        // order. espn is a favorite but deleted, so only scmp is listed. The remaining seeded rows
        // follow from order 4 to 43.
        oldDatabase(20, VERSION_20_COLUMNS,
                new Object[] { "espn", "ESPN", "u", "sport", "app", 3, "w", 1, 1, 2 },
                new Object[] { "scmp", "SCMP", "u", "news", "app", 0, "w", 1, 0, 3 },
                new Object[] { "mine", "Mine", "u", "news", "user", 0, "w", 0, 0, 1 });
        NewspapersDbAdapter adapter = new NewspapersDbAdapter(app).open();
        assertTrue(adapter.isDeletedKey("espn"));
        assertEquals(3, adapter.getTotalCounter());
        assertEquals(Arrays.asList("scmp"), keys(adapter.fetchNewspapersByType("favorites")));
        assertEquals(1, order("mine"));
        assertEquals(2, order("espn"));
        assertEquals(3, order("scmp"));
        assertEquals(4, order("alltop"));
        assertEquals(43, order("hkgolden"));
    }

    @Test
    public void upgradeFromVersion19ResetsAppFavorites() {
        // Upgrading from version 19 clears the favorite flag on app rows, even though the table
        // already has that column.
        oldDatabase(19, VERSION_20_COLUMNS,
                new Object[] { "espn", "ESPN", "u", "sport", "app", 0, "w", 1, 0, 1 });
        assertFalse(new NewspapersDbAdapter(app).open().hasFavorites());
    }

    @Test
    public void toIntCheckedRejectsLostBits() {
        // 1L << 32 is 4294967296, which needs 33 bits, so the conversion throws instead of
        // truncating to 0.
        assertEquals(58, toIntChecked(58L));
        assertThrows(IllegalArgumentException.class, () -> toIntChecked(1L << 32));
    }
}
