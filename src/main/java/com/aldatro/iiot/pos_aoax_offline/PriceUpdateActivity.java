/*
 * Lists the products of one database category in a PriceUpdateListAdapter together with a price
 * group picked from a fixed list. onCreate creates the DBHelper, finds the views and attaches the
 * spinner listeners before setupViews gives the spinners their data, so each spinner's first
 * automatic selection already reaches a listener. Each listener combines its own spinner's choice
 * with the other spinner's current selection and calls fillProductList, which builds a new adapter
 * for the list each time.
 */
package com.aldatro.iiot.pos_aoax_offline;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.aldatro.iiot.adapter.PriceUpdateListAdapter;
import com.aldatro.iiot.constants.Constants;
import com.aldatro.iiot.db.DBHelper;
import com.aldatro.iiot.helper.LogUtils;
import com.aldatro.iiot.model.ProductModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class PriceUpdateActivity extends AppCompatActivity {

    /**
     * The price group and category choices that together decide what the product list shows.
     */
    Spinner priceGroupSpinner, categorySpinner;
    ListView productsList;

    ArrayAdapter<String> categoriesAdapter, priceGroupAdapter;
    PriceUpdateListAdapter priceUpdateListAdapter;

    DBHelper dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_price_update);

        // The order matters: setupViews needs dbHelper, and the spinner listeners must exist
        // before the adapters are set.
        initializeClasses();

        initializeViews();

        listeners();

        setupViews();

    }

    private void initializeClasses() {

        dbHelper = new DBHelper(PriceUpdateActivity.this);

    }

    private void initializeViews() {

        //Action bar settings
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        setTitle("Price Update");

        priceGroupSpinner = findViewById(R.id.priceGroupSpinner);
        categorySpinner = findViewById(R.id.categorySpinner);
        productsList = findViewById(R.id.productsList);

    }

    private void listeners() {

        priceGroupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // For an ArrayAdapter the item id equals its position, so this cast id indexes
                // Constants.priceGroup directly.
                String priceGroup = priceGroupAdapter.getItem((int) id);
                // The other spinner's selection is read as text, so a change on either spinner
                // reloads with both current values.
                String category = String.valueOf(categorySpinner.getSelectedItem());

                fillProductList(priceGroup, category);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Unlike the price group listener, a failure while loading here is only logged and
                // the previous list stays on screen.
                try {

                    String category = categoriesAdapter.getItem((int) id);
                    String priceGroup = String.valueOf(priceGroupSpinner.getSelectedItem());

                    fillProductList(priceGroup, category);

                } catch (Exception e) {
                    LogUtils.e(e);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

    }

    /**
     * Categories come from the database and price groups from the fixed Constants.priceGroup
     * array.
     */
    private void setupViews() {

        //list categories
        List<String> categoryList = dbHelper.getMasterCategories(true, false);
        //load categories adapter
        categoriesAdapter = new ArrayAdapter<>(PriceUpdateActivity.this, android.R.layout.simple_spinner_dropdown_item, categoryList);
        //set categories spinner adapter
        categorySpinner.setAdapter(categoriesAdapter);

        //load priceGroups adapter
        priceGroupAdapter = new ArrayAdapter<>(PriceUpdateActivity.this, android.R.layout.simple_spinner_dropdown_item, Constants.priceGroup);
        //set priceGroups spinner adapter
        priceGroupSpinner.setAdapter(priceGroupAdapter);

    }

    /**
     * Products depend only on the category; the price group only goes to the adapter.
     */
    private void fillProductList(String lPriceGroup, String lCategory) {

        // With a null group or category nothing is loaded and the current list stays as it is.
        if (lPriceGroup != null && lCategory != null) {

            ArrayList<ProductModel> productList = dbHelper.getProductsList(lCategory, true);

            // A new adapter replaces the old one on every selection, so the list is rebuilt from
            // the database each time.
            priceUpdateListAdapter = new PriceUpdateListAdapter(PriceUpdateActivity.this, productList, lPriceGroup);
            productsList.setAdapter(priceUpdateListAdapter);

        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in initializeViews acts like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
