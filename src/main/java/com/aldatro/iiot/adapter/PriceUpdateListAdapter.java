package com.aldatro.iiot.adapter;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.aldatro.iiot.db.DBHelper;
import com.aldatro.iiot.helper.LogUtils;
import com.aldatro.iiot.model.ProductModel;
import com.aldatro.iiot.pos_aoax_offline.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Rows of the Price Update screen: each product's name and its price for one price group in an
 * editable field. The keyboard's Done action on a field saves that price to the database.
 */
public class PriceUpdateListAdapter extends BaseAdapter {

    private final Activity activity;
    private final ArrayList<ProductModel> products;
    private final String priceGroup;
    private final DBHelper dbHelper;

    public PriceUpdateListAdapter(Activity activity, ArrayList<ProductModel> products, String priceGroup) {
        this.activity = activity;
        this.products = products;
        this.priceGroup = priceGroup;
        this.dbHelper = new DBHelper(activity);
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public ProductModel getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.price_update_row, parent, false);
        }
        TextView productName = convertView.findViewById(R.id.productName);
        EditText productPrice = convertView.findViewById(R.id.productPrice);

        final ProductModel product = products.get(position);
        productName.setText(product.getProductName());
        productPrice.setText(String.format(Locale.ENGLISH, "%.2f", product.getPrice(priceGroup)));

        // Set on every call, so a recycled row saves the product it shows now. Returning false
        // lets Done close the keyboard as usual.
        productPrice.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    try {
                        double price = Double.parseDouble(view.getText().toString());
                        dbHelper.updatePrice(product.getProductCode(), priceGroup, price);
                        product.setPrice(priceGroup, price);
                    } catch (NumberFormatException e) {
                        // An empty field or a lone "." is not a price: nothing is saved.
                        LogUtils.e(e);
                    }
                }
                return false;
            }
        });

        return convertView;
    }
}
