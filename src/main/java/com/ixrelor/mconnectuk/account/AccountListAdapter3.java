/*
 * Draws each AccountInfo as a row with name, number, currency and a formatted available balance,
 * and forwards taps on its two action areas to the AccountActionListener given at construction.
 * Balances go through formatAmount, which strips non-digits and leading zeros, groups the whole
 * part with addThousandsSeparators and trims the fraction. Rows are read from the same list the
 * ArrayAdapter was built on.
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

/**
 * Adapter for the account rows; each row offers details and statement actions, reported back by
 * position.
 */
public class AccountListAdapter3 extends ArrayAdapter<AccountInfo>{

	/**
	 * Receives "ACC_DETAILS" or "ACC_STMT" with the tapped row's position.
	 */
	private AccountActionListener action_listener;
	private final char defaultDecimalSeparator = '.';
	/**
	 * Used to split the amount and to build nonDigitPattern; it stays '.' because nothing in this
	 * class changes it.
	 */
	private char decimalSeparator = defaultDecimalSeparator;
	private String nonDigitPattern;
	/**
	 * When true, the whole part is printed without commas.
	 */
	private boolean groupingDisabled;
	private List<AccountInfo> accountList;
	private LayoutInflater inflater;

	public AccountListAdapter3(Activity context, List<AccountInfo> accountList, AccountActionListener listener) {
		super(context, R.layout.bob_accounts_main, accountList);
		// Built once from decimalSeparator, so it matches any character that is neither a digit
		// nor '.'; "1,234" becomes "1234" before regrouping.
		nonDigitPattern = "[^\\d\\" + decimalSeparator + "]";
		groupingDisabled = false;
		this.accountList = accountList;
		this.inflater = context.getLayoutInflater();
		boolean[] selection = new boolean[accountList.size()];
		action_listener=listener;
	}
	/**
	 * Worked example: "0012345.6789" becomes "12,345.678"; the fraction is cut, not rounded, to at
	 * most three digits.
	 */
	private String formatAmount(String amt)
	{
		// The limit -1 keeps trailing empty parts, so "100." yields a second, empty fraction part
		// and prints as "100.".
		String []amtArr = amt.split("\\" + decimalSeparator, -1);
		// Strips everything but digits and the separator, then leading zeros; the lookahead keeps
		// a lone "0" so the whole part never becomes empty.
		String wholeStr = amtArr[0].replaceAll(nonDigitPattern, "").replaceFirst("^0+(?!$)", "");
		// Commas were stripped above, so grouping starts from plain digits.
		if(!groupingDisabled)
			wholeStr = addThousandsSeparators(wholeStr);
		if(amtArr.length > 1)
		{
			// Fractions of up to three digits are kept as they are, not padded: "12.5" prints
			// "12.5", while "12" with no separator prints "12.000".
			if(amtArr[1].length() < 4)
				return wholeStr + decimalSeparator + amtArr[1];
			else
				return wholeStr + decimalSeparator + amtArr[1].substring(0, 3);
		}
		else
			return wholeStr + ".000";
	}

	/**
	 * Works right to left, putting a comma before every third digit; existing commas are removed
	 * first so grouped input is not grouped twice.
	 */
	public static String addThousandsSeparators(String str){
		// cnt counts the digits copied so far, and a comma goes in after every third. Trace of
		// "1234567": the loop builds "567", then ",567", ",234,567" and finally "1,234,567".
		int cnt = 0;
		String retStr = "", tmpStr = str.replace(",", "");
		for(int i = tmpStr.length() - 1; i >= 0; i--){
			retStr = tmpStr.charAt(i) + retStr;
			cnt++;
			// The i > 0 test stops a leading comma, so "123456" gives "123,456", not ",123,456".
			if(cnt % 3 == 0 && i > 0)
				retStr = "," + retStr;
		}
		// An empty input gives an empty result, since the loop does not run.
		return retStr;
	}

	/**
	 * A fresh row is inflated on every call and convertView is never reused.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// inflate the layout for each list row
		View itemView =  inflater.inflate(R.layout.account_sub, null);

		// Any failure while filling the row is swallowed and the row is still returned, partly
		// filled.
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

			// String.valueOf turns a null field into the text "null" rather than throwing.
			accName.setText(String.valueOf(accountList.get(position).getAccountName()));
			accNum.setText(String.valueOf(accountList.get(position).getAccountNumber()));
			// The balance is formatted from its string form, so a null balance reaches
			// formatAmount as "null"; its letters are stripped, and it prints as ".000".
			avlBal.setText(formatAmount(String.valueOf(accountList.get(position).getAvailableBalance())));
			avlBalSym.setText(String.valueOf(accountList.get(position).getCurrencyCode()));

			lblaccName.setTypeface(AppConfig.regularFont);
			lblaccNum.setTypeface(AppConfig.regularFont);
			lblavlBal.setTypeface(AppConfig.regularFont);
			accName.setTypeface(AppConfig.boldFont);
			accNum.setTypeface(AppConfig.boldFont);
			avlBal.setTypeface(AppConfig.boldFont);
			accdetails.setTypeface(AppConfig.boldFont);
			accstmt.setTypeface(AppConfig.boldFont);

			// The position goes on the tag so each click handler reads the row it belongs to, not
			// a captured variable.
			accDetailsView.setTag(position);
			accDetailsView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads back the position boxed by setTag; the Integer cast relies on the tag
					// set for this view above.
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

	/**
	 * position indexes the list passed to the constructor, so the listener can look up the
	 * AccountInfo that was tapped.
	 */
	public interface AccountActionListener
	{
		public void onAccountAction(String action, int position);
	}
}
