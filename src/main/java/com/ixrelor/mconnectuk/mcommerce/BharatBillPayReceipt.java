/*
 * Shows a bill payment success receipt built from intent extras, then returns to the caller with
 * OK or cancel. onCreate reads TITLE, LABEL and VALUES, splits LABEL and VALUES on "@@@", and
 * turns each value index into a map for ReceiptPageAdapter. If LABEL or VALUES is missing, the
 * screen finishes at once. onResume checks the session each time the screen comes back to the
 * front.
 */
package com.ixrelor.mconnectuk.mcommerce;

import org.json.simple.JSONObject;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrelor.mconnectuk.AppConfig;
import com.ixrelor.mconnectuk.R;
import com.ixrelor.mconnectuk.common.MConnectBaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A ListView screen class to display Bharat Bill Payment Success Receipt.	
 **/

public class BharatBillPayReceipt extends MConnectBaseActivity {
	
    /**
     * Static and set to this instance in onCreate. It serves as both the adapter's activity and
     * context, and as appContext in onResume.
     */
    public static Activity activity;
	TextView titleView;
	Bundle bundle = null;
	ArrayList<HashMap<String, String>> paymentList = new ArrayList<HashMap<String, String>>();
	ListView paymentLV;
	Button ok;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity=BharatBillPayReceipt.this;
        // If TITLE is absent, getString returns null and toUpperCase throws. The outer catch then
        // skips all setup below, including the OK handler.
        try {            
			bundle = getIntent().getExtras(); 
			titleView=(TextView)findViewById(R.id.title);
			titleView.setText(bundle.getString("TITLE").toUpperCase());
			ok=(Button)findViewById(R.id.ok);
			titleView.setText(bundle.getString("TITLE").toUpperCase());
			paymentLV=(ListView)findViewById(android.R.id.list);
			
			try {				
				if((bundle.containsKey("LABEL"))&&(bundle.containsKey("VALUES"))){
					String [] label,values;
						// String.split drops trailing empty strings, so "A@@@B@@@" yields two
						// entries and B becomes the last value.
						label=bundle.getString("LABEL").split("@@@");
						values=bundle.getString("VALUES").split("@@@");
						paymentList.clear();
						// The loop runs over values, so the label at the last value's index and
						// any labels after it go unused. Example: LABEL "Biller@@@Amount" with
						// VALUES "XYZ@@@100@@@Paid" gives row 0 with IMAGE=SUCCESS, LABELS=Biller,
						// VALUES=XYZ; row 1 with Amount and 100; and row 2 with only INFO=Paid.
						for (int i = 0; i < values.length; i++) {
							try {
								HashMap<String, String> map = new HashMap<String, String>();
								map.clear();
								if(i==0){
									map.put("IMAGE","SUCCESS");
								}
								// the last value is shown as an info message
								if (values.length==i+1) {
									if ((values.length>i)&&(values[i]!=null) && (!values[i].equalsIgnoreCase(""))) {
										map.put("INFO", values[i]);
									}
								} else {
									if ((label.length>i)&&(label[i]!=null) && (!label[i].equalsIgnoreCase(""))) {
										map.put("LABELS",label[i]);
									}
									if ((values.length>i)&&(values[i]!=null) && (!values[i].equalsIgnoreCase(""))) {
										map.put("VALUES", values[i]);
									}
								}
								// A middle entry with an empty label and value leaves the map
								// empty, so no row is added. Row 0 always holds IMAGE, so it is
								// always added.
								if (map.size() > 0) {
									paymentList.add(map);
								}
							} catch (Exception e) {
							}
						}
						ReceiptPageAdapter adapter = new ReceiptPageAdapter(activity, paymentList, activity);
						paymentLV.setAdapter(adapter);
				}else{
					finish();
				}				
			} catch (Exception e) {
			}
			
			titleView.setTypeface(AppConfig.regularFont);
			ok.setTypeface(AppConfig.mediumFont);
			
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					setResult(Activity.RESULT_OK, intent);
		            finish();
				}
			});			
        }catch (Exception e) {
		}
    }
    
	@Override
	protected void onResume() {
		super.onResume();
		// appContext is set to this screen before isSessionValid is consulted.
		appContext = activity;
		if (!isSessionValid()) {
			showErrorAndRestart("Session Expired! Please LOGIN again");
		}
	}

	/**
	 * Sets RESULT_CANCELED with an empty intent, where the OK button sets RESULT_OK.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	    Intent intent = new Intent();
	    setResult(RESULT_CANCELED, intent);
	    finish();
	}
    
	@Override
	public void handleResult(String result, JSONObject responseMap) {

	}

    /**
     * Returns the given params unchanged, and handleResult likewise does nothing with any result.
     */
    @Override
    public JSONObject buildParams(String from, JSONObject params) {
        return params;
    }

}
