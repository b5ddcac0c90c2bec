/*
 * Feeds a list of spending categories, each a map with "CAT" and "AMT" strings shown in an
 * inflated row. Tapping a row's detail layout sends "TRAN_DETAIL" with that row's category back to
 * the owning screen. The context passed in must be that screen, because it is cast to
 * SpendAnalyzer when a row is clicked.
 */
package com.ixrelor.mconnectuk.epassbook;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrelor.mconnectuk.AppState;
import com.ixrelor.mconnectuk.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SpendAnalyzerAdapter extends BaseAdapter {
    private Context context;
    private Activity activity;
    /**
     * Static and overwritten by each constructor, so all instances share the inflater from the
     * latest one.
     */
    private static LayoutInflater inflater = null;
    private ArrayList<HashMap<String, String>> items = null;

    public SpendAnalyzerAdapter(Activity a, ArrayList<HashMap<String, String>> items, Context context) {
        ContentValues map = new ContentValues();
        this.context = context;
        activity = a;
        this.items = items;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Remains a blank view if inflating or binding throws, since the catch below swallows the
        // error.
        View vi = new View(context);
        try {
            HashMap<String, String> item = new HashMap<String, String>();
            item = items.get(position);
            View view = inflater.inflate(R.layout.spendanalyzer_sub, null);
            vi = view;
            LinearLayout detailLayout = (LinearLayout) view.findViewById(R.id.detailLayout);
            TextView category = (TextView) view.findViewById(R.id.txtCategory);
            TextView amount = (TextView) view.findViewById(R.id.txtAmount);
            category.setText(item.get("CAT"));
            amount.setText(item.get("AMT"));
            // The row position travels with the view as its tag and is read back in the click
            // handler.
            detailLayout.setTag(position);
            detailLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag holds the same position as the captured parameter. The cast to
                    // SpendAnalyzer runs at click time, outside getView's try, so any other
                    // context type throws then. A missing "CAT" entry is sent as the text "null"
                    // by String.valueOf.
                    int position = Integer.parseInt(v.getTag().toString());

                    ((SpendAnalyzer) context).onActionRequested("TRAN_DETAIL", String.valueOf(items.get(position).get("CAT")));
                }
            });
            category.setTypeface(AppState.boldFont);
            amount.setTypeface(AppState.boldFont);
        } catch (Exception e) {
        }
        return vi;
    }
}
