/*
 * Shows a list of string maps, one row per map, with the KEY and DESC entries in two bold labels.
 * The list given at construction is kept without copying, so getCount follows its current size.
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

public class TransactionHistoryAdapter2 extends BaseAdapter{


	private Activity activity;
	private ArrayList<HashMap<String, String>> transactionsList;
	/**
	 * Static, so each new adapter replaces the inflater that all instances share.
	 */
	private static LayoutInflater inflater=null;
	private Context context;
	private final char decimalSeparator = DecimalFormatSymbols.getInstance().getDecimalSeparator();
	private String nonDigitPattern = "[^\\d\\" + decimalSeparator + "]";
	private ContentValues inputResponse=new ContentValues();

	public TransactionHistoryAdapter2(Activity a, ArrayList<HashMap<String, String>> b,Context context) {
		this.context = context;
		activity = a;
		transactionsList=b;
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}


	public int getCount() {
		return transactionsList.size();
	}

	/**
	 * Returns the position itself, not the map at that position.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Starts from an empty View, so if the lookup or inflation throws, an empty row is returned. A
	 * missing KEY or DESC entry leaves that label blank.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi=new View(context);
		try{
			HashMap<String, String> bankobj = new HashMap<String, String>();
			bankobj =  transactionsList.get(position);


			vi = inflater.inflate(R.layout.transactionhistdtls_sub, null);

			TextView key=(TextView)vi.findViewById(R.id.lblkey);
			TextView desc=(TextView)vi.findViewById(R.id.lbldesc);

			key.setText(bankobj.get("KEY"));
			desc.setText(bankobj.get("DESC"));

			key.setTypeface(AppConfig.boldFont);
			desc.setTypeface(AppConfig.boldFont);


		}catch(Exception e){}
		return vi;
	}


}
