/*
 * Feeds the sync-account list. Maps with a "HEAD" key become an instruction header whose text
 * comes from the sync_account_listsub_head layout. Every other map becomes a row showing its
 * "AC_NO" and "SCHEME_TYPE" values beside their labels. Labels use the regular font and values the
 * bold font.
 */
package com.ixrelor.mconnectuk.mysetup;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixrelor.mconnectuk.AppState;
import com.ixrelor.mconnectuk.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SyncAccountListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Static, so every instance uses the inflater from the most recently constructed adapter.
	 */
	private static LayoutInflater inflater = null;
	private Activity activity;
	private ArrayList<HashMap<String, String>> rows;


	public SyncAccountListAdapter(Activity act,
			ArrayList<HashMap<String, String>> originalData, Context ctxt) {

		context = ctxt;
		activity = act;
		rows = originalData;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getCount() {
		return rows.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = new View(context);
		try {
			HashMap<String, String> map = new HashMap<String, String>();
			map = rows.get(position);
			// Only the key's presence matters here, and the value under "HEAD" is never displayed.
			if (map.containsKey("HEAD")) {
				vi = inflater.inflate(R.layout.sync_account_listsub_head, null);
				TextView lblInstruction = (TextView) vi
						.findViewById(R.id.lblInstruction1);
				lblInstruction.setTypeface(AppState.boldFont);

			} else {
				vi = inflater.inflate(R.layout.sync_account_listsub, null);

				TextView lblacNo = (TextView) vi.findViewById(R.id.lblaccNum);
				TextView lblacNoValue = (TextView) vi.findViewById(R.id.accNum);

				TextView lblschemeType = (TextView) vi
						.findViewById(R.id.lblschemeType);
				TextView lblschemeTypeValue = (TextView) vi
						.findViewById(R.id.schemeType);

				// This adapter reads "AC_NO", not the "ACNO" key the link adapters use, so its
				// maps must be built with that spelling. A missing value shows as "null".
				lblacNoValue.setText(String.valueOf(map.get("AC_NO")));
				lblschemeTypeValue.setText(String.valueOf(map
						.get("SCHEME_TYPE")));

				lblacNo.setTypeface(AppState.regularFont);
				lblacNoValue.setTypeface(AppState.boldFont);
				lblschemeType.setTypeface(AppState.regularFont);
				lblschemeTypeValue.setTypeface(AppState.boldFont);
			}

		} catch (Exception e) {
		}
		return vi;
	}

}
