package com.fenvonex.hongkongnewspapers;

import android.content.Context;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Starts the app under Robolectric and lists the newspapers, first through the provider that the
// host creates from the manifest, then through the adapter opened directly. Run it with
// mvn -q test -Dtest=NewspapersExample
@RunWith(RobolectricTestRunner.class)
public class NewspapersExample {

    @Test
    public void listNewspapers() {
        Context context = RuntimeEnvironment.getApplication();
        Cursor c = context.getContentResolver().query(NewspapersDbAdapter.DB_URI,
                new String[] { NewspapersDbAdapter.NEWSPAPER_KEY, NewspapersDbAdapter.NEWSPAPER_NAME, NewspapersDbAdapter.NEWSPAPER_ORDER },
                null, null, NewspapersDbAdapter.NEWSPAPER_ORDER);
        System.out.println("Through the provider (" + NewspapersDbAdapter.DB_URI + "):");
        // Indices follow the projection: key, name, order.
        print(c, 0, 1, 2);

        // sortType is static, so this changes the order of every later fetch in the same process.
        Newspaper.sortType = "az";
        NewspapersDbAdapter adapter = new NewspapersDbAdapter(context).open();
        System.out.println("Through the adapter, sorted \"" + Newspaper.sortType + "\":");
        // These are the adapter cursor's own column positions, not the projection above.
        print(adapter.fetchNewspapersByType("all"), 1, 2, 8);
    }

    private static void print(Cursor c, int key, int name, int order) {
        while (c.moveToNext()) {
            System.out.println(c.getString(key) + "\t" + c.getString(name) + "\t" + c.getInt(order));
        }
        c.close();
    }
}
