/*
 * Fills a list with one row per account, showing its name, number, currency and a reformatted
 * available balance. The balance text passes through formatAmount, which strips stray characters,
 * groups the whole part with commas via addThousandsSeparators and trims the fraction or adds one.
 * Each row has a details area and a statement area, and a click on either calls the ActionListener
 * with an action string and the row position. The statement area and its spacers are hidden.
 */
package com.ixrelor.mconnectuk.account;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrelor.mconnectuk.AppConfig;
import com.ixrelor.mconnectuk.R;

import java.text.DecimalFormatSymbols;
import java.util.List;

public class AccountListAdapter6 extends ArrayAdapter<TdaAccount> {

	
	private final char decimalSeparator;
	/**
	 * Used both to split the balance and to join it back together, and fixed to '.' whatever the
	 * device locale is.
	 */
	private char activeDecimalSeparator;
	private String digitFilterRegex;
	/**
	 * When true, formatAmount leaves the whole part without commas.
	 */
	private boolean skipGrouping = false;

	private ActionListener listener;
	private List<TdaAccount> accounts;
	private LayoutInflater inflater;

	public interface ActionListener {
		/**
		 * Receives "ACC_DETAILS" or "ACC_STMT" and the row's position in the list.
		 */
		public void onAction(String action, int accountUid);
	}
	
	public AccountListAdapter6(Activity context, List<TdaAccount> accounts, ActionListener listener) {
		super(context, R.layout.bob_accounts_main, accounts);
		
		this.decimalSeparator = DecimalFormatSymbols.getInstance().getDecimalSeparator();
		this.activeDecimalSeparator = '.';
		// Matches anything that is neither a digit nor the active decimal separator, e.g.
		// "[^\d\.]" when the separator is '.', so the whole part keeps only digits.
		this.digitFilterRegex = "[^\\d\\" + this.activeDecimalSeparator + "]";
		this.skipGrouping = false;
				
		this.accounts = accounts;
		this.inflater = context.getLayoutInflater();
		boolean[] expended = new boolean[accounts.size()];
        
        this.listener = listener;
	}
	
	// Strips non-digits from the whole part, groups it by thousands and keeps at most three fraction digits.
	private String formatAmount(String amount) {
		// Limit -1 keeps a trailing empty part, so "1234.5678" splits into "1234" and "5678" and
		// becomes "1,234.567", "12." stays "12.", and "50" has no fraction and becomes "50.000".
		String[] partials = amount.split("\\" + this.activeDecimalSeparator, -1);
		// The lookahead strips leading zeros but keeps one when every digit is zero, so "007"
		// becomes "7" and "000" becomes "0". An empty or "null" balance ends up as an empty whole
		// part and shows as ".000".
		String major = partials[0].replaceAll(this.digitFilterRegex, "").replaceFirst("^0+(?!$)", "");
		String fraction = "";
		
		if (!this.skipGrouping)
			major = AccountListAdapter6.addThousandsSeparators(major);

		if (partials.length > 1) {
			// A fraction of up to three digits is kept as given and not padded, so "12.5" shows as
			// "12.5".
			fraction = partials[1].length() < 4 ? partials[1] : partials[1].substring(0, 3);
			return major + this.activeDecimalSeparator + fraction;
		} else {
			return major + ".000";
		}
	}
	
	public static String addThousandsSeparators(String whole) {
        String retval = "";
        String value = whole.replace(",", ""); 
      
        int offset = 0;
        int index;
        for (index = value.length() - 1; index >= 0; index--) {
            retval = value.charAt(index) + retval;
            offset++;
            // A comma goes in after every third digit counted from the right, but never before the
            // first digit, so "123456" gives "123,456" and "1234567" gives "1,234,567".
            if ((offset % 3) == 0 && index > 0) {
                retval = "," + retval;
            }
        }
        return retval;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A new row is inflated on every call, and the recycled view passed in is not reused.
		final View rowView = inflater.inflate(R.layout.account_sub, null);
		try{
			TextView lblaccName = (TextView) rowView.findViewById(R.id.lblaccName);
			TextView lblaccNum = (TextView) rowView.findViewById(R.id.lblaccNum);
			TextView lblavlBalance = (TextView) rowView.findViewById(R.id.lblavlBalance);
			
			TextView accName = (TextView) rowView.findViewById(R.id.accName);
			TextView accNum = (TextView) rowView.findViewById(R.id.accNum);
			
			TextView avlBalanceSymb = (TextView) rowView.findViewById(R.id.avlBalanceSymb);
			
			TextView avlBalance = (TextView) rowView.findViewById(R.id.avlBalance);
			
			TextView accdetails = (TextView) rowView.findViewById(R.id.accdetails);
			TextView accstmt = (TextView) rowView.findViewById(R.id.accstmt);
			
			RelativeLayout accdetailsLayout = (RelativeLayout) rowView.findViewById(R.id.accdetailsLayout);
			RelativeLayout accstmtLayout = (RelativeLayout) rowView.findViewById(R.id.accstmtLayout);
			
			View space1 = rowView.findViewById(R.id.space1);
			View space2 = rowView.findViewById(R.id.space2);
			
			accName.setText(String.valueOf(accounts.get(position).getAccountName()));
			accNum.setText(String.valueOf(accounts.get(position).getAccountNumber()));
			avlBalance.setText(this.formatAmount(String.valueOf(accounts.get(position).getAvailableBalance())));
			avlBalanceSymb.setText(String.valueOf(accounts.get(position).getCurrencyCode()));
			
			lblaccName.setTypeface(AppConfig.regularFont);
			lblaccNum.setTypeface(AppConfig.regularFont);
			lblavlBalance.setTypeface(AppConfig.regularFont);
			
			accName.setTypeface(AppConfig.boldFont);
			accNum.setTypeface(AppConfig.boldFont);
			avlBalance.setTypeface(AppConfig.boldFont);
			
			accdetails.setTypeface(AppConfig.boldFont);
			accstmt.setTypeface(AppConfig.boldFont);
			
			// The position is stored in the view's tag, and the click handler reads it back from
			// the clicked view.
			accdetailsLayout.setTag(Integer.valueOf(position));
			accdetailsLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					int position = (Integer) view.getTag();
					listener.onAction("ACC_DETAILS", position);
				}
				
			});
			
			// This area is set to GONE below, so the row offers only the details action.
			accstmtLayout.setTag(Integer.valueOf(position));
			accstmtLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					int position = (Integer) view.getTag();
					listener.onAction("ACC_STMT", position);
				}
				
			});
			
			// hide these
			accstmtLayout.setVisibility(View.GONE);
			space1.setVisibility(View.GONE);
			space2.setVisibility(View.GONE);
			
		}
		catch(Exception e){
		}
		return rowView;
	}
}
