/*
 * Renders each AccountSummary as a row with name and number. The balance label, amount and
 * currency are filled and then hidden. Both the details and statement areas stay visible, and a
 * tap reports ACC_DETAILS or ACC_STMT with the row position to the NoBalanceAccountActionListener
 * given at construction. formatAmount works like the compact adapter's but never restores a minus
 * sign, so "-12.5" becomes "12.5".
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

public class NoBalanceAccountListAdapter extends ArrayAdapter<AccountSummary>{

	private NoBalanceAccountActionListener action_listener;
	private final char defaultDecimalSeparator = DecimalFormatSymbols
			.getInstance().getDecimalSeparator();
	private char decimalSeparator = '.';
	private String nonDigitPattern;
	private boolean groupingDisabled;
	private List<AccountSummary> accountList;
	private LayoutInflater inflater;

	public NoBalanceAccountListAdapter(Activity context, List<AccountSummary> accountList, NoBalanceAccountActionListener listener) {
		super(context, R.layout.bob_accounts_main, accountList);
		// With the separator fixed to a dot, the pattern removes every character except digits and
		// the dot.
		nonDigitPattern = "[^\\d\\" + decimalSeparator + "]";
		groupingDisabled = false;
		this.accountList = accountList;
		this.inflater = context.getLayoutInflater();
		boolean[] selection = new boolean[accountList.size()];
		action_listener=listener;
	}
	/**
	 * Example: "1000000" has no dot, so it becomes "1,000,000" and then "1,000,000.000". "007.25"
	 * loses its leading zeros and gives "7.25". The lookahead keeps one zero, so "000.5" gives
	 * "0.5". A fraction of four or more digits is truncated, not rounded.
	 */
	private String formatAmount(String amt)
	{
		String []amtArr = amt.split("\\" + decimalSeparator, -1);
		String wholeStr = amtArr[0].replaceAll(nonDigitPattern, "").replaceFirst("^0+(?!$)", "");
		if(!groupingDisabled)
			wholeStr = addThousandsSeparators(wholeStr);
		if(amtArr.length > 1)
		{
			if(amtArr[1].length() < 4)
				return wholeStr + decimalSeparator + amtArr[1];
			else
				return wholeStr + decimalSeparator + amtArr[1].substring(0, 3);
		}
		else
			return wholeStr + ".000";
	}

	/**
	 * Strips commas and re-inserts one before each group of three digits counted from the right.
	 * The i > 0 check stops a leading comma, so "123456" gives "123,456" and not ",123,456".
	 */
	public static String addThousandsSeparators(String str){
		int cnt = 0;
		String retStr = "", tmpStr = str.replace(",", "");
		for(int i = tmpStr.length() - 1; i >= 0; i--){
			retStr = tmpStr.charAt(i) + retStr;
			cnt++;
			if(cnt % 3 == 0 && i > 0)
				retStr = "," + retStr;
		}
		return retStr;
	}

	/**
	 * Builds a new row on each call without reusing convertView; exceptions are swallowed and the
	 * row is returned as far as it was filled.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// inflate the layout for each list row
		View itemView =  inflater.inflate(R.layout.account_sub, null);

		try{
			// look up the row's labels, values and action areas
			TextView lblaccName = (TextView)itemView.findViewById(R.id.lblaccName);
			TextView lblaccNum = (TextView)itemView.findViewById(R.id.lblaccNum);
			TextView lblavlBal = (TextView)itemView.findViewById(R.id.lblavlBalance);

			TextView accName = (TextView)itemView.findViewById(R.id.accName);
			TextView accNum = (TextView)itemView.findViewById(R.id.accNum);
			TextView avlBalSym = (TextView)itemView.findViewById(R.id.avlBalanceSymb);
			TextView avlBal = (TextView)itemView.findViewById(R.id.avlBalance);
			TextView accdetails = (TextView)itemView.findViewById(R.id.accdetails);
			TextView accstmt = (TextView)itemView.findViewById(R.id.accstmt);
			RelativeLayout accDetailsView = (RelativeLayout)itemView.findViewById(R.id.accdetailsLayout);
			RelativeLayout accstmtView = (RelativeLayout)itemView.findViewById(R.id.accstmtLayout);
			View space1 = itemView.findViewById(R.id.space1);
			View space2 = itemView.findViewById(R.id.space2);

			accName.setText(String.valueOf(accountList.get(position).getAccountName()));
			accNum.setText(String.valueOf(accountList.get(position).getAccountNumber()));
			// The balance is formatted and set even though the lines below hide it.
			avlBal.setText(formatAmount(String.valueOf(accountList.get(position).getAvailableBalance())));
			avlBalSym.setText(String.valueOf(accountList.get(position).getCurrencyCode()));

			// Hiding the label, amount and currency is what makes this list show no balance.
			lblavlBal.setVisibility(View.GONE);
			avlBalSym.setVisibility(View.GONE);
			avlBal.setVisibility(View.GONE);

			lblaccName.setTypeface(AppConfig.regularFont);
			lblaccNum.setTypeface(AppConfig.regularFont);
			lblavlBal.setTypeface(AppConfig.regularFont);
			accName.setTypeface(AppConfig.boldFont);
			accNum.setTypeface(AppConfig.boldFont);
			avlBal.setTypeface(AppConfig.boldFont);
			accdetails.setTypeface(AppConfig.boldFont);
			accstmt.setTypeface(AppConfig.boldFont);

			// Each action area carries its row position as its tag for the click handlers to read
			// back.
			accDetailsView.setTag(position);
			accDetailsView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int pos = (Integer)v.getTag();
					action_listener.onAccountAction("ACC_DETAILS", pos);
				}
			});
			accstmtView.setTag(position);
			accstmtView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int pos = (Integer)v.getTag();
					action_listener.onAccountAction("ACC_STMT", pos);
				}
			});

		}catch(Exception e){}

		return itemView;
	}

	public interface NoBalanceAccountActionListener
	{
		public void onAccountAction(String action, int position);
	}
}
