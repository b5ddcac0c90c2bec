/*
 * Renders a list of maps as rows, each pairing a key label with a description label. The
 * constructor keeps the list and stores a LayoutInflater. getView then reads the map at a position
 * and fills a freshly inflated row.
 */
package com.ixrelor.mconnectuk.fundtransfer;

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

/**
 * A list view Adapter for confirmation page key/description rows.
 **/

public class ConfirmationAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * Static, so every instance of this adapter shares it, and each constructor replaces it.
     */
    private static LayoutInflater inflater=null;
    private Context context;
    private ArrayList<HashMap<String, String>> items;
    private final char decimalSeparator=DecimalFormatSymbols.getInstance().getDecimalSeparator();
    private final String regex = "[^\\d" + "\\"+decimalSeparator + "]";

    public ConfirmationAdapter(Activity a,ArrayList<HashMap<String, String>> d, Context context){
        new ContentValues();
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
        // Returns the position itself, not the row's map, so callers must index their own list to
        // get the data.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * convertView is ignored, and a new row is inflated on every call. If anything throws, such as
     * a map without KEY failing at equalsIgnoreCase, the catch returns whatever vi holds. That is
     * a blank View if the failure came before inflation, or a partly filled row after it.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent){
            View vi = new View(context);
            try {
                HashMap<String, String> item=new HashMap<String, String>();
                item=items.get(position);
                vi = inflater.inflate(R.layout.confirmation_page_sub, null);

                TextView lblkey=(TextView)vi.findViewById(R.id.lblkey);
                TextView lbldesc=(TextView)vi.findViewById(R.id.lbldesc);
                lblkey.setText(item.get("KEY"));
                // The match ignores case. For example, a DESC of 105.20 is shown as "1 GBP =
                // 105.20 INR", and every other key shows DESC as it is.
                if(item.get("KEY").equalsIgnoreCase("Conversion Rate")){
                    lbldesc.setText("1"+" GBP"+" = "+item.get("DESC")+" INR");
                }else{
                    lbldesc.setText(item.get("DESC"));
                }

                lblkey.setTypeface(AppConfig.boldFont);
                lbldesc.setTypeface(AppConfig.boldFont);
            } catch (Exception e) {
            }
           return vi;
    }
}
