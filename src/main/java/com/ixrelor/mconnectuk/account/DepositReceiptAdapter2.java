/*
 * Shows a deposit receipt as label and value rows, one per map in the supplied list, reading "KEY"
 * and "DESC" from each map. getView inflates a new row on every call without reusing convertView.
 * getItem and getItemId both return the position, not the map.
 */
package com.ixrelor.mconnectuk.account;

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

/*
 *  Custom Adapter for disaplying details of deposit receipt
 */
public class DepositReceiptAdapter2 extends BaseAdapter {

    private Context context;
    private Activity activity;

    private ArrayList<HashMap<String, String>> items;
    /**
     * Static, so it is shared by all instances and replaced by each constructor call.
     */
    private static LayoutInflater inflater = null;

    private final char decimalSeparator = DecimalFormatSymbols.getInstance().getDecimalSeparator();
    private String nonDigitPattern = "[^\\d\\" + decimalSeparator + "]";

    public DepositReceiptAdapter2(Activity a, ArrayList<HashMap<String, String>> items, Context context) {
        new ContentValues();
        this.context = context;
        activity = a;
        this.items = items;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi;
        // Blank fallback, returned when the lookup or inflation throws, since the empty catch
        // below discards the exception.
        vi = new View(context);

        try {
            HashMap<String, String> cvItem = new HashMap<String, String>();
            cvItem = items.get(position);

            vi = inflater.inflate(R.layout.deposit_receiptdtls_sub, null);

            TextView receiptKey = (TextView)vi.findViewById(R.id.lblkey);
            TextView receiptDesc = (TextView)vi.findViewById(R.id.lbldesc);

            receiptKey.setText(cvItem.get("KEY"));
            // setText accepts null, so a map without "DESC" leaves the label empty instead of
            // throwing.
            receiptDesc.setText(cvItem.get("DESC"));

            receiptKey.setTypeface(AppConfig.boldFont);
            receiptDesc.setTypeface(AppConfig.boldFont);
        }
        catch(Exception e) {

        }
        return vi;
    }
}
