/*
 * Shows receipt rows in which each map controls up to four parts. These are a success banner when
 * "IMAGE" is "SUCCESS" in any case, a label from "LABELS", a value from "VALUES", and an info line
 * from "INFO". Each call inflates a new row, hides every part, then shows only the parts whose
 * text is present and non-empty. Failures are swallowed and give an empty View.
 */
package com.ixrelor.mconnectuk.mcommerce;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrelor.mconnectuk.AppState;
import com.ixrelor.mconnectuk.R;

import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;

public class ReceiptPageAdapter extends BaseAdapter {
    private final char decimalSeparator =
            DecimalFormatSymbols.getInstance().getDecimalSeparator();
    /**
     * Regex matching any character that is neither a digit nor the locale's decimal separator, for
     * example "[^\d\,]" when the separator is ','.
     */
    private final String notAllowed = "[^\\d\\" + decimalSeparator + "]";
    private Activity activity;
    private ArrayList<HashMap<String, String>> items;
    private static LayoutInflater inflater = null;
    private Context context;

    public ReceiptPageAdapter(Activity a, ArrayList<HashMap<String, String>> b,
                              Context context) {
        this.context = context;
        activity = a;
        items = b;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = new View(context);
        try {
            HashMap<String, String> map = new HashMap<String, String>();
            map = items.get(position);
            vi = inflater.inflate(R.layout.bharat_receipt_page_sub, null);

            RelativeLayout successLayout = (RelativeLayout) vi.findViewById(R.id.successLayout);
            TextView label = (TextView) vi.findViewById(R.id.label);
            TextView value = (TextView) vi.findViewById(R.id.value);
            TextView infoMessage = (TextView) vi.findViewById(R.id.infoMessage);

            // All parts start hidden, so a row shows only what its map supplies, whatever the
            // layout's defaults are.
            successLayout.setVisibility(View.GONE);
            label.setVisibility(View.GONE);
            value.setVisibility(View.GONE);
            infoMessage.setVisibility(View.GONE);
            if (map.containsKey("IMAGE") && map.get("IMAGE").equalsIgnoreCase("SUCCESS")) {
                successLayout.setVisibility(View.VISIBLE);
            }

            // The label is made visible here but is hidden again below if the value is missing.
            if ((map.get("LABELS") != null) && (!map.get("LABELS").equalsIgnoreCase(""))) {
                label.setText(String.valueOf(map.get("LABELS")));
                label.setVisibility(View.VISIBLE);
            }
            // A label is only shown together with a value. LABELS "Amount" with VALUES "" shows
            // nothing, while LABELS "" with VALUES "10" shows the value alone.
            if ((map.get("VALUES") != null) && (!map.get("VALUES").equalsIgnoreCase(""))) {
                value.setText(String.valueOf(map.get("VALUES")));
                value.setVisibility(View.VISIBLE);
            }else {
                label.setVisibility(View.GONE);
                value.setVisibility(View.GONE);
            }

            // The info line does not depend on the label and value, so a row can carry just a
            // message.
            if (map.containsKey("INFO") && (map.get("INFO") != null) && (!map.get("INFO").equalsIgnoreCase(""))) {
                infoMessage.setText(String.valueOf(map.get("INFO")));
                infoMessage.setVisibility(View.VISIBLE);
            }

            label.setTypeface(AppState.boldFont);
            value.setTypeface(AppState.boldFont);
            infoMessage.setTypeface(AppState.boldFont);
        } catch (Exception e) {
        }
        return vi;
    }
}
