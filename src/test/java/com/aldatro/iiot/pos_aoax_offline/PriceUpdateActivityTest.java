/*
 * Tests PriceUpdateActivity against a database seeded through DBHelper. It checks the price-group
 * and category spinners, that the list shows only the active products in the chosen category with
 * that group's price, and that a price edited in the list is saved for that group only. Each open
 * builds a new activity, so every check reads the database again.
 */
package com.aldatro.iiot.pos_aoax_offline;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.aldatro.iiot.constants.Constants;
import com.aldatro.iiot.db.DBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class PriceUpdateActivityTest {

    @Before
    public void setUp() {
        ShadowBuild.setDevice("msm8916_32");
    }

    /**
     * Reassigned by each call to open, so the spinner checks below read the most recent activity.
     */
    private PriceUpdateActivity activity;

    /**
     * Selecting in the spinners posts work to the main looper. Idling runs it, so the list shows
     * the chosen group and category before it is returned.
     */
    private ListView open(int group, int category) {
        activity = Robolectric.buildActivity(PriceUpdateActivity.class).setup().get();
        ((Spinner) activity.findViewById(R.id.priceGroupSpinner)).setSelection(group);
        ((Spinner) activity.findViewById(R.id.categorySpinner)).setSelection(category);
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.productsList);
    }

    private String row(ListView list, int position, int id) {
        // getChildAt counts laid-out rows rather than adapter positions; the two agree here
        // because each list is short and starts at its first row.
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    @Test
    public void listsCategoryProductsWithGroupPriceAndSavesChange() {
        DBHelper dbHelper = new DBHelper(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("INSERT INTO categories VALUES ('Tea'), ('Snacks')");
        // Values follow the table's column order: product id, name, category and status. All three
        // of these products are active.
        db.execSQL("INSERT INTO products VALUES ('P1', 'Masala Tea', 'Tea', ?), ('P2', 'Green Tea', 'Tea', ?),"
                + " ('P3', 'Samosa', 'Snacks', ?)", new Object[] {Constants.statusActive, Constants.statusActive, Constants.statusActive});
        // Old Tea is in Tea but inactive, and the Tea list below has only two rows, so it is left
        // out.
        db.execSQL("INSERT INTO products VALUES ('P4', 'Old Tea', 'Tea', ?)", new Object[] {Constants.statusInActive});
        // Masala Tea (P1) has a price in both groups, 20 under nonAc and 25 under takeaway. Green
        // Tea (P2) has only a takeaway price of 30, and Samosa (P3) has none.
        db.execSQL("INSERT INTO prices VALUES ('P1', ?, 20), ('P1', ?, 25), ('P2', ?, 30)",
                new Object[] {Constants.nonAc, Constants.takeaway, Constants.takeaway});
        dbHelper.close();

        // Group index 2 is takeaway, as the assertion below checks. Category index 1 is Snacks,
        // because the list has allCategories first and then the names in alphabetical order,
        // Snacks before Tea, even though Tea was inserted first.
        ListView list = open(2, 1);
        Adapter groups = ((Spinner) activity.findViewById(R.id.priceGroupSpinner)).getAdapter();
        assertEquals(Constants.priceGroup.length, groups.getCount());
        assertEquals(Constants.takeaway, groups.getItem(2));
        Adapter categories = ((Spinner) activity.findViewById(R.id.categorySpinner)).getAdapter();
        // Three entries: the allCategories item plus the two inserted categories.
        assertEquals(3, categories.getCount());
        assertEquals(Constants.allCategories, categories.getItem(0));
        assertEquals("Snacks", categories.getItem(1));
        assertEquals("Tea", categories.getItem(2));
        // Snacks with Takeaway prices
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Samosa", row(list, 0, R.id.productName));
        // Samosa has no takeaway price row and is still listed, shown as 0.00.
        assertEquals("0.00", row(list, 0, R.id.productPrice));

        list = open(2, 2);
        // Category index 2 is Tea. Green Tea comes before Masala Tea, sorted by name, and each
        // shows its takeaway price with two decimals.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Green Tea", row(list, 0, R.id.productName));
        assertEquals("30.00", row(list, 0, R.id.productPrice));
        assertEquals("Masala Tea", row(list, 1, R.id.productName));
        assertEquals("25.00", row(list, 1, R.id.productPrice));
        EditText price = list.getChildAt(1).findViewById(R.id.productPrice);
        price.setText("27.5");
        // The done action on the editor is what saves the new price. Reopening the screen then
        // reads the value back from the database.
        price.onEditorAction(EditorInfo.IME_ACTION_DONE);

        list = open(2, 2);
        // The entered "27.5" is shown again formatted as "27.50".
        assertEquals("27.50", row(list, 1, R.id.productPrice));
        list = open(0, 0);
        assertEquals("Masala Tea", row(list, 1, R.id.productName));
        // Group 0 with all categories still shows Masala Tea's nonAc price of 20.00, so the
        // takeaway edit did not change the other group.
        assertEquals("20.00", row(list, 1, R.id.productPrice));
    }
}
