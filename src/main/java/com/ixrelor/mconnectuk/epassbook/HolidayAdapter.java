/*
 * Feeds a list view with holiday rows, each a map whose "HOL_DATE" and "HOL_DESCN" entries fill
 * the two text views of a freshly inflated row. The list is kept as passed, so changes to it show
 * up on the next getCount or getView call. getItem and getItemId both just echo the position back.
 */
package com.ixrelor.mconnectuk.epassbook;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrelor.mconnectuk.AppState;
import com.ixrelor.mconnectuk.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class HolidayAdapter extends BaseAdapter {
    private Activity activity;
    private Context context;
    /**
     * Static, so every instance uses the inflater set by the most recently constructed adapter.
     */
    private static LayoutInflater inflater =null;
    private ArrayList<HashMap<String, String>> holidays=null;

    public HolidayAdapter(Activity a, ArrayList<HashMap<String, String>> holidays,Context context) {
        ContentValues map = new ContentValues();
        this.context = context;
        activity = a;
        this.holidays = holidays;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The row count follows the list's current size; a null list throws here.
        return holidays.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Placeholder that is returned when anything below throws, so a failed row shows up as an
        // empty view instead of breaking the whole list.
        View vi=new View(context);
        try {
            HashMap<String, String> holiday = new HashMap<String, String>();
            holiday = holidays.get(position);
            // convertView is never reused: each call inflates a new row.
            View view = inflater.inflate(R.layout.ebook_holiday_sub, null);
            vi = view;
            RelativeLayout detailLayout = (RelativeLayout) view.findViewById(R.id.mainLayout);
            TextView txtDate = (TextView) view.findViewById(R.id.holyDate);
            TextView txtDesc = (TextView) view.findViewById(R.id.holyDesc);
            txtDate.setTypeface(AppState.mediumFont);
            txtDesc.setTypeface(AppState.boldFont);
            try{
                // HOL_DATE comes as yyyyMMdd and is shown as dd-MM-yyyy
                String dateStr = holiday.get("HOL_DATE");
                DateFormat inputFormat = new SimpleDateFormat("yyyyMMdd",new Locale("en","US"));
                DateFormat outputFormat = new SimpleDateFormat("dd-MM-yyyy",new Locale("en","US"));
                Date selectedDate = inputFormat.parse(dateStr);
                txtDate.setText(outputFormat.format(selectedDate));
            }catch (Exception e) {
                txtDate.setText("");
            }
            // A missing key gives null, which the TextView shows as empty text.
            txtDesc.setText(holiday.get("HOL_DESCN"));
        } catch(Exception e) {  }
        return vi;
    }
}
