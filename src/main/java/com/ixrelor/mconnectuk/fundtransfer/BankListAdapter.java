/*
 * Supplies one list row per bank map, showing its "BK_NAME" and "BIC_CODE" values in bold. Tapping
 * a row sends that pair back to the hosting BobBenefBankList through onActionRequested. The action
 * is "SRN" and the value is the two strings joined by "@@@", so a row with name NAME and code CODE
 * sends "NAME@@@CODE". The context passed to the constructor must be that activity, because the
 * click handler casts it.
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

import com.ixrelor.mconnectuk.AppState;
import com.ixrelor.mconnectuk.R;

import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;

public class BankListAdapter extends BaseAdapter {

	/**
	 * Static, so all adapter instances share one inflater, and each constructor call replaces it
	 * with one taken from its own activity.
	 */
	private static LayoutInflater inflater = null;
	private final char decimalSeparator = DecimalFormatSymbols.getInstance().getDecimalSeparator();
	private final String nonNumericRegex = "[^\\d\\" + decimalSeparator + "]";
	private ArrayList<HashMap<String, String>> items;
	private Activity activity;
	private Context context;

	public BankListAdapter(Activity a,
			ArrayList<HashMap<String, String>> items, Context context) {
		this.context = context;
		this.activity = a;
		this.items = items;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

	/**
	 * A fresh row is inflated on every call and convertView is never reused. If the item lookup or
	 * any view lookup throws, the blank View created first is returned instead, so the list still
	 * receives a non-null row.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = new View(context);
		try {
			HashMap<String, String> item = new HashMap<String, String>();

			item = items.get(position);

			vi = inflater.inflate(R.layout.bob_beneflist_sub, null);
			TextView txtBankName = (TextView) vi.findViewById(R.id.txtBankname);
			TextView txtBIC = (TextView) vi.findViewById(R.id.txtBIC);
			RelativeLayout mainLayout = (RelativeLayout) vi
					.findViewById(R.id.mainLayout);

			txtBankName.setTypeface(AppState.boldFont);
			txtBIC.setTypeface(AppState.boldFont);

			// String.valueOf turns a missing key into the text "null" instead of throwing.
			txtBankName.setText(String.valueOf(item.get("BK_NAME")));
			txtBIC.setText(String.valueOf(item.get("BIC_CODE")));

			// The tag carries the row position into the listener, which reads it back and looks
			// the row up in items again at click time.
			mainLayout.setTag(position);
			mainLayout
					.setOnClickListener(new RelativeLayout.OnClickListener() {

						@Override
						public void onClick(View view) {

							int index = (Integer) view.getTag();
							((BobBenefBankList) context)
									.onActionRequested(
											"SRN",
											items.get(index).get(
													"BK_NAME")
													+ "@@@"
													+ items.get(index).get(
															"BIC_CODE"));
						}
					});
		} catch (Exception e) {
		}
		return vi;
	}

}
