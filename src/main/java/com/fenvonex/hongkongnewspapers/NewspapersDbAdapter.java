/*
 * Keeps a list of newspapers in one SQLite table and serves it both as a ContentProvider and as an
 * adapter that activities call directly. The nested helper creates the table, seeds it from a
 * built-in array and, on upgrade, rebuilds the app-supplied rows while carrying over each key's
 * counter, order, deleted and favorite values. Every adapter method works through the shared
 * database field, so a Context-built instance must call open() first, while the provider methods
 * set that field from the helper at the start of each call. The newspaper_order column is a
 * 1-based display position that the insert, move and delete paths shift up or down.
 * updateNewspapers parses key=value lists and sends each entry back through the ContentResolver as
 * an insert or an update, so listeners hear of it via notifyChange.
 */
package com.fenvonex.hongkongnewspapers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * One class plays two roles: Android instantiates it as the provider through the no-argument
 * constructor, and app code creates it with a Context and calls open(). Both roles share the
 * fields below.
 */
@SuppressLint("ParserError")
public class NewspapersDbAdapter extends ContentProvider {

    /**
     * Handle used by every query and update. open() sets it, and each provider method reassigns it
     * before calling adapter methods such as isUserAdded or moveNewspaper, which read it.
     */
    private SQLiteDatabase database;
    /**
     * Created either by open() or by the provider's onCreate(). The provider methods get their
     * database from it on each call.
     */
    private NewspaperDbHelper dbHelper;
    /**
     * Set only by the one-argument constructor and handed to the helper in open(). On the provider
     * path it stays null and getContext() is used instead.
     */
    private Context context;

    /**
     * Column names of the newspapers table. They also serve as ContentValues keys passed through
     * the provider's insert and update.
     */
    public static final String NEWSPAPER_KEY = "newspaper_key";
    public static final String NEWSPAPER_NAME = "newspaper_name";
    public static final String NEWSPAPER_URL = "newspaper_url";
    public static final String NEWSPAPER_WEBURL = "newspaper_web_url";
    public static final String NEWSPAPER_TYPE = "newspaper_type";
    public static final String NEWSPAPER_IS_FAVORITE = "newspaper_is_favorite";
    public static final String NEWSPAPER_IS_DELETED = "newspaper_is_deleted";
    public static final String NEWSPAPER_ORDER = "newspaper_order";
    public static final String NEWSPAPER_ADDEDBY = "newspaper_addedby";
    /**
     * Usage count per newspaper. incrementCounter raises it, getTotalCounter sums it, and the
     * usage sorts order by it descending.
     */
    public static final String COUNTER = "counter";

    /**
     * Not a column but a ContentValues key. update() reads it to pick actions 1 to 4, and actions
     * 3 and 4 remove it before writing the values to the table.
     */
    public static final String NEWSPAPER_ACTION = "action";

    private static final String DATABASE_NAME = "newspapersdata.db";
    private static final String DATABASE_TABLE = "newspapers";
    /**
     * SQLiteOpenHelper compares this with the stored version, and raising it makes onUpgrade run,
     * which rebuilds every app-added row from the seed array.
     */
    private static final int DATABASE_VERSION = 58;

    public static final Uri BASE_URI = Uri.parse("content://com.fenvonex.hongkongnewspapers.NewspaperProvider");
    /**
     * Resolves to the authority followed by the database file name. updateNewspapers sends its
     * inserts and updates to this URI, and shiftOrder notifies it.
     */
    public static final Uri DB_URI = Uri.withAppendedPath(BASE_URI, DATABASE_NAME);

    private static final UriMatcher URI_MATCHER;

    /**
     * Narrows a long and throws if the value does not fit. For example 5L returns 5, while
     * 2147483648L casts to -2147483648, which differs from the input and triggers the exception.
     */
    public static int toIntChecked(long value) {
        int asInt = (int) value;
        if (asInt != value) throw new IllegalArgumentException(value + " cannot be cast to int without changing its value.");
        return asInt;
    }

    // Prepare the NewspaperProvider URI's
    static {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI("com.fenvonex.hongkongnewspapers.NewspaperProvider", "newspapersdata.db", 1);
        URI_MATCHER.addURI("com.fenvonex.hongkongnewspapers.NewspaperProvider", "newspapersdata.db", 2);
        URI_MATCHER.addURI("com.fenvonex.hongkongnewspapers.NewspaperProvider", "newspapersdata.db", 3);
    }

    /**
     * Owns creation, seeding, upgrade and the order-renumbering helpers, all of which take the
     * database as a parameter instead of using the outer field.
     */
    private static class NewspaperDbHelper extends SQLiteOpenHelper {

        /**
         * Each row is key, display name, mobile URL, web URL and type, in that column order for
         * seedNewspapers. The type values are the ones fetchNewspapersByType filters on. Keys are
         * how onUpgrade matches saved counters and flags to rows, so renaming a key resets that
         * entry's usage, order and favorite state.
         */
        public final String[][] SEED_NEWSPAPERS = {
                {"am730", "AM730", "https://www.am730.com.hk", "https://www.am730.com.hk", "news"},
                {"alltop", "Alltop Hong Kong", "https://www.alltop.com", "https://hong-kong.alltop.com", "news"},
                {"baidunews", "百度新闻", "http://news.baidu.com/", "http://news.baidu.com/", "news"},
                {"bastillepost", "巴士的報", "https://www.bastillepost.com", "https://www.bastillepost.com", "news"},
                {"cnngohk", "CNNGo Hong Kong", "http://m.travel.cnn.com/hong-kong", "http://travel.cnn.com/hong-kong", "news"},
                {"discuss", "香港討論區", "https://m.discuss.com.hk", "https://www.discuss.com.hk", "news"},
                {"espn", "ESPN", "https://www.espn.com", "https://www.espn.com", "sport"},
                {"etnet", "經濟通", "http://www.etnet.com.hk", "http://www.etnet.com.hk", "news"},
                {"ettoday", "東森新聞雲", "https://www.ettoday.net", "https://www.ettoday.net", "news"},
                {"gamercomtw", "巴哈姆特電玩資訊站", "https://m.gamer.com.tw", "https://www.gamer.com.tw", "tech"},
                {"googleh", "Google 新聞", "https://news.google.com.hk", "https://news.google.com.hk", "news"},
                {"hongkongherald", "Hong Kong Herald", "https://www.hongkongherald.com", "https://www.hongkongherald.com", "news"},
                {"hkoncc", "東網", "https://hk.on.cc", "https://hk.on.cc", "news"},
                {"orientaldaily", "東方日報", "https://orientaldaily.on.cc", "https://orientaldaily.on.cc", "news"},
                {"newsnowh", "NewsNow Hong Kong", "https://www.newsnow.co.uk/h/World+News/Asia/Hong+Kong", "https://www.newsnow.co.uk/h/World+News/Asia/Hong+Kong", "news"},
                {"scmp", "South China Morning Post", "https://m.scmp.com", "https://www.scmp.com", "news"},
                {"thestandard", "The Standard", "http://www.thestandard.com.hk", "http://www.thestandard.com.hk", "news"},
                {"thestandnews", "立場新聞", "https://thestandnews.com", "https://thestandnews.com", "news"},
                {"unwire", "流動科技生活", "https://unwire.hk", "https://unwire.hk", "tech"},
                {"newmobilelife", "流動日報", "https://www.newmobilelife.com", "https://www.newmobilelife.com", "tech"},
                {"udn", "聯合新聞網", "https://udn.com", "https://udn.com", "news"},
                {"yahoohk", "Yahoo Hong Kong", "https://hk.mobi.yahoo.com/news", "https://hk.news.yahoo.com", "news"},

                {"hkej", "信報財經新聞", "https://www.hkej.com", "https://www.hkej.com", "news"},
                {"hkgolden", "香港高登报", "https://www.hkgolden.com/mobile/", "https://www.hkgolden.com", "tech"},
                {"kkp", "公教报", "http://kkp.org.hk", "http://kkp.org.hk", "news"},
                {"takungpao", "大公报", "http://www.takungpao.com.hk", "http://www.takungpao.com.hk", "news"},
                {"thesun", "太阳报", "http://the-sun.on.cc", "http://the-sun.on.cc", "news"},
                {"singpao", "成報", "https://www.singpao.com.hk", "https://www.singpao.com.hk", "news"},
                {"wenweipo", "文汇报", "http://www.wenweipo.com", "http://www.wenweipo.com", "news"},

                {"mingpao", "明報", "https://m.mingpao.com", "https://www.mingpao.com", "news"},
                {"sinacn", "明報", "https://news.sina.cn", "https://news.sina.com.cn", "news"},

                { "singtao", "星島日報", "http://std.stheadline.com", "http://www.stheadline.com", "news"},

                {"oncc", "東方日報", "http://m.on.cc", "http://www.on.cc", "news"},
                {"qqcom", "腾讯网", "https://www.qq.com", "https://www.qq.com", "news"},
                {"quamnet", "華富財經", "https://mobile.quamnet.com", "https://www.quamnet.com", "news"},

                {"appledaily", "蘋果日報", "https://hk.appledaily.com", "https://hk.appledaily.com", "news"},

                {"metrohk", "都市日報", "https://www.metrodaily.hk", "https://www.metrodaily.hk", "news"},
                {"hkheadline", "頭條日報", "http://hd.stheadline.com", "http://hd.stheadline.com/", "news"},
                {"hkcd", "香港商報", "http://www.hkcd.com", "http://www.hkcd.com", "news"},
                {"hket", "香港經濟日報", "https://www.hket.com", "https://www.hket.com", "news"},
                {"worldjournal", "香港世界日報", "https://www.worldjournal.com", "https://www.worldjournal.com", "news"},

                {"rthk", "香港電台", "https://www.rthk.hk", "https://www.rthk.hk", "news"}
        };

        /**
         * Passing a null factory selects the default cursor factory. The name and version decide
         * which file is opened and whether onCreate or onUpgrade runs.
         */
        NewspaperDbHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * The key, name, URL, web URL, type and addedby columns are NOT NULL, so every insert path
         * must supply them. Favorite, deleted, order and counter may be NULL.
         */
        private static final String DATABASE_CREATE_NEWSPAPERS = "create table "
                + DATABASE_TABLE + " (_id integer primary key autoincrement, "
                + NEWSPAPER_KEY + " text not null, "
                + NEWSPAPER_NAME + " text not null, "
                + NEWSPAPER_URL + " text not null, "
                + NEWSPAPER_WEBURL + " text not null, "
                + NEWSPAPER_TYPE + " text not null, "
                + NEWSPAPER_IS_FAVORITE + " integer, "
                + NEWSPAPER_IS_DELETED + " integer, "
                + NEWSPAPER_ORDER + " integer, "
                + NEWSPAPER_ADDEDBY + " text not null, "
                + COUNTER + " INTEGER);";

        /**
         * Writes one row from the given fields and returns the new row id, or -1 if
         * SQLiteDatabase.insert fails. Within this class it is called only from seedNewspapers.
         */
        public static long insertNewspaper(SQLiteDatabase db, String key, String name, String url, String webUrl, String type, String addedBy, int counter, int order, int isFavorite, int isDeleted) {
            key = escapeSql(key);
            ContentValues values = new ContentValues();
            values.put(NEWSPAPER_KEY, key);
            values.put(NEWSPAPER_NAME, name);
            values.put(NEWSPAPER_URL, url);
            values.put(NEWSPAPER_WEBURL, webUrl);
            values.put(NEWSPAPER_TYPE, type);
            values.put(NEWSPAPER_ADDEDBY, addedBy);
            values.put(COUNTER, counter);
            values.put(NEWSPAPER_ORDER, order);
            values.put(NEWSPAPER_IS_FAVORITE, isFavorite);
            values.put(NEWSPAPER_IS_DELETED, isDeleted);
            return db.insert(DATABASE_TABLE, null, values);
        }

        // Note: this replacement leaves the text unchanged
        public static String escapeSql(String str) {
            return str.replace("'", "'");
        }

        /**
         * Reads the order of the first row with this key through a compiled statement.
         * simpleQueryForLong throws SQLiteDoneException when no row matches, so the key must
         * exist.
         */
        private int getOrderForKey(SQLiteDatabase db, String key) {
            String getOrderByKey = "SELECT " + NEWSPAPER_ORDER + " FROM " + DATABASE_TABLE + " WHERE " + NEWSPAPER_KEY + " = ?";
            SQLiteStatement st1 = db.compileStatement(getOrderByKey);
            st1.bindString(1, key);
            return toIntChecked(st1.simpleQueryForLong());
        }

        /**
         * Gives every row, deleted ones included, a position from 1 upward in case-insensitive
         * name order. For example, names "b", "A" and "c" become A=1, b=2 and c=3. Each update
         * matches by key, so rows that share a key end up with the last number assigned.
         */
        public void renumberOrderByName(SQLiteDatabase db) {
            Cursor cursor = db.query(DATABASE_TABLE,
                    new String[] { "_id", NEWSPAPER_KEY, NEWSPAPER_ORDER }, null, null, null, null,
                    NEWSPAPER_NAME + " COLLATE NOCASE");
            if (cursor.moveToFirst()) {
                int order = 1;
                do {
                    db.execSQL("UPDATE " + DATABASE_TABLE + " SET " + NEWSPAPER_ORDER + "=" + order + " WHERE " + NEWSPAPER_KEY + "=?", new Object[] { cursor.getString(1) });
                    order++;
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        /**
         * Shifts every row whose order is greater than thisOrder up by one. Called with 0 it moves
         * all positioned rows, freeing position 1 for a row that insert() or update action 4 then
         * places there.
         */
        public void incrementOrderAfter(SQLiteDatabase db, int thisOrder) {
            String incrementTheRestOrder = "UPDATE " + DATABASE_TABLE + " SET " + NEWSPAPER_ORDER + "=" + NEWSPAPER_ORDER + "+" + 1 + " WHERE " + NEWSPAPER_ORDER + ">" + thisOrder;
            db.execSQL(incrementTheRestOrder);
        }

        /**
         * Closes the gap above the given key's position, while the row itself keeps its own order.
         * delete() calls this before it removes or flags the row, while the order can still be
         * read.
         */
        public void decrementOrderAfterKey(SQLiteDatabase db, String key) {
            int order = getOrderForKey(db, key);
            String decrementTheRestOrder = "UPDATE " + DATABASE_TABLE + " SET " + NEWSPAPER_ORDER + "=" + NEWSPAPER_ORDER + "-" + 1 + " WHERE " + NEWSPAPER_ORDER + ">" + order;
            db.execSQL(decrementTheRestOrder);
        }

        /**
         * Keeps the existing order and breaks ties by name, then renumbers from 1. For example,
         * kept rows at 1, 2 and 3 plus new seeds "Z" and "B" at 9999 become B=4 and Z=5. In
         * SQLite, NULL orders sort first in ascending order, so such rows take the lowest numbers.
         */
        public void renumberOrderByNameAndOrder(SQLiteDatabase db) {
            Cursor cursor = db.query(DATABASE_TABLE,
                    new String[] { "_id", NEWSPAPER_KEY, NEWSPAPER_ORDER }, null, null, null, null,
                    NEWSPAPER_ORDER + ", " + NEWSPAPER_NAME + " COLLATE NOCASE");
            if (cursor.moveToFirst()) {
                int order = 1;
                do {
                    db.execSQL("UPDATE " + DATABASE_TABLE + " SET " + NEWSPAPER_ORDER + "=" + order + " WHERE " + NEWSPAPER_KEY + "=?", new Object[] { cursor.getString(1) });
                    order++;
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        /**
         * Inserts every seed row. A key found in the saved maps gets its previous counter, order,
         * favorite and deleted values. Any other key starts at counter 0 and order 9999, so that
         * the renumbering that follows puts it at the end.
         */
        public void seedNewspapers(SQLiteDatabase db, Map<String, Integer> counters, Map<String, Integer> orders, Map<String, Integer> deleted, Map<String, Integer> favorites) {
            try {
                for (int nws = 0; nws < SEED_NEWSPAPERS.length; nws++) {

                    String key = SEED_NEWSPAPERS[nws][0];
                    String name = SEED_NEWSPAPERS[nws][1];
                    String url = SEED_NEWSPAPERS[nws][2];
                    String webUrl = SEED_NEWSPAPERS[nws][3];
                    String type = SEED_NEWSPAPERS[nws][4];
                    String addedBy = "app";

                    // Defaults for a seed that has no saved state: never used, placed last, not a
                    // favorite, not deleted.
                    int iCounter = 0, iOrder = 9999, iFavorite = 0, iDeleted = 0;

                    // Only counters is tested, which relies on onUpgrade filling all four maps for
                    // the same keys. A missing entry in another map would fail on unboxing and be
                    // caught below.
                    if (counters != null && counters.get(key) != null) {
                        iCounter = counters.get(key);
                        iOrder = orders.get(key);
                        iFavorite = favorites.get(key);
                        iDeleted = deleted.get(key);
                    }

                    Log.d("NewspapersDbAdapter", "bulkInsert: " + key + "|" + name + "|" + url + "|" + webUrl + "|" + type + "|" + addedBy + "|" + iCounter + "|" + iFavorite + "|" + iDeleted);

                    // This entry is not seeded on Android 4.2.1
                    if (Build.VERSION.RELEASE.equals("4.2.1") && (key.equals("sondakika")))
                        continue;

                    // Every seeded row is tagged "app". That tag is what onUpgrade later deletes
                    // and rebuilds, while "user" rows survive.
                    insertNewspaper(db, key, name, url, webUrl, type, "app", iCounter,  iOrder, iFavorite, iDeleted);
                }
            }
            catch (Exception ex) {
                // The try surrounds the whole loop, so one failing row stops the seeding of all
                // the rows after it, and the exception is only printed.
                ex.printStackTrace();
            }
        }

        /**
         * Runs on a fresh install: it creates the table, seeds it with no saved state (every seed
         * at order 9999), then assigns positions 1..n by name.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.d("NewspapersDbAdapter", "onCreate: " + DATABASE_CREATE_NEWSPAPERS + ", version:" + db.getVersion());
            db.execSQL(DATABASE_CREATE_NEWSPAPERS);
            seedNewspapers(db, null, null, null, null);
            renumberOrderByName(db);
        }

        @Override
        public void onOpen(SQLiteDatabase db)
        {
            // Adds nothing beyond the base class behaviour.
            super.onOpen(db);

        }

        /**
         * The version steps add up: a database at version 7 runs the steps for 7, 8 and 9 and then
         * the rebuild. The rebuild itself runs on every upgrade, whatever the old version.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.d("NewspapersDbAdapter", "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
            // Versions up to 7 lack three columns. The existing rows copy their URL into the new
            // web URL column, and user-added rows become favorites that are not deleted.
            if (oldVersion <= 7) {
                db.execSQL("ALTER TABLE " + DATABASE_TABLE + " ADD " + NEWSPAPER_IS_FAVORITE + " integer");
                db.execSQL("ALTER TABLE " + DATABASE_TABLE + " ADD " + NEWSPAPER_WEBURL + " text");
                db.execSQL("ALTER TABLE " + DATABASE_TABLE + " ADD " + NEWSPAPER_IS_DELETED + " integer");

                db.execSQL("UPDATE " + DATABASE_TABLE + " SET " + NEWSPAPER_WEBURL + " = " + NEWSPAPER_URL);
                db.execSQL("UPDATE " + DATABASE_TABLE + " SET " + NEWSPAPER_IS_FAVORITE + "=" + "1" + ", " + NEWSPAPER_IS_DELETED + "=" + "0"
                        + " WHERE " + NEWSPAPER_ADDEDBY + "=" + "'user'");
            }
            if (oldVersion <= 8) {
                // Adds the order column. Existing rows get NULL here, and they are numbered in the
                // renumber step at the end.
                db.execSQL("ALTER TABLE " + DATABASE_TABLE + " ADD " + NEWSPAPER_ORDER + " integer");
            }

            if (oldVersion <= 9) {
                // Replaces single-quote characters with backticks in every key and name.
                db.execSQL("UPDATE " + DATABASE_TABLE + " SET " + NEWSPAPER_KEY + " = REPLACE("+NEWSPAPER_KEY+",\"'\",'`')");
                db.execSQL("UPDATE " + DATABASE_TABLE + " SET " + NEWSPAPER_NAME + " = REPLACE("+NEWSPAPER_NAME+",\"'\",'`')");
            }

            // Remember counters, orders and flags of the app-added newspapers,
            // then delete them; user-added rows are kept.
            Map<String, Integer> myNewspaperCounters = new HashMap<>();
            // The four maps are keyed by newspaper key and filled together. seedNewspapers relies
            // on this when it reads all of them once a key is found in the counters map.
            Map<String, Integer> myNewspaperOrders = new HashMap<>();
            Map<String, Integer> myNewspaperIsDeleted = new HashMap<>();
            Map<String, Integer> myNewspaperFavorites = new HashMap<>();

            // Reads only the "app" rows. The columns used below are indexes 1 key, 5 favorite, 7
            // counter, 8 deleted and 9 order.
            Cursor newspapersOldCurrentApp = db.query(DATABASE_TABLE, new String[] {"_id", NEWSPAPER_KEY, NEWSPAPER_NAME, NEWSPAPER_URL, NEWSPAPER_TYPE, NEWSPAPER_IS_FAVORITE, NEWSPAPER_ADDEDBY, COUNTER, NEWSPAPER_IS_DELETED, NEWSPAPER_ORDER }, NEWSPAPER_ADDEDBY + "='app'", null, null, null, null);
            if (newspapersOldCurrentApp.moveToFirst()) {
                do {
                    String rkey = newspapersOldCurrentApp.getString(1);
                    int rcounter = newspapersOldCurrentApp.getInt(7);
                    int rorder = newspapersOldCurrentApp.getInt(9);
                    int rdeleted = newspapersOldCurrentApp.getInt(8);
                    int rfavorite = newspapersOldCurrentApp.getInt(5);

                    // Databases from version 19 or earlier do not keep their app favorites; the
                    // favorite state is cleared before re-seeding.
                    if (oldVersion <= 19) {
                        rfavorite = 0;
                    }

                    myNewspaperCounters.put(rkey, rcounter);
                    myNewspaperOrders.put(rkey, rorder);
                    myNewspaperIsDeleted.put(rkey, rdeleted);
                    myNewspaperFavorites.put(rkey, rfavorite);
                }
                while (newspapersOldCurrentApp.moveToNext());
            }
            // After this the app rows are deleted, re-seeded from the array with the saved values,
            // and then renumbered by existing order and name.
            newspapersOldCurrentApp.close();

            // Delete all from 'app' addedby
            db.execSQL("DELETE FROM " + DATABASE_TABLE + " WHERE " + NEWSPAPER_ADDEDBY + "='app'");

            // Seed
            seedNewspapers(db, myNewspaperCounters, myNewspaperOrders, myNewspaperIsDeleted, myNewspaperFavorites);

            // Renumber by order, then by name
            renumberOrderByNameAndOrder(db);

        }

    }

    /**
     * Used when Android creates the provider. context stays null, and onCreate() builds the helper
     * from getContext().
     */
    public NewspapersDbAdapter() {}

    /**
     * For direct adapter use. open() must run before any query, because database is still null
     * until then.
     */
    public NewspapersDbAdapter(Context context) {
        this.context = context;
    }

    /**
     * Largest order over all rows, deleted ones included, since no filter is applied. shiftOrder,
     * decrementOrderAfterKey and moveNewspaper use it to detect the last position.
     */
    private int getMaxOrder() {
        String maxOrder = "SELECT " + "max(" + NEWSPAPER_ORDER + ") FROM " + DATABASE_TABLE;
        SQLiteStatement st1 = database.compileStatement(maxOrder);
        return toIntChecked(st1.simpleQueryForLong());
    }

    /**
     * Sums the counter over every row, deleted ones included.
     */
    public int getTotalCounter() {
        SQLiteStatement sq = database.compileStatement("select sum(" + COUNTER + ") from " + DATABASE_TABLE);
        return (int) sq.simpleQueryForLong();
    }

    /**
     * Adds one to the counter of the matching key. An unknown key changes no row.
     */
    public final void incrementCounter(String key) {
        key = escapeSql(key);
        String incrementCounter = "UPDATE " + DATABASE_TABLE + " SET " + COUNTER + "=" + COUNTER + "+1" + " WHERE " +
                NEWSPAPER_KEY + "=?";
        database.execSQL(incrementCounter, new Object[] { key });
    }

    // Moves the item at order 'from' to the position of order 'to'
    public boolean shiftOrder(Context context, int from, int to) {

        // Example with A1 B2 C3 D4 E5. Moving D from 4 to 2 first bumps every row at 2 or higher
        // (D becomes 5, which is from+1), then sets row 5 to 2, then lowers every row at 5 or
        // higher, giving A1 D2 B3 C4 E5. Each step returns false if it matched no rows, but
        // updates already made stay applied. Deleted rows count as positions too.
        int maxOrder = getMaxOrder();

        // up-move
        if (from > to) {

            // shift everything from 'to' onwards one step down
            String incrementTheRestOrder = "UPDATE " + DATABASE_TABLE + " SET " + NEWSPAPER_ORDER + "=(" + NEWSPAPER_ORDER + "+1) WHERE " + NEWSPAPER_ORDER + ">=" + to;
            if (database.compileStatement(incrementTheRestOrder).executeUpdateDelete() < 1) {
                return false;
            }
            // put the moved item at 'to'
            String increment = "UPDATE " + DATABASE_TABLE + " SET " + NEWSPAPER_ORDER + "=" + to + " WHERE " + NEWSPAPER_ORDER + "=" + (from + 1) + " ";
            if (database.compileStatement(increment).executeUpdateDelete() < 1) {
                return false;
            }
            // close the gap it left; the last row leaves none
            String decrementTheRestOrder = "UPDATE " + DATABASE_TABLE + " SET " + NEWSPAPER_ORDER + "=" + NEWSPAPER_ORDER + "-1" + " WHERE " + NEWSPAPER_ORDER + ">=" + (from + 1);
            // When from is the last position, nothing sits above the moved row and zero rows is
            // expected. For example, moving E from 5 to 2 leaves no row at 6 or higher. That case
            // is therefore not treated as a failure.
            if (database.compileStatement(decrementTheRestOrder).executeUpdateDelete() < 1 && from < maxOrder) {
                return false;
            }
        }
        else {

            // down-move to the last position
            if (maxOrder == to) {
                // put the moved item after the last one
                String incrementTheRestOrder = "UPDATE " + DATABASE_TABLE + " SET " + NEWSPAPER_ORDER + "=" + (to + 1) + " WHERE " + NEWSPAPER_ORDER + "=" + from;
                // Example moving B from 2 to 5 in A1..E5: B goes to 6, then every row at 2 or
                // higher drops by one, giving C2 D3 E4 B5.
                if (database.compileStatement(incrementTheRestOrder).executeUpdateDelete() < 1) {
                    return false;
                }
                // close the gap it left
                String decrementTheRestOrder = "UPDATE " + DATABASE_TABLE + " SET " + NEWSPAPER_ORDER + "=" + NEWSPAPER_ORDER + "-1" + " WHERE " + NEWSPAPER_ORDER + ">=" + from + " ";
                if (database.compileStatement(decrementTheRestOrder).executeUpdateDelete() < 1) {
                    return false;
                }

            } else { // down-move not last

                // make room after 'to'
                String incrementTheRestOrder = "UPDATE " + DATABASE_TABLE + " SET " + NEWSPAPER_ORDER + "=" + NEWSPAPER_ORDER + "+1" +
                        " WHERE " + NEWSPAPER_ORDER + ">" + to;
                // Example moving B from 2 to 4 in A1..E5: E goes to 6, B goes to 5, then every row
                // at 2 or higher drops by one, giving C2 D3 B4 E5. When from equals to, the three
                // steps cancel out and leave the order unchanged.
                if (database.compileStatement(incrementTheRestOrder).executeUpdateDelete() < 1) {
                    return false;
                }

                // put the moved item right after 'to'
                String incrementSingle = "UPDATE " + DATABASE_TABLE + " SET " + NEWSPAPER_ORDER + "=" + (to + 1) + " WHERE " + NEWSPAPER_ORDER + "=" + from + " ";
                if (database.compileStatement(incrementSingle).executeUpdateDelete() < 1) {
                    return false;
                }
                // close the gap it left
                String decrementTheRestOrder = "UPDATE " + DATABASE_TABLE + " SET " + NEWSPAPER_ORDER + "=" + NEWSPAPER_ORDER + "-1" +
                        " WHERE " + NEWSPAPER_ORDER + ">=" + from;
                if (database.compileStatement(decrementTheRestOrder).executeUpdateDelete() < 1) {
                    return false;
                }
            }
        }
        // Listeners on DB_URI are told only when the caller passes a context.
        if (context != null) {
            context.getContentResolver().notifyChange(DB_URI, null);
        }
        return true;
    }

    public final void setFavorite(String key, boolean isFavorite) {
        key = escapeSql(key);
        // Stores 1 or 0 for the matching key. It does not check the deleted flag.
        String setFavorite = "UPDATE " + DATABASE_TABLE + " SET " + NEWSPAPER_IS_FAVORITE + "=" + (isFavorite ? 1 : 0) + " WHERE " +
                NEWSPAPER_KEY + "=?";
        database.execSQL(setFavorite, new Object[] { key });
    }

    // Closes the gap in newspaper_order left by the item with the given key
    public void decrementOrderAfterKey(String key) {
        // Example with orders 1..5 and the key at 3: rows 4 and 5 become 3 and 4, and the keyed
        // row keeps 3 until the caller deletes or flags it. When the key is already at the
        // maximum, no row lies above it and no update is issued. The key must exist, or
        // simpleQueryForLong throws.
        int maxOrder = getMaxOrder();
        String getOrderByKey = "SELECT " + NEWSPAPER_ORDER + " FROM " + DATABASE_TABLE + " WHERE " + NEWSPAPER_KEY + "=?";
        SQLiteStatement st1 = database.compileStatement(getOrderByKey);
        st1.bindString(1, key);
        long order = st1.simpleQueryForLong();
        if (order < maxOrder) {
            String decrementTheRestOrder = "UPDATE " + DATABASE_TABLE + " SET " + NEWSPAPER_ORDER + "=" + NEWSPAPER_ORDER + "-" + 1 + " WHERE " + NEWSPAPER_ORDER + ">" + order + " ";
            database.execSQL(decrementTheRestOrder);
        }
    }

    /**
     * Every fetch method uses the same projection, so column indexes match across them: 0 _id, 1
     * key, 2 name, 3 url, 4 web url, 5 type, 6 counter, 7 favorite, 8 order. In SQL a NULL deleted
     * flag does not satisfy "!=", so such rows are left out as well.
     */
    public Cursor fetchAllByName() {
            return database.query(DATABASE_TABLE, new String[] { "_id", NEWSPAPER_KEY, NEWSPAPER_NAME, NEWSPAPER_URL,
                            NEWSPAPER_WEBURL, NEWSPAPER_TYPE, COUNTER, NEWSPAPER_IS_FAVORITE, NEWSPAPER_ORDER }, NEWSPAPER_IS_DELETED + "!=?", new String[]{"1"}, null, null,
                    NEWSPAPER_NAME + " COLLATE NOCASE");
    }

    /**
     * Sorts by most used first. Ties are broken by name using the default binary collation, not
     * the case-insensitive one.
     */
    public Cursor fetchAllByUsage() {
        return database.query(DATABASE_TABLE, new String[] { "_id", NEWSPAPER_KEY, NEWSPAPER_NAME, NEWSPAPER_URL,
                        NEWSPAPER_WEBURL, NEWSPAPER_TYPE, COUNTER, NEWSPAPER_IS_FAVORITE, NEWSPAPER_ORDER }, NEWSPAPER_IS_DELETED + "!=?", new String[]{"1"}, null, null,
                COUNTER + " DESC, " +
                        NEWSPAPER_NAME);
    }

    /**
     * Sorts by display position, with no tiebreak on name.
     */
    public Cursor fetchAllByOrder() {
            return database.query(DATABASE_TABLE, new String[] { "_id", NEWSPAPER_KEY, NEWSPAPER_NAME, NEWSPAPER_URL,
                            NEWSPAPER_WEBURL, NEWSPAPER_TYPE, COUNTER, NEWSPAPER_IS_FAVORITE, NEWSPAPER_ORDER }, NEWSPAPER_IS_DELETED + "!=?" , new String[]{"1"}, null, null,
                    NEWSPAPER_ORDER + " COLLATE NOCASE");
    }

    /**
     * Same as the full list but limited to rows whose favorite flag is 1, sorted by name.
     */
    public Cursor fetchFavoritesByName() {
        return database.query(DATABASE_TABLE, new String[] { "_id", NEWSPAPER_KEY, NEWSPAPER_NAME, NEWSPAPER_URL,
                        NEWSPAPER_WEBURL, NEWSPAPER_TYPE, COUNTER, NEWSPAPER_IS_FAVORITE, NEWSPAPER_ORDER }, NEWSPAPER_IS_FAVORITE + "=? AND " +
                        NEWSPAPER_IS_DELETED + "!=?", new String[] {"1", "1"}, null, null,
                NEWSPAPER_NAME + " COLLATE NOCASE");
    }

    public Cursor fetchFavoritesByUsage() {
        return database.query(DATABASE_TABLE, new String[] { "_id", NEWSPAPER_KEY, NEWSPAPER_NAME, NEWSPAPER_URL,
                        NEWSPAPER_WEBURL, NEWSPAPER_TYPE, COUNTER, NEWSPAPER_IS_FAVORITE, NEWSPAPER_ORDER }, NEWSPAPER_IS_FAVORITE + "=? AND " +
                        NEWSPAPER_IS_DELETED + "!=?", new String[] {"1", "1"}, null, null,
                COUNTER + " DESC, " + NEWSPAPER_NAME);
    }

    public Cursor fetchFavoritesByOrder() {
        return database.query(DATABASE_TABLE, new String[] { "_id", NEWSPAPER_KEY, NEWSPAPER_NAME, NEWSPAPER_URL,
                        NEWSPAPER_WEBURL, NEWSPAPER_TYPE, COUNTER, NEWSPAPER_IS_FAVORITE, NEWSPAPER_ORDER }, NEWSPAPER_IS_FAVORITE + "=? AND " +
                        NEWSPAPER_IS_DELETED + "!=?", new String[] {"1", "1"}, null, null,
                NEWSPAPER_ORDER + " COLLATE NOCASE");
    }

    /**
     * Two type values are special: "all" returns every non-deleted row and "favorites" returns the
     * favorite ones. Any other value filters on the type column. Newspaper.sortType picks the
     * sort, where "az" sorts by name, "usage" by counter, and any other value by order.
     */
    public Cursor fetchNewspapersByType(String type) {
        Log.d("GAZETELER_DEBUG", "fetchAllNewspapersWithType: " + type);
        if (type.equals("all")) {
            if (Newspaper.sortType.equals("az")) {
                return fetchAllByName();
            }
            else if (Newspaper.sortType.equals("usage")) {
                return fetchAllByUsage();
            }
            else {
                return fetchAllByOrder();
            }
        }
        else if (type.equals("favorites")) {
            if (Newspaper.sortType.equals("az")) {
                return fetchFavoritesByName();
            }
            else if (Newspaper.sortType.equals("usage")) {
                return fetchFavoritesByUsage();
            }
            else {
                return fetchFavoritesByOrder();
            }
        }
        else  {
            String sortOrder = "";
            if (Newspaper.sortType.equals("az")) {
                sortOrder = NEWSPAPER_NAME + " COLLATE NOCASE";
            }
            else if (Newspaper.sortType.equals("usage")) {
                sortOrder = COUNTER + " DESC, " + NEWSPAPER_NAME + " COLLATE NOCASE";
            }
            else {
                // Unlike fetchAllByOrder, this branch breaks ties in position by name.
                sortOrder = NEWSPAPER_ORDER + ", " + NEWSPAPER_NAME + " COLLATE NOCASE";
            }

            return database.query(DATABASE_TABLE, new String[] { "_id", NEWSPAPER_KEY, NEWSPAPER_NAME, NEWSPAPER_URL,
                            NEWSPAPER_WEBURL, NEWSPAPER_TYPE, COUNTER, NEWSPAPER_IS_FAVORITE, NEWSPAPER_ORDER }, NEWSPAPER_IS_DELETED + "!=? AND " +
                            NEWSPAPER_TYPE + "=?", new String[] {"1", type}, null, null,
                    sortOrder);
        }
    }

    /**
     * Counts favorite rows without checking the deleted flag, so a deleted favorite still makes
     * this true.
     */
    public boolean hasFavorites() {
        Cursor cursor = database.query(DATABASE_TABLE, new String[] { NEWSPAPER_KEY }, NEWSPAPER_IS_FAVORITE + " = 1", null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return (count >= 1);
    }

    /**
     * True if any row has this key, deleted or not. updateNewspapers pairs it with isDeletedKey to
     * choose between update, restore and insert.
     */
    public boolean existsKey(String key) {
        Cursor cursor = database.query(DATABASE_TABLE, new String[] { NEWSPAPER_KEY, NEWSPAPER_NAME }, NEWSPAPER_KEY + "=?",
                new String[] {key}, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return (count > 0);
    }

    /**
     * True only when a row with this key has its deleted flag set to 1.
     */
    public boolean isDeletedKey(String key) {
        Cursor cursor = database.query(DATABASE_TABLE, new String[] { NEWSPAPER_KEY, NEWSPAPER_NAME }, NEWSPAPER_KEY + "=? AND " + NEWSPAPER_IS_DELETED + "=?", new String[] {key, "1"}, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return (count > 0);
    }

    /**
     * Precondition: the key must exist, because the result of moveToFirst is not checked before
     * the column is read. Only the value "user" counts; "app" or anything else returns false.
     */
    public boolean isUserAdded(String key) {
        Cursor cursor = database.query(DATABASE_TABLE, new String[] { NEWSPAPER_KEY, NEWSPAPER_ADDEDBY }, NEWSPAPER_KEY + "=?",
                new String[] {key}, null, null, null);
        cursor.moveToFirst();
        String addedBy = cursor.getString(cursor.getColumnIndex(NEWSPAPER_ADDEDBY));
        cursor.close();
        if (addedBy.equals("user")) {
            return true;
        }
        return false;
    }

    /**
     * getWritableDatabase is where SQLiteOpenHelper runs onCreate or onUpgrade when the file is
     * new or its version is older.
     */
    public NewspapersDbAdapter open() {
        dbHelper = new NewspaperDbHelper(this.context);
        database = dbHelper.getWritableDatabase();
        return this;
    }

    // User-added items are removed; app items are only flagged as deleted.
    // In both cases the order of the following items is shifted down.
    public void deleteNewspaper(String key) {

        key = escapeSql(key);

        // A user-added row has its gap closed first, while it still holds its order, and is then
        // removed. An app row is flagged as deleted instead, so a later seed or restore can bring
        // it back.
        if (isUserAdded(key)) {
            decrementOrderAfterKey(key);
            database.delete(DATABASE_TABLE, NEWSPAPER_KEY + "=?", new String[] { key });
        }
        else {
            database.execSQL("UPDATE " + DATABASE_TABLE + " SET " + NEWSPAPER_IS_DELETED + "=" + 1 + " WHERE " + NEWSPAPER_KEY + "=?", new Object[] { key });
            decrementOrderAfterKey(key);
        }
    }

    // Content Provider implementation
    @Override
    public String getType(Uri uri) { return null; }

    @Override
    public boolean onCreate() {
        // Only the helper is created here. The database is opened lazily by each provider method.
        dbHelper = new NewspaperDbHelper(getContext());
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        database = dbHelper.getWritableDatabase();
        // Make room at the top of the order for the new row
        dbHelper.incrementOrderAfter(database, 0);
        long rowID = database.insert(DATABASE_TABLE, null, values);

        // SQLiteDatabase.insert returns -1 on failure. On success the caller gets back the URI it
        // passed in, not a row-specific one.
        if (rowID > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
            return uri;
        }
        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        database = dbHelper.getReadableDatabase();
        // Passes the arguments straight to the table. Setting the notification URI lets the cursor
        // see notifyChange calls that the other provider methods send for the same URI.
        Cursor c = database.query(DATABASE_TABLE, projection, selection, selectionArgs, null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    // The selection argument carries the newspaper key
    @Override
    public int delete(Uri uri, String key, String[] selectionArgs) {
        // Sets the shared field first, because isUserAdded below reads it. The gap is closed
        // before the row is removed or flagged, while its order can still be read. The result is
        // always 1, whatever happened.
        database = dbHelper.getWritableDatabase();
        key = escapeSql(key);
        String whereClause = NEWSPAPER_KEY + "=?";
        dbHelper.decrementOrderAfterKey(database, key);
        // If user added, delete it - otherwise only mark it as deleted
        if (isUserAdded(key)) {
            database.delete(DATABASE_TABLE, whereClause, new String[] { key });
        }
        else {
            database.execSQL("UPDATE " + DATABASE_TABLE + " SET " + NEWSPAPER_IS_DELETED + "=" + 1 + " WHERE " + whereClause, new Object[] { key });
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return 1;
    }

    @Override
    public int update(Uri uri, ContentValues values, String whereClause, String[] whereArgs) {
        // The values must hold the action as an Integer, or the cast and unboxing fail. Action 1
        // moves up, 2 moves down, 3 updates an existing row, and 4 shifts all rows before
        // updating, which restores a deleted row at position 1. Any other number only sends the
        // change notification.
        int action = (Integer) values.get(NEWSPAPER_ACTION);
        database = dbHelper.getWritableDatabase();
        if (action == 1) {

            int from = (Integer) values.get(NEWSPAPER_ORDER);
            // The value stored under "_id" is passed on as the key, which moveNewspaper matches
            // against the newspaper_key column.
            moveNewspaper((String) values.get("_id"), from, 1);

        }
        else if (action == 2) {

            int from = (Integer) values.get(NEWSPAPER_ORDER);
            moveNewspaper((String) values.get("_id"), from, 2);
        }
        else if (action == 3) {
            database = dbHelper.getReadableDatabase();
            values.remove(NEWSPAPER_ACTION);
            database.update(DATABASE_TABLE, values, whereClause, whereArgs);
        }
        else if (action == 4) {
            database = dbHelper.getReadableDatabase();
            values.remove(NEWSPAPER_ACTION);
            // Frees position 1 before the update writes order 1 for the restored row.
            dbHelper.incrementOrderAfter(database, 0);
            database.update(DATABASE_TABLE, values, whereClause, whereArgs);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return 1;
    }

    /**
     * Swaps the keyed row with its neighbour. Example moving up from 3: the row at 2 is set to 3,
     * briefly giving two rows at 3, then the keyed row is set to 2. The keyed row must actually be
     * at from. An up move at 1 or a down move at the maximum changes nothing.
     */
    public void moveNewspaper(String key, int from, int to) {
        int max = getMaxOrder();

        // 1 moves the item up, 2 moves it down
        if (to == 1 && from > 1) {
            String swapOrderByStatement = "UPDATE " + DATABASE_TABLE + " SET " + NEWSPAPER_ORDER + "=" + from + " WHERE " + NEWSPAPER_ORDER + "=" + (from - 1) + " ";
            database.execSQL(swapOrderByStatement);
            swapOrderByStatement = "UPDATE " + DATABASE_TABLE + " SET " + NEWSPAPER_ORDER + "=" + (from - 1) + " WHERE " + NEWSPAPER_KEY + "=?";
            database.execSQL(swapOrderByStatement, new Object[] { escapeSql(key) });
        }
        else if (to == 2 && from < max) {
            String swapOrderByStatement = "UPDATE " + DATABASE_TABLE + " SET " + NEWSPAPER_ORDER + "=" + from + " WHERE " + NEWSPAPER_ORDER + "=" + (from + 1) + " ";
            database.execSQL(swapOrderByStatement);
            swapOrderByStatement = "UPDATE " + DATABASE_TABLE + " SET " + NEWSPAPER_ORDER + "=" + (from + 1) + " WHERE " + NEWSPAPER_KEY + "=?";
            database.execSQL(swapOrderByStatement, new Object[] { escapeSql(key) });
        }
    }

    // Note: this replacement leaves the text unchanged
    public String escapeSql(String param) {
        return param.replace("'", "'");
    }

    // Each entry is a comma separated list of column=value pairs.
    // Returns the names of the inserted newspapers, comma separated.
    public final String updateNewspapers(Activity context, ArrayList<String> contentVals) {
        // Example entry: "newspaper_key=k,newspaper_name=N,newspaper_url=u". It is split on
        // commas, then each token on its first '=', so a value may contain '=' but not ','. Every
        // token must contain '=', or reading pair[1] throws.
        String insertedNames = "";
        String whereClause = "";
        // Declared outside the loop, so an entry without a key pair reuses the where clause of the
        // entry before it.
        String[] whereArgs = null;

        for (int gi = 0; gi < contentVals.size(); gi++) {
            ContentValues values = new ContentValues();
            String val = contentVals.get(gi);

            StringTokenizer st = new StringTokenizer(val, ",");

            String updateStatement = "UPDATE " + DATABASE_TABLE + " SET ";
            String insertStatement = "";

            String insertColNames = "";
            String insertColValues = "";

            // Reset for each entry. Both stay false until the key pair is read, and they decide
            // whether the entry updates, restores or inserts.
            boolean hasKey = false;
            boolean isDeleted = false;

            while (st.hasMoreTokens()) {
                String tVal = st.nextToken();

                String[] pair = tVal.split("=", 2);

                String cName = pair[0];
                String cValue = pair[1];

                // Every pair is stored as a string, and these values are what is finally sent
                // through the ContentResolver.
                values.put(cName, cValue);

                if (cName.equals(NEWSPAPER_KEY)) {
                    // existsKey and isDeletedKey both read the shared database field, so open() or
                    // a provider call must have set it.
                    hasKey = existsKey(cValue);
                    isDeleted = isDeletedKey(cValue);
                    whereClause = NEWSPAPER_KEY + "=?";
                    whereArgs = new String[] { cValue };
                }

                // Existing, non-deleted keys are updated; all others are inserted
                if (!isDeleted & hasKey) {
                    updateStatement = updateStatement + cName + "='" + (cValue) + "',";
                } else {
                    insertColNames = insertColNames + cName + ",";
                    insertColValues = insertColValues + "'" + (cValue) + "',";
                }
            }

            // If it was not deleted, and not newly added, then update existing item
            if (!isDeleted & hasKey) {
                // An existing live row: action 3 makes update() write these values to the row that
                // matches the key.
                values.put(NEWSPAPER_IS_DELETED, 0);
                values.put(NEWSPAPER_ACTION, 3);
            }
            else {
                // Named only once the key is known, whatever the order of the pairs
                if (values.containsKey(NEWSPAPER_NAME)) {
                    // Each name is followed by ", ". The trailing separator is trimmed off before
                    // returning.
                    insertedNames = insertedNames + values.getAsString(NEWSPAPER_NAME) + ", ";
                }
                // If it was deleted before, then restore it
                if (hasKey & isDeleted) {
                    // A row that was deleted comes back as not deleted at position 1. Action 4
                    // first moves every other row down to make room.
                    values.put(NEWSPAPER_IS_DELETED, 0);
                    values.put(NEWSPAPER_ORDER, 1);
                    values.put(NEWSPAPER_ACTION, 4);
                }
                // If it was newly added, then insert
                else {
                    insertColNames = insertColNames + NEWSPAPER_ADDEDBY + "," + NEWSPAPER_IS_FAVORITE + "," + NEWSPAPER_IS_DELETED;
                    insertColValues = insertColValues + "'app'" + "," + "1" + "," + "0";
                    insertStatement = "INSERT INTO " + DATABASE_TABLE + " (" + insertColNames + ") VALUES (" + insertColValues + ")";

                    // A new row gets the "app" tag, a zero counter and favorite status, plus order
                    // 1. The provider's insert then shifts every other row down by one.
                    values.put(NEWSPAPER_ADDEDBY, "app");
                    values.put(COUNTER, 0);
                    values.put(NEWSPAPER_IS_FAVORITE, 1);

                    values.put(NEWSPAPER_IS_DELETED, 0);
                    values.put(NEWSPAPER_ORDER, 1);

                    context.getContentResolver().insert(DB_URI, values);
                    // The insert has already been sent, so the update call below is skipped for
                    // this entry.
                    continue;
                }
            }

            // Runs for actions 3 and 4. The provider chooses what to do from the action value and
            // sends the change notification itself.
            context.getContentResolver().update(DB_URI, values, whereClause, whereArgs);
        }

        // Example: "A, B, " trims to "A, B," and the substring then drops the final comma, leaving
        // "A, B". An empty string stays empty.
        insertedNames = insertedNames.trim();
        if (insertedNames.length() > 0)
            insertedNames = insertedNames.substring(0, insertedNames.length() - 1);

        return insertedNames;
    }

}
