/*
 * Binds a list of string-keyed maps to beneficiary rows, inflating a fresh row on every getView
 * call. A map holding a DUMMY key gets a placeholder layout with no data or listeners. Every other
 * row shows the beneficiary name, a transfer-type label and an optional bank name, plus a details
 * area and a delete area. Taps on those areas read the row's map back from the shared list by the
 * position stored in the view's tag, then pass a string to the hosting BeneficiaryList through
 * onActionRequested.
 */
package com.ixrelor.mconnectuk.beneficiary;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrelor.mconnectuk.R;
import com.ixrelor.mconnectuk.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;

public class BeneficiaryListAdapter extends BaseAdapter{
	private ArrayList<HashMap<String, String>> items;
	/**
	 * Static, so all instances share one inflater, which is replaced each time an adapter is
	 * constructed.
	 */
	private static LayoutInflater inflater=null;
	private Activity activity;
	private Context context;
	
	public BeneficiaryListAdapter(Activity activity, ArrayList<HashMap<String, String>> items,Context context) {
		super();
		ContentValues conVa = new ContentValues();
		this.context=context;
		this.activity = activity;
		this.items = items;		
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public int getCount() {
		
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		
		// Returns the position itself, boxed as an Integer, not the row's map; callers that need
		// the data must index the list they passed in.
		return position;
	}

	@Override
	public long getItemId(int arg0) {
		
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 // This placeholder is returned only if copying the map or inflating throws before rowView
		 // is reassigned; convertView is never reused, so each call inflates a new row.
		 View rowView = new View(this.context);
		
		try{
	        final HashMap<String, String> item = new HashMap<>();
	        // Shallow copy of the row's map. The display code reads the copy, while the click
	        // listeners go back to items by the tagged position, so they see the list as it is at
	        // tap time.
	        item.putAll(items.get(position));
	               
	            // Rows flagged as DUMMY use the placeholder layout
	            if(item.containsKey("DUMMY")){
	            	
	            	rowView= inflater.inflate(R.layout.benef_list_sub1, null);          	
	            	
	            }
	            else{
	            
		         rowView = inflater.inflate(R.layout.benef_list_sub, null);
		         
		        TextView benefName = (TextView)rowView.findViewById(R.id.lblbenefName);
		        TextView transferType = (TextView)rowView.findViewById(R.id.lbltransferType);
		        TextView transferTypeVal = (TextView)rowView.findViewById(R.id.transferType);	
		        TextView bankName = (TextView)rowView.findViewById(R.id.lblbankName);
		        TextView bankNameVal = (TextView)rowView.findViewById(R.id.bankName);
		        RelativeLayout detailsLayout = (RelativeLayout)rowView.findViewById(R.id.detailsLayout);
		        RelativeLayout deleteLayout = (RelativeLayout)rowView.findViewById(R.id.deleteLayout);
		        detailsLayout.setClickable(true);
		        detailsLayout.setTag(position);
		        detailsLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						try{
							// The payload is position~type~id; a tap on row 2 with type "7" and id
							// "Ann@@@12" sends "2~7~Ann@@@12". If context is not a BeneficiaryList
							// the cast throws and the catch drops the tap.
							String tag = v.getTag().toString();
							int sno = Integer.parseInt(tag);
							((BeneficiaryList) context).onActionRequested("BEF_DETAIL", tag+"~"+String.valueOf(items.get(sno).get("BENMASTDTL_TRANSFER_TYPE")+"~"+  items.get(sno).get("BENEFICIARY_ID")));
						}catch(Exception e){
							
						}
					}
				});
		        deleteLayout.setClickable(true);
		        deleteLayout.setTag(position);
		        deleteLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						try{
							// Delete sends the full BENEFICIARY_ID, including any part after
							// "@@@", not the trimmed name shown on screen.
							int sno = Integer.parseInt(v.getTag().toString());
							((BeneficiaryList) context).onActionRequested("BEF_DELETE", String.valueOf(items.get(sno).get("BENEFICIARY_ID")));
						}catch(Exception e){
							
						}
					}
				});
		        // Only the part before the "@@@" separator is shown
		        benefName.setText(item.get("BENEFICIARY_ID").split("@@@")[0]);
		        
		        // Codes are compared ignoring case, so "7a" also shows IMPS P2U. A code outside
		        // these six leaves the layout's default text. A missing type key throws here, and
		        // the catch then returns the row with its name and listeners already set.
		        if(item.get("BENMASTDTL_TRANSFER_TYPE").toString().equalsIgnoreCase("1")){
		        	transferTypeVal.setText("RTGS");
		        }else if(item.get("BENMASTDTL_TRANSFER_TYPE").toString().equalsIgnoreCase("11")){
		        	transferTypeVal.setText("Interbank Fund Transfer");
		        }
		        else if(item.get("BENMASTDTL_TRANSFER_TYPE").toString().equalsIgnoreCase("3")){
		        	transferTypeVal.setText("Third party within bank");
		        }else if(item.get("BENMASTDTL_TRANSFER_TYPE").toString().equalsIgnoreCase("7")){
		        	transferTypeVal.setText("IMPS P2A");
		        }else if(item.get("BENMASTDTL_TRANSFER_TYPE").toString().equalsIgnoreCase("7A")){
		        	transferTypeVal.setText("IMPS P2U");
		        }
		        else if(item.get("BENMASTDTL_TRANSFER_TYPE").toString().equalsIgnoreCase("7M")){
		        	transferTypeVal.setText("IMPS P2P");
		        }
		        // A present key shows the bank fields even when its value is empty; when the key
		        // is absent, GONE hides label and value so they take no space.
		        if(item.containsKey("BANK_NAME")){
		        	bankName.setVisibility(View.VISIBLE);
		        	bankNameVal.setVisibility(View.VISIBLE);
		        	bankNameVal.setText(item.get("BANK_NAME"));
		        }else{
		        	bankName.setVisibility(View.GONE);
		        	bankNameVal.setVisibility(View.GONE);
		        }
		        benefName.setTypeface(AppConfig.boldFont);
		        transferType.setTypeface(AppConfig.boldFont);
		        transferTypeVal.setTypeface(AppConfig.boldFont);
		        bankName.setTypeface(AppConfig.boldFont);
		        bankNameVal.setTypeface(AppConfig.boldFont);
	            }
	            
		
	        }catch(Exception e){
			
		}
	    
	        // After an exception this returns whatever rowView held at that point, which may be a
	        // partly bound row.
	        return rowView;
	        
	
		
	}
	
}
