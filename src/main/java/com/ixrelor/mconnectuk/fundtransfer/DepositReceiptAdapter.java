/*
 * Renders receipt rows from a list of maps, where any map may carry a success banner flag, a label
 * and value pair, and an info message. getView inflates a fresh row and hides all four parts. It
 * then shows each part only when its key holds non-empty text, so one row layout can serve as a
 * banner, a field or a closing message. The inflater lives in a static field that each constructor
 * reassigns.
 */
package com.ixrelor.mconnectuk.fundtransfer;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrelor.mconnectuk.AppConfig;
import com.ixrelor.mconnectuk.R;

import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A list view Adapter for deposit receipt rows.
 **/

public class DepositReceiptAdapter extends BaseAdapter {

    private Activity activity;
    private static LayoutInflater inflater=null;
    private Context context;
    private ArrayList<HashMap<String, String>> items;
    private final char decimalSeparator=DecimalFormatSymbols.getInstance().getDecimalSeparator();
    private final String regex = "[^\\d" + "\\"+decimalSeparator + "]";

    public DepositReceiptAdapter(Activity a,ArrayList<HashMap<String, String>> d, Context context){
        this.context=context;
        this.activity=a;
        this.items = d;
        inflater=(LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the map.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Any exception, such as IMAGE being present but mapped to null, is swallowed. The row then
     * comes back in whatever state it had reached, or as a blank View if inflation had not yet
     * happened.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent){
            View vi = new View(context);
            try {
                HashMap<String, String> item=new HashMap<String, String>();
                item=items.get(position);
                vi = inflater.inflate(R.layout.deposit_receipt_page_sub, null);

                RelativeLayout successLayout=(RelativeLayout)vi.findViewById(R.id.successLayout);
                TextView label=(TextView)vi.findViewById(R.id.label);
                TextView value=(TextView)vi.findViewById(R.id.value);
                TextView info=(TextView)vi.findViewById(R.id.infoMessage);
                // Starting with everything hidden means a part appears only when one of the checks
                // below turns it on.
                successLayout.setVisibility(View.GONE);
                label.setVisibility(View.GONE);
                value.setVisibility(View.GONE);
                info.setVisibility(View.GONE);

                // The banner shows only when IMAGE equals SUCCESS in any letter case, so "success"
                // also matches.
                if((item.containsKey("IMAGE"))&&(item.get("IMAGE").equalsIgnoreCase("SUCCESS"))){
                    successLayout.setVisibility(View.VISIBLE);
                }
                if((item.get("LABELS")!=null)&&(!item.get("LABELS").equalsIgnoreCase(""))){
                    label.setText(String.valueOf(item.get("LABELS")));
                    label.setVisibility(View.VISIBLE);
                }
                // A label is shown only together with a value. For {LABELS=Amount} with no VALUES,
                // the else branch hides the label made visible just above, so neither appears.
                if((item.get("VALUES")!=null)&&(!item.get("VALUES").equalsIgnoreCase(""))){
                    value.setText(String.valueOf(item.get("VALUES")));
                    value.setVisibility(View.VISIBLE);
                }else{
                    label.setVisibility(View.GONE);
                    value.setVisibility(View.GONE);
                }
                if((item.containsKey("INFO"))&&(item.get("INFO")!=null)&&(!item.get("INFO").equalsIgnoreCase(""))){
                    info.setText(String.valueOf(item.get("INFO")));
                    info.setVisibility(View.VISIBLE);
                }
                label.setTypeface(AppConfig.boldFont);
                value.setTypeface(AppConfig.boldFont);
                info.setTypeface(AppConfig.boldFont);
            } catch (Exception e) {
            }
           return vi;
    }
}
