/*
 * Shows a receipt screen built from the launch extras "TITLE", "LABEL" and "VALUES". LABEL and
 * VALUES are parallel strings separated by "@@@". They are turned into row maps for
 * DepositReceiptAdapter, and the first row is marked as the success image row. OK returns
 * RESULT_OK and back returns RESULT_CANCELED. onResume checks the session and restarts with an
 * error if it has expired.
 */
package com.ixrelor.mconnectuk.fundtransfer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrelor.mconnectuk.AppState;
import com.ixrelor.mconnectuk.R;
import com.ixrelor.mconnectuk.common.MConnectBaseActivity;

import org.json.simple.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

public class DepositReceipt extends MConnectBaseActivity {

	/**
	 * Static reference to the newest instance. It serves as both the activity and the context for
	 * the adapter, and as appContext on resume.
	 */
	public static Activity currentActivity = null;

	Bundle extras = null;
	ListView listView;
	TextView titleView;
	Button okButton;

	ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();

	@Override
	public JSONObject buildParams(String method, JSONObject map) {
		return map;
	}

	@Override
	public void handleResult(String method, JSONObject map) {
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		setResult(RESULT_CANCELED, new Intent());
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
try {
		currentActivity = this;
		extras = getIntent().getExtras();
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText(extras.getString("TITLE").toUpperCase());
		okButton = (Button) findViewById(R.id.ok);
		titleView.setText(extras.getString("TITLE").toUpperCase());
		listView = (ListView) findViewById(android.R.id.list);
		
		try {
			// Without both keys there is nothing to list, so the screen finishes. The font and
			// button setup below still runs on the closing activity.
			if (!extras.containsKey("LABEL")
					|| !extras.containsKey("VALUES")) {
				finish();
			} else {

			String[] label = extras.getString("LABEL").split("@@@");
			String[] value = extras.getString("VALUES").split("@@@");

			rows.clear();
			// The number of rows follows the values array, so any labels beyond it are dropped.
			// Example: LABEL "Ref@@@Amount" and VALUES "123@@@" split into two labels and one
			// value, because split drops trailing empty strings. That gives one row,
			// {IMAGE=SUCCESS, LABELS=Ref, VALUES=123}.
			for (int i = 0; i < value.length; i++) {
				try {
					HashMap<String, String> tmp = new HashMap<String, String>();
					tmp.clear();

					if (i == 0) {
						tmp.put("IMAGE", "SUCCESS");

					}

					if (label.length > i && label[i] != null
							&& !label[i].equalsIgnoreCase("")) {
						tmp.put("LABELS", label[i]);
					}

					if (value.length > i && value[i] != null
							&& !value[i].equalsIgnoreCase("")) {
						tmp.put("VALUES", value[i]);
					}

					// A row with neither a label nor a value is skipped. Row 0 always holds IMAGE,
					// so it is always kept.
					if (tmp.size() > 0) {
						rows.add(tmp);
					}

				} catch (Exception e) {

				}
			}

			DepositReceiptAdapter adapterlst = new DepositReceiptAdapter(
					currentActivity, rows, currentActivity);
			listView.setAdapter(adapterlst);
			}
		} catch (Exception e) {

		}

		titleView.setTypeface(AppState.regularFont);
		okButton.setTypeface(AppState.mediumFont);

		okButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent resultIntent = new Intent();
				setResult(RESULT_OK, resultIntent);
				finish();
			}
		});

		
	}catch(Exception e){
		
	}
	}
	@Override
	protected void onResume() {
		
		super.onResume();
		// Points the base class's appContext at this screen before the session check, so the error
		// and restart act on it.
		appContext = currentActivity;
		if (!isSessionValid()) {
			showErrorAndRestart("Session Expired! Please LOGIN again");
			return;
		}

	}

}
