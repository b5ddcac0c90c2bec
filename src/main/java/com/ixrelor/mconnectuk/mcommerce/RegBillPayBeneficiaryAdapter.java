/*
 * Builds the rows of a biller beneficiary list from a list of string maps, one row per map. A map
 * holding a "DUMMY" key gets a placeholder layout. Every other map gets a row showing its short
 * biller name and service name, plus a radio button. Tapping the row body or the radio button
 * reads the row index back from the view tag and sends a "BEF_DETAIL" action to the context passed
 * in, cast to RegBillPayBeneficiaryList.
 */
package com.ixrelor.mconnectuk.mcommerce;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixrelor.mconnectuk.AppState;
import com.ixrelor.mconnectuk.R;

import java.util.ArrayList;
import java.util.HashMap;

public class RegBillPayBeneficiaryAdapter extends BaseAdapter {

	private Context mainCtx;
	private Activity mainAct;
	private ArrayList<HashMap<String, String>> mList;
	/**
	 * Static, so all adapters share one inflater, and each new adapter replaces it with one from
	 * its own activity.
	 */
	private static LayoutInflater inflater = null;
	ContentValues mCon = new ContentValues();

	public RegBillPayBeneficiaryAdapter(Activity a,
			ArrayList<HashMap<String, String>> d, Context con) {

		mainCtx = con;
		mainAct = a;
		mList = d;
		inflater = (LayoutInflater) mainAct
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the row map, so callers must index the list to
		// get the data.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Returned as is if inflating or binding throws, so the list still gets a view.
		// convertView is never reused; each call inflates a fresh row.
		View vi = new View(mainCtx);

		try {
			HashMap<String, String> mcd = new HashMap<String, String>();
			mcd = mList.get(position);

			if (mcd.containsKey("DUMMY")) {

				vi = inflater.inflate(R.layout.benef_list_sub1, null);
			} else {

				vi = inflater.inflate(R.layout.regbillpay_benef_select_list_sub, null);

				TextView lblbenefName = (TextView) vi.findViewById(R.id.lblbenefName);
				TextView lblbillerName = (TextView) vi.findViewById(R.id.lblbillerName);
				TextView billerName = (TextView) vi.findViewById(R.id.billerName);
				LinearLayout mainLayout = (LinearLayout) vi.findViewById(R.id.mainLayout);
				// The position is kept in the tag and parsed back into an index at click time. For
				// position 3 the extra becomes "3~" followed by BILLER_ACCOUNT_ID,
				// BILLS_SERVICE_CODE, BILLS_SERVICE_NAME, BILLS_DISPLAY_LABEL,
				// BILLS_AUTHENTICATORS_DETAILS and BILLER_SHORT_NAME joined by "@@@". A missing
				// key adds the text "null".
				mainLayout.setTag(position);

				mainLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						try {

							String tag = v.getTag().toString();
							int mTag = Integer.parseInt(tag);
							((RegBillPayBeneficiaryList) mainCtx).onActionRequested("BEF_DETAIL",
									tag + "~"
											+ mList.get(mTag).get("BILLER_ACCOUNT_ID") + "@@@"
											+ mList.get(mTag).get("BILLS_SERVICE_CODE") + "@@@"
											+ mList.get(mTag).get("BILLS_SERVICE_NAME") + "@@@"
											+ mList.get(mTag).get("BILLS_DISPLAY_LABEL") + "@@@"
											+ mList.get(mTag).get("BILLS_AUTHENTICATORS_DETAILS") + "@@@"
											+ mList.get(mTag).get("BILLER_SHORT_NAME"));

						} catch (Exception e) {
						}

					}
				});

				// Sends the same action and extra as a tap on the row body. Exceptions in both
				// listeners are swallowed, so a failed cast of the context or a bad tag makes the
				// tap do nothing.
				RadioButton checked = vi.findViewById(R.id.checked);
				checked.setTag(position);
				checked.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View checked) {
						try {
							String tag = checked.getTag().toString();
							int mTag = Integer.parseInt(tag);
							((RegBillPayBeneficiaryList) mainCtx).onActionRequested("BEF_DETAIL",
									tag + "~"
											+ mList.get(mTag).get("BILLER_ACCOUNT_ID") + "@@@"
											+ mList.get(mTag).get("BILLS_SERVICE_CODE") + "@@@"
											+ mList.get(mTag).get("BILLS_SERVICE_NAME") + "@@@"
											+ mList.get(mTag).get("BILLS_DISPLAY_LABEL") + "@@@"
											+ mList.get(mTag).get("BILLS_AUTHENTICATORS_DETAILS") + "@@@"
											+ mList.get(mTag).get("BILLER_SHORT_NAME"));

						} catch (Exception e) {
						}
					}
				});
				lblbenefName.setText(mcd.get("BILLER_SHORT_NAME"));
				billerName.setText(mcd.get("BILLS_SERVICE_NAME"));
				lblbenefName.setTypeface(AppState.regularFont);
				// lblbillerName gets only the font; its text is not set here.
				lblbillerName.setTypeface(AppState.regularFont);
				billerName.setTypeface(AppState.regularFont);

			}

		} catch (Exception e) {

		}

		return vi;
	}
}
