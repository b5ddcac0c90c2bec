/*
 * List adapter that turns a list of maps into confirmation rows, showing each map's "KEY" value
 * beside its "DESC" value in the bold app font, one inflated row per entry.
 */
package com.ixrelor.mconnectuk.common;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixrelor.mconnectuk.AppConfig;
import com.ixrelor.mconnectuk.R;

import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;

public class ConfirmationAdapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<HashMap<String, String>> items;
    /**
     * Static, so every new adapter replaces the inflater shared by all instances.
     */
    private static LayoutInflater inflater = null;
    private Context context;
    private final char decimalSeparator;

    public ConfirmationAdapter(Activity activity,
                               ArrayList<HashMap<String, String>> resp, Context ctx) {
        super();
        ContentValues cv = new ContentValues();
        context = ctx;
        this.activity = activity;
        items = resp;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Taken from the default locale's number symbols when the adapter is built.
        decimalSeparator = DecimalFormatSymbols.getInstance().getDecimalSeparator();
        String replaceable = String.format("[^\\d\\%s]", decimalSeparator);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position index itself, not the row's map; callers needing the data must read
        // the list they passed in.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This empty view is returned if inflating or filling the row throws.
        View vi = new View(context);
        try {

            HashMap<String, String> map = new HashMap<String, String>();
            map = items.get(position);
            // Inflates a new row on every call and ignores convertView, so rows are never
            // recycled.
            vi = inflater.inflate(R.layout.confirmation_page_sub, null);

            TextView lblKey = (TextView) vi.findViewById(R.id.lblkey);
            TextView lblDesc = (TextView) vi.findViewById(R.id.lbldesc);

            // A map without "KEY" or "DESC" leaves that label blank.
            lblKey.setText(map.get("KEY"));
            lblDesc.setText(map.get("DESC"));

            lblKey.setTypeface(AppConfig.boldFont);
            lblDesc.setTypeface(AppConfig.boldFont);

        } catch (Exception e) {
        }

        return vi;
    }

}
