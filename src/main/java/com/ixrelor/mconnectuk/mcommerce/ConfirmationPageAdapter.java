/*
 * Lists confirmation details as rows, each showing the "KEY" and "DESC" strings of one map in
 * bold. A new row layout is inflated on every getView call.
 */
package com.ixrelor.mconnectuk.mcommerce;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixrelor.mconnectuk.AppState;
import com.ixrelor.mconnectuk.R;

import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;

public class ConfirmationPageAdapter extends BaseAdapter {
	/**
	 * Read from the default locale once per adapter instance, for example '.' or ','.
	 */
	private final char decimalSeparator =
			DecimalFormatSymbols.getInstance().getDecimalSeparator();
	@SuppressWarnings("unused")
	private final String notAllowed = "[^\\d\\" + decimalSeparator + "]";
	private Activity activity;
	private ArrayList<HashMap<String, String>> items;
	private static LayoutInflater inflater = null;
	private Context context;

	public ConfirmationPageAdapter(Activity a,
	                               ArrayList<HashMap<String, String>> b, Context context) {
		ContentValues cValue = new ContentValues();
		this.context = context;
		activity = a;
		items = b;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

	/**
	 * Any failure, such as a position past the end of the list, is swallowed and an empty View is
	 * returned in place of a row.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = new View(context);
		try {
			HashMap<String, String> map = new HashMap<String, String>();
			map = items.get(position);
			vi = inflater.inflate(R.layout.confirmation_page_sub, null);

			TextView key = (TextView) vi.findViewById(R.id.lblkey);
			TextView desc = (TextView) vi.findViewById(R.id.lbldesc);

			key.setText(map.get("KEY"));
			desc.setText(map.get("DESC"));

			key.setTypeface(AppState.boldFont);
			desc.setTypeface(AppState.boldFont);
		} catch (Exception e) {

		}
		return vi;
	}
}
