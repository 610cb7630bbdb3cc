/*
 * Keeps the catalogue in SQLite: categories, products keyed by code, and a prices table with one
 * row per product and price group. getProductsList joins products with prices and folds the joined
 * rows into one ProductModel per product. updatePrice writes a single row, and the composite key
 * lets that row take the place of the old one.
 */
package com.aldatro.iiot.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.aldatro.iiot.constants.Constants;
import com.aldatro.iiot.model.ProductModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The app's database, posoffline.db (the file Backup copies): the categories, the products and
 * each product's price for each price group (Constants.priceGroup).
 */
public class DBHelper extends SQLiteOpenHelper {

    public static final String databaseName = "posoffline.db";
    private static final int databaseVersion = 1;

    public DBHelper(Context context) {
        super(context, databaseName, null, databaseVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE categories (categoryName TEXT PRIMARY KEY)");
        db.execSQL("CREATE TABLE products (productCode TEXT PRIMARY KEY, productName TEXT, category TEXT, status TEXT)");
        // The composite key allows one price per product and group, which is what lets replace()
        // in updatePrice overwrite a price instead of adding a second one.
        db.execSQL("CREATE TABLE prices (productCode TEXT, priceGroup TEXT, price REAL, PRIMARY KEY (productCode, priceGroup))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * The category names in name order, Constants.allCategories first and
     * Constants.unspecifiedCategory last when asked.
     */
    public List<String> getMasterCategories(boolean withAllCategories, boolean withUnspecified) {
        List<String> categories = new ArrayList<>();
        if (withAllCategories) {
            categories.add(Constants.allCategories);
        }
        Cursor cursor = getReadableDatabase().rawQuery("SELECT categoryName FROM categories ORDER BY categoryName", null);
        while (cursor.moveToNext()) {
            categories.add(cursor.getString(0));
        }
        cursor.close();
        if (withUnspecified) {
            categories.add(Constants.unspecifiedCategory);
        }
        return categories;
    }

    /**
     * The products of a category (of every category for Constants.allCategories) in name order,
     * only the Constants.statusActive ones when activeOnly, each with its prices.
     */
    public ArrayList<ProductModel> getProductsList(String category, boolean activeOnly) {
        // WHERE 1 is always true, so each filter can be added with AND without checking whether it
        // is the first.
        String where = " WHERE 1";
        ArrayList<String> args = new ArrayList<>();
        if (!category.equals(Constants.allCategories)) {
            where += " AND category = ?";
            args.add(category);
        }
        if (activeOnly) {
            where += " AND status = ?";
            args.add(Constants.statusActive);
        }
        // LEFT JOIN keeps products that have no price rows: such a product gives one row with null
        // priceGroup and price. A product priced in two groups gives two rows with the same code.
        String sql = "SELECT products.productCode, productName, category, status, priceGroup, price"
                + " FROM products LEFT JOIN prices ON prices.productCode = products.productCode"
                + where + " ORDER BY productName, products.productCode";
        // Keyed by product code, so the rows of one product merge into one model; insertion order
        // keeps the query's name order in the returned list.
        LinkedHashMap<String, ProductModel> products = new LinkedHashMap<>();
        Cursor cursor = getReadableDatabase().rawQuery(sql, args.toArray(new String[0]));
        while (cursor.moveToNext()) {
            ProductModel product = products.get(cursor.getString(0));
            if (product == null) {
                product = new ProductModel();
                product.setProductCode(cursor.getString(0));
                product.setProductName(cursor.getString(1));
                product.setCategory(cursor.getString(2));
                product.setStatus(cursor.getString(3));
                products.put(product.getProductCode(), product);
            }
            // A null priceGroup is the LEFT JOIN's row for a product without prices, so the
            // product is kept with no price set.
            if (!cursor.isNull(4)) {
                product.setPrice(cursor.getString(4), cursor.getDouble(5));
            }
        }
        cursor.close();
        return new ArrayList<>(products.values());
    }

    /**
     * Stores a product's price for one price group, replacing the one it had.
     */
    public void updatePrice(String productCode, String priceGroup, double price) {
        ContentValues values = new ContentValues();
        values.put("productCode", productCode);
        values.put("priceGroup", priceGroup);
        values.put("price", price);
        // replace() runs INSERT OR REPLACE, so an existing (productCode, priceGroup) row is
        // deleted and the new one inserted.
        getWritableDatabase().replace("prices", null, values);
    }
}
