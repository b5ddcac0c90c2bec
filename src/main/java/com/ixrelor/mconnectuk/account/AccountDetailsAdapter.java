/*
 * Backs a list with one row per map in the supplied list, putting the map's "KEY" value in the
 * label view and its "DESC" value in the description view. getView inflates a new row on every
 * call and never reuses convertView. Any "@@@" in a description is turned into a line break.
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
 *  Custom Adapter for displaying details of an account
 */
public class AccountDetailsAdapter extends BaseAdapter {

    private Context context;
    private Activity activity;

    private ArrayList<HashMap<String, String>> items;
    /**
     * Static, so every instance shares it, and each constructor call replaces it for all of them.
     */
    private static LayoutInflater inflater = null;

    private final char decimalSeparator = DecimalFormatSymbols.getInstance().getDecimalSeparator();
    private String nonDigitPattern = "[^\\d\\" + decimalSeparator + "]";

    public AccountDetailsAdapter(Activity a, ArrayList<HashMap<String, String>> items, Context context) {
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
        // Returns the position itself, boxed, not the map, so callers must index the list
        // themselves to get row data.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi;
        // Blank fallback, returned when the position lookup or inflation throws, because the catch
        // below discards every exception.
        vi = new View(context);

        try {
            HashMap<String, String> cvItem = new HashMap<String, String>();
            cvItem = items.get(position);

            vi = inflater.inflate(R.layout.account_part_sub, null);

            TextView accountDetailsKey = (TextView)vi.findViewById(R.id.lblaccdetails);
            TextView accountDetailsDesc = (TextView)vi.findViewById(R.id.accdetails);

            accountDetailsKey.setText(cvItem.get("KEY"));
            // "Line1@@@Line2" shows on two lines. If "DESC" is missing, replace throws on null;
            // the row still comes back with only the key set and neither font applied.
            accountDetailsDesc.setText(cvItem.get("DESC").replace("@@@", "\n")) ;

            accountDetailsKey.setTypeface(AppConfig.boldFont);
            accountDetailsDesc.setTypeface(AppConfig.boldFont);
        }
        catch(Exception e) {

        }
        return vi;
    }
}
