/*
 * Feeds the category transaction rows built by SpendAnalyzerTran to its ListView. Each row map
 * supplies three strings, CAT, AMT and RMK, which getView writes in bold into a freshly inflated
 * row.
 */
package com.ixrelor.mconnectuk.epassbook;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixrelor.mconnectuk.AppConfig;
import com.ixrelor.mconnectuk.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SpendTranAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * Kept by reference, so changes to the caller's list show up in getCount and getView.
     */
    private ArrayList<HashMap<String, String>> rows;
    private Context context;
    /**
     * Static, so every instance shares it and each constructor call replaces it.
     */
    private static LayoutInflater inflater = null;

    public SpendTranAdapter(Activity activity, ArrayList<HashMap<String, String>> rows, Context context) {
        this.context = context;
        this.activity = activity;
        this.rows = rows;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return rows.size();
    }

    /**
     * Returns the position itself, not the row map.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates a new row on every call without reusing convertView, and writes the CAT value into
     * the view with id txtDate. If anything throws, the blank View made first or the partly filled
     * row is returned.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = new View(context);

        try {
            HashMap<String, String> report = new HashMap<String, String>();
            report = rows.get(position);

            vi = inflater.inflate(R.layout.spendanalyzertran_sub, null);
            final TextView date = (TextView) vi.findViewById(R.id.txtDate);
            final TextView amount = (TextView) vi.findViewById(R.id.txtAmount);
            final TextView remarks = (TextView) vi.findViewById(R.id.txtRemarks);

            date.setText(report.get("CAT"));
            amount.setText(report.get("AMT"));
            remarks.setText(report.get("RMK"));

            date.setTypeface(AppConfig.boldFont);
            amount.setTypeface(AppConfig.boldFont);
            remarks.setTypeface(AppConfig.boldFont);

        } catch (Exception e) {
        }
        return vi;
    }
}
