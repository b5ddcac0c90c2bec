/*
 * Shows a list of label/value pairs through the benef_dtls_sub row layout: each row map's "KEY"
 * entry fills the lblkey view and its "DESC" entry fills lbldesc, both in bold.
 * BillPayBeneficiaryDetails builds the rows and passes itself as both the activity and the
 * context.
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

import java.util.ArrayList;
import java.util.HashMap;

public class BeneficiaryDetailsAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<HashMap<String, String>> rows;
	/**
	 * Static, so the inflater from the most recently constructed adapter serves every instance.
	 */
	private static LayoutInflater inflater = null;
	ContentValues pinndedContentValues = new ContentValues();


    private Context context;







	public BeneficiaryDetailsAdapter(Activity a, ArrayList<HashMap<String, String>> p, Context context) {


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
	 * Returns the position itself, not the row map; the row has to be read from the list passed to
	 * the constructor.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	
	/**
	 * Inflates a fresh row on every call without reusing convertView. If anything throws, the
	 * blank View created first is returned instead of a row.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = new View(context);

		try{


			HashMap<String, String> thisRow = new HashMap<String, String>();
			thisRow = rows.get(position);




			vi = inflater.inflate(R.layout.benef_dtls_sub, null);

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
