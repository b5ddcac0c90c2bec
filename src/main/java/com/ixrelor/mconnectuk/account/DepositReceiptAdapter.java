/*
 * Shows one deposit receipt per row from a list of string maps, filling type, account number and
 * open date into the same layout for every row. Tapping a row's details area looks up that row's
 * REFNO and hands it to the hosting DepositReceiptHist through onActionRequested, so the context
 * passed to the constructor must be that activity.
 */
package com.ixrelor.mconnectuk.account;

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

public class DepositReceiptAdapter extends BaseAdapter{
	 private Context context;
	 private Activity activity;
	 private ArrayList<HashMap<String, String>> items;
	 private static LayoutInflater inflater = null;
	 private final char decimalSeparator = DecimalFormatSymbols.getInstance().getDecimalSeparator();
	 private final String pattern = "[^\\d\\" + decimalSeparator + "]";
  public DepositReceiptAdapter(Activity a, ArrayList<HashMap<String, String>> d,Context con) {
        context=con;
	    activity = a;
        items = d;
	    inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        View v = new View(context);
		try{
			HashMap<String, String> data = new HashMap<String, String>();
            data = items.get(position);
                View linf = null;
                linf = inflater.inflate(R.layout.deposit_receipt_sub, null);
                // A new layout is inflated on each call, so convertView is never reused.
                v = linf;
                TextView depositType=(TextView)linf.findViewById(R.id.depositType);
                TextView depositAccNumLabel=(TextView)linf.findViewById(R.id.lbldepositAccNum);
                TextView depositAccNum=(TextView)linf.findViewById(R.id.depositAccNum);
                TextView depositopenDate=(TextView)linf.findViewById(R.id.lbldepositopendate);
                TextView opendate=(TextView)linf.findViewById(R.id.depositopendate);
                TextView viewDetail=(TextView)linf.findViewById(R.id.viewdetails);
				RelativeLayout rel=(RelativeLayout)linf.findViewById(R.id.detailsLayout);
				// String.valueOf turns a missing value into the text "null" rather than leaving
				// the field blank.
				depositType.setText(String.valueOf(data.get("ACTYPE")));
				depositAccNum.setText(String.valueOf(data.get("ACNO")));
				opendate.setText(String.valueOf(data.get("ACDATE")));
				depositAccNumLabel.setTypeface(AppConfig.boldFont);
				depositopenDate.setTypeface(AppConfig.boldFont);
				depositType.setTypeface(AppConfig.boldFont);
				depositAccNum.setTypeface(AppConfig.boldFont);
				opendate.setTypeface(AppConfig.boldFont);
				viewDetail.setTypeface(AppConfig.boldFont);

				// The position tag lets the listener find its row: a tap on row 2 reads tag 2 and
				// sends the REFNO of items.get(2) under the action name "REFNO".
				rel.setTag(position);
				rel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
						// The context must be a DepositReceiptHist, or the cast below throws when
						// the area is tapped.
						final int pos =  (Integer) v.getTag();
						((DepositReceiptHist) context).onActionRequested("REFNO", String.valueOf(items.get(pos).get("REFNO")));
                    }
                });
		}
		catch(Exception ex)
		{
		}
		// Returns the inflated row, or the blank placeholder from the start of getView if
		// something failed before inflation.
		return v;
    }
}
