/*
 * Same key/value row adapter as BeneficiaryDetailsAdapter, but it inflates the
 * confirmation_page_sub layout. Each row map's "KEY" and "DESC" entries fill the lblkey and
 * lbldesc views in bold.
 */
package com.ixrelor.mconnectuk.beneficiary;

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

public class ConfirmationDetailsAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<HashMap<String, String>> rows;
	/**
	 * Static, so the inflater from the newest adapter serves all instances.
	 */
	private static LayoutInflater inflater = null;
	ContentValues pinndedContentValues = new ContentValues();


    private Context context;



	private final char decimalSeparator = DecimalFormatSymbols.getInstance().getDecimalSeparator();
	/**
	 * A character class matching anything other than a digit or the locale's decimal separator.
	 * With '.' it reads [^\d\.], so replacing its matches in "1,234.50" with "" leaves "1234.50".
	 */
	private final String notDigits = "[^\\d\\" + decimalSeparator + "]";



	public ConfirmationDetailsAdapter(Activity a, ArrayList<HashMap<String, String>> p, Context context) {


        this.context = context;


		activity = a;
		rows = p;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return rows.size();
	}

	/**
	 * Returns the position, not the row map.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	
	/**
	 * A new row is inflated on each call, ignoring convertView. Any exception returns the blank
	 * View made first.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = new View(context);

		try{


			HashMap<String, String> thisRow = new HashMap<String, String>();
			thisRow = rows.get(position);




			vi = inflater.inflate(R.layout.confirmation_page_sub, null);

			TextView lblKey = (TextView) vi.findViewById(R.id.lblkey);
			TextView lblDesc = (TextView) vi.findViewById(R.id.lbldesc);

			lblKey.setText(thisRow.get("KEY") );
			lblDesc.setText(thisRow.get("DESC") );


			lblKey.setTypeface(AppConfig.boldFont);
			lblDesc.setTypeface(AppConfig.boldFont);

		}catch (Exception e) {

		}
		return vi;
	}
}
