/*
 * Shows a list of Beneficiary objects as selectable rows and turns a tap into a typed transfer
 * request for the hosting BeneficiarySelectList. Rows whose add marker is "1" get a placeholder
 * layout. The rest show a name, a transfer-type label, an optional bank name and a radio button.
 * Both the radio button and the row body store the row position in their tag. On a tap, each reads
 * that Beneficiary back from the list, picks an action name from its transfer type and sends the
 * fields that action needs, joined with "~". Item count and lookup come from ArrayAdapter, which
 * holds the same list given to the constructor.
 */
package com.ixrelor.mconnectuk.beneficiary;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixrelor.mconnectuk.R;
import com.ixrelor.mconnectuk.AppConfig;

import java.util.List;

public class BeneficiarySelectAdapter extends ArrayAdapter<Beneficiary>{
	private List<Beneficiary> items;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Sized once from the list length at construction; here only its length is read, to decide the
	 * divider, so later growth of the list does not change it.
	 */
	boolean[] selected ;
	public BeneficiarySelectAdapter(Activity activity, List<Beneficiary> items) {
		super(activity, R.layout.benef_select_list_sub, items);
		this.items = items;		
		this.inflater = activity.getLayoutInflater();
		this.context=activity;
		selected = new boolean[items.size()];
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 // Stays null if reading the item throws before any layout is inflated; convertView is
		 // never reused, so each call inflates a new row.
		 View rowView = null;
		
		try{
	       
	            // A null marker falls through to the normal row rather than throwing, because it
	            // is tested before equalsIgnoreCase.
	            if(items.get(position).getAddMarker()!=null && items.get(position).getAddMarker().equalsIgnoreCase("1")){
	            	
	            	rowView= inflater.inflate(R.layout.benef_list_sub1, null);          	
	            	
	            }
	            else{
	            
		        rowView = inflater.inflate(R.layout.benef_select_list_sub, null);
		        
		        View splitLine = rowView.findViewById(R.id.splitLine);
		        splitLine.setVisibility(View.GONE);
		        // The divider shows on every row but the first, and only when the list had more
		        // than two entries at construction: with 3 items rows 1 and 2 get it, with 2 items
		        // no row does.
		        if(selected.length > 2 && position > 0)
		        	splitLine.setVisibility(View.VISIBLE);
		         
		        TextView benefName = (TextView)rowView.findViewById(R.id.lblbenefName);
		        TextView transferType = (TextView)rowView.findViewById(R.id.lbltransferType);
		        TextView transferTypeVal = (TextView)rowView.findViewById(R.id.transferType);
		        TextView bankName = (TextView)rowView.findViewById(R.id.lblbankName);
		        TextView bankNameVal = (TextView)rowView.findViewById(R.id.bankName);
		        LinearLayout mainLayout = (LinearLayout)rowView.findViewById(R.id.mainLayout);
		        RadioButton chk = (RadioButton)rowView.findViewById(R.id.checked);

		        // The position stored here is the only link from the button back to its
		        // Beneficiary; the listener parses it back into an index.
		        chk.setTag(position);
		        chk.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Action and field order by type: "3" sends TPTRF with
						// account~name~id~serial; "1" or "11" sends NEFT with
						// account~ifsc~name~id~serial~bank~address1~address2; "7" sends P2A with
						// account~ifsc~name~bank~branch~id~serial; "7M" sends P2PM with mmid
						// type~mobile~mmid~name~id~serial; "7A" sends P2U with
						// aadhar~name~id~serial; "8" sends MOBRECHARGE with
						// operator~circle~mobile~id~serial; "9" sends DTH with
						// operator~subscriber~id~serial.
						try{
							// The tag text is the position set in getView, so a tag of "5" selects
							// items.get(5); a context that is not a BeneficiarySelectList makes
							// the cast throw, and the catch drops the tap.
							int sno = Integer.parseInt(v.getTag().toString());
							// The type is turned into text with String.valueOf, so a null type
							// becomes "null", matches no branch and sends nothing, as does any
							// code not listed. Each field also goes through String.valueOf, so a
							// null field appears as the text "null" in its slot.
							if(String.valueOf(items.get(sno).getTransferType()).
					        		equalsIgnoreCase("3"))
							((BeneficiarySelectList) context).onActionRequested("TPTRF", String.valueOf(items.get(sno).getAccountNumber())+"~"+
					        		String.valueOf(items.get(sno).getName())+"~"+
					        		String.valueOf(items.get(sno).getBeneficiaryId())+"~"+
					        		String.valueOf(items.get(sno).getSerialNumber()));
					        else if(String.valueOf(items.get(sno).getTransferType()).
					        		equalsIgnoreCase("1") || String.valueOf(items.get(sno).getTransferType()).
					        		equalsIgnoreCase("11"))
					        	((BeneficiarySelectList) context).onActionRequested("NEFT", String.valueOf(items.get(sno).getAccountNumber())+"~"+
					        		String.valueOf(items.get(sno).getIfsc())+"~"+
					        		String.valueOf(items.get(sno).getName())+"~"+
					        		String.valueOf(items.get(sno).getBeneficiaryId())+"~"+
					        		String.valueOf(items.get(sno).getSerialNumber())+"~"+
					        		String.valueOf(items.get(sno).getBankName())+"~"+
					        		String.valueOf(items.get(sno).getAddress1())+"~"+
					        		String.valueOf(items.get(sno).getAddress2()));
					        else if(String.valueOf(items.get(sno).getTransferType()).
					        		equalsIgnoreCase("7"))
					        	((BeneficiarySelectList) context).onActionRequested("P2A", String.valueOf(items.get(sno).getAccountNumber())+"~"+
					        		String.valueOf(items.get(sno).getIfsc())+"~"+
					        		String.valueOf(items.get(sno).getName())+"~"+
					        		String.valueOf(items.get(sno).getBankName())+"~"+
					        		String.valueOf(items.get(sno).getBranchName())+"~"+
					        		String.valueOf(items.get(sno).getBeneficiaryId())+"~"+
					        		String.valueOf(items.get(sno).getSerialNumber()));
					        else if(String.valueOf(items.get(sno).getTransferType()).
					        		equalsIgnoreCase("7M"))
					        	((BeneficiarySelectList) context).onActionRequested("P2PM", String.valueOf(items.get(sno).getPayeeMmidType())+"~"+
					        		String.valueOf(items.get(sno).getPayeeMobile())+"~"+
					        		String.valueOf(items.get(sno).getPayeeMmid())+"~"+
					        		String.valueOf(items.get(sno).getName())+"~"+
					        		String.valueOf(items.get(sno).getBeneficiaryId())+"~"+
					        		String.valueOf(items.get(sno).getSerialNumber()));
					        else if(String.valueOf(items.get(sno).getTransferType()).
					        		equalsIgnoreCase("7A"))
					        	((BeneficiarySelectList) context).onActionRequested("P2U", String.valueOf(items.get(sno).getAadharNumber())+"~"+
					        		String.valueOf(items.get(sno).getName())+"~"+
					        		String.valueOf(items.get(sno).getBeneficiaryId())+"~"+
					        		String.valueOf(items.get(sno).getSerialNumber()));
					        else if(String.valueOf(items.get(sno).getTransferType()).
					        		equalsIgnoreCase("8"))
					        	((BeneficiarySelectList) context).onActionRequested("MOBRECHARGE", String.valueOf(items.get(sno).getOperatorId())+"~"+
					        		String.valueOf(items.get(sno).getCircleId())+"~"+
					        		String.valueOf(items.get(sno).getMobileNumber())+"~"+
					        		String.valueOf(items.get(sno).getBeneficiaryId())+"~"+
					        		String.valueOf(items.get(sno).getSerialNumber()));
					        else if(String.valueOf(items.get(sno).getTransferType()).
					        		equalsIgnoreCase("9"))
					        	((BeneficiarySelectList) context).onActionRequested("DTH", String.valueOf(items.get(sno).getOperatorId())+"~"+
					        		String.valueOf(items.get(sno).getSubscriberId())+"~"+
					        		String.valueOf(items.get(sno).getBeneficiaryId())+"~"+
					        		String.valueOf(items.get(sno).getSerialNumber()));
							
						}catch(Exception e){
							
						}
					}
				});
		        // Tapping anywhere on the row body triggers the same dispatch as the radio button,
		        // so a row can be chosen without hitting the button itself.
		        mainLayout.setClickable(true);
		        // Same position tag as the radio button; both listeners index the same items list.
		        mainLayout.setTag(position);
		        mainLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						try{
							// Same dispatch as the radio button; changes to either branch set must
							// be mirrored by hand.
							int sno = Integer.parseInt(v.getTag().toString());
							// Comparisons ignore case, so "7m" and "7a" take the P2PM and P2U
							// branches just like their upper-case forms.
							if(String.valueOf(items.get(sno).getTransferType()).
					        		equalsIgnoreCase("3"))
							((BeneficiarySelectList) context).onActionRequested("TPTRF", String.valueOf(items.get(sno).getAccountNumber())+"~"+
					        		String.valueOf(items.get(sno).getName())+"~"+
					        		String.valueOf(items.get(sno).getBeneficiaryId())+"~"+
					        		String.valueOf(items.get(sno).getSerialNumber()));
					        else if(String.valueOf(items.get(sno).getTransferType()).
					        		equalsIgnoreCase("1") || String.valueOf(items.get(sno).getTransferType()).
					        		equalsIgnoreCase("11"))
					        	((BeneficiarySelectList) context).onActionRequested("NEFT", String.valueOf(items.get(sno).getAccountNumber())+"~"+
					        		String.valueOf(items.get(sno).getIfsc())+"~"+
					        		String.valueOf(items.get(sno).getName())+"~"+
					        		String.valueOf(items.get(sno).getBeneficiaryId())+"~"+
					        		String.valueOf(items.get(sno).getSerialNumber())+"~"+
					        		String.valueOf(items.get(sno).getBankName())+"~"+
					        		String.valueOf(items.get(sno).getAddress1())+"~"+
					        		String.valueOf(items.get(sno).getAddress2()));
					        else if(String.valueOf(items.get(sno).getTransferType()).
					        		equalsIgnoreCase("7"))
					        	((BeneficiarySelectList) context).onActionRequested("P2A", String.valueOf(items.get(sno).getAccountNumber())+"~"+
					        		String.valueOf(items.get(sno).getIfsc())+"~"+
					        		String.valueOf(items.get(sno).getName())+"~"+
					        		String.valueOf(items.get(sno).getBankName())+"~"+
					        		String.valueOf(items.get(sno).getBranchName())+"~"+
					        		String.valueOf(items.get(sno).getBeneficiaryId())+"~"+
					        		String.valueOf(items.get(sno).getSerialNumber()));
					        else if(String.valueOf(items.get(sno).getTransferType()).
					        		equalsIgnoreCase("7M"))
					        	((BeneficiarySelectList) context).onActionRequested("P2PM", String.valueOf(items.get(sno).getPayeeMmidType())+"~"+
					        		String.valueOf(items.get(sno).getPayeeMobile())+"~"+
					        		String.valueOf(items.get(sno).getPayeeMmid())+"~"+
					        		String.valueOf(items.get(sno).getName())+"~"+
					        		String.valueOf(items.get(sno).getBeneficiaryId())+"~"+
					        		String.valueOf(items.get(sno).getSerialNumber()));
					        else if(String.valueOf(items.get(sno).getTransferType()).
					        		equalsIgnoreCase("7A"))
					        	((BeneficiarySelectList) context).onActionRequested("P2U", String.valueOf(items.get(sno).getAadharNumber())+"~"+
					        		String.valueOf(items.get(sno).getName())+"~"+
					        		String.valueOf(items.get(sno).getBeneficiaryId())+"~"+
					        		String.valueOf(items.get(sno).getSerialNumber()));
					        else if(String.valueOf(items.get(sno).getTransferType()).
					        		equalsIgnoreCase("8"))
					        	((BeneficiarySelectList) context).onActionRequested("MOBRECHARGE", String.valueOf(items.get(sno).getOperatorId())+"~"+
					        		String.valueOf(items.get(sno).getCircleId())+"~"+
					        		String.valueOf(items.get(sno).getMobileNumber())+"~"+
					        		String.valueOf(items.get(sno).getBeneficiaryId())+"~"+
					        		String.valueOf(items.get(sno).getSerialNumber()));
					        else if(String.valueOf(items.get(sno).getTransferType()).
					        		equalsIgnoreCase("9"))
					        	((BeneficiarySelectList) context).onActionRequested("DTH", String.valueOf(items.get(sno).getOperatorId())+"~"+
					        		String.valueOf(items.get(sno).getSubscriberId())+"~"+
					        		String.valueOf(items.get(sno).getBeneficiaryId())+"~"+
					        		String.valueOf(items.get(sno).getSerialNumber()));
					        
						}catch(Exception e){
							
						}
					}
				});
		        
		        // Shows the full beneficiary id with no "@@@" trimming, unlike the name shown in
		        // the plain beneficiary list.
		        benefName.setText(items.get(position).getBeneficiaryId());
		        // A null transfer type leaves the value blank.
		        if(items.get(position).getTransferType() == null){
		        	transferTypeVal.setText("");
		        }else if(items.get(position).getTransferType().toString().equalsIgnoreCase("1")){
		        	// Nine codes get labels, including 8 and 9 for recharges. Matching ignores
		        	// case, and any other code keeps the layout's default text.
		        	transferTypeVal.setText("RTGS");
		        }else if(items.get(position).getTransferType().toString().equalsIgnoreCase("11")){
		        	transferTypeVal.setText("Interbank Fund Transfer");
		        }
		        else if(items.get(position).getTransferType().toString().equalsIgnoreCase("3")){
		        	transferTypeVal.setText("Third party within bank");
		        }else if(items.get(position).getTransferType().toString().equalsIgnoreCase("7")){
		        	transferTypeVal.setText("IMPS P2A");
		        }else if(items.get(position).getTransferType().toString().equalsIgnoreCase("7A")){
		        	transferTypeVal.setText("IMPS P2U");
		        }
		        else if(items.get(position).getTransferType().toString().equalsIgnoreCase("7M")){
		        	transferTypeVal.setText("IMPS P2P");
		        }else if(items.get(position).getTransferType().toString().equalsIgnoreCase("8")){
		        	transferTypeVal.setText("Mobile Recharge");
		        }else if(items.get(position).getTransferType().toString().equalsIgnoreCase("9")){
		        	transferTypeVal.setText("DTH Recharge");
		        }
		        
		        
		        // A null or empty bank name hides both the label and the value with GONE, so the
		        // row collapses instead of showing a blank field.
		        if(items.get(position).getBankName() != null && !items.get(position).getBankName().equalsIgnoreCase("")){
		        	bankName.setVisibility(View.VISIBLE);
		        	bankNameVal.setVisibility(View.VISIBLE);
		        	bankNameVal.setText(items.get(position).getBankName());
		        }else{
		        	bankName.setVisibility(View.GONE);
		        	bankNameVal.setVisibility(View.GONE);
		        }
		        // Typefaces are set on every call because each row is freshly inflated and carries
		        // no earlier styling.
		        transferType.setTypeface(AppConfig.boldFont);
		        transferTypeVal.setTypeface(AppConfig.boldFont);
		        bankName.setTypeface(AppConfig.boldFont);
		        bankNameVal.setTypeface(AppConfig.boldFont);
		        benefName.setTypeface(AppConfig.boldFont);
		        
	            }
	            
		
	        }catch(Exception e){
			
		}
	    
	        // Returns null if the item could not be read, or a partly bound row if something threw
	        // after inflation.
	        return rowView;
	        
	
		
	}
	
}
