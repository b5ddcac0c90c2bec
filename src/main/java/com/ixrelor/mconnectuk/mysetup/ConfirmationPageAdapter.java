/*
 * Feeds a list view with label and value rows for a confirmation page, one row per map in the
 * supplied list. Each row inflates confirmation_page_sub and fills its two bold text views from
 * the map's "KEY" and "DESC" entries.
 */
package com.ixrelor.mconnectuk.mysetup;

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

import java.util.ArrayList;
import java.util.HashMap;

public class ConfirmationPageAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Shared by all instances, and each constructor replaces it with the inflater of the activity
	 * it was given.
	 */
	private static LayoutInflater inflater = null;
	private Activity activity;
	private ArrayList<HashMap<String, String>> rows;

	public ConfirmationPageAdapter(Activity act,
								   ArrayList<HashMap<String, String>> originalData, Context ctxt) {
		ContentValues cv = new ContentValues();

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
		// Returns the position itself rather than the row map, so callers need the rows list to
		// get at the data.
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

			// A fresh row is inflated on every call, and convertView is not reused.
			vi = inflater.inflate(R.layout.confirmation_page_sub, null);

			TextView lblkey = (TextView) vi.findViewById(R.id.lblkey);
			TextView lblDesc = (TextView) vi.findViewById(R.id.lbldesc);

			lblkey.setText(map.get("KEY"));
			lblDesc.setText(map.get("DESC"));

			lblkey.setTypeface(AppState.boldFont);
			lblDesc.setTypeface(AppState.boldFont);

		} catch (Exception e) {
		}
		return vi;
	}
}
