/*
 * Renders each AccountItem2 as a row with name, number, formatted balance and currency. A tap on
 * the details area reports ACC_DETAILS and the row position to the CompactAccountActionListener
 * given at construction. The statement area is wired to report ACC_STMT but is hidden together
 * with two spacer views. formatAmount strips non-digits from the balance, drops leading zeros,
 * groups thousands with commas through addThousandsSeparators, restores a leading minus and
 * truncates the fraction to three digits.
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

public class CompactAccountListAdapter extends ArrayAdapter<AccountItem2>{

	private CompactAccountActionListener action_listener;
	private final char defaultDecimalSeparator = DecimalFormatSymbols
			.getInstance().getDecimalSeparator();
	/**
	 * Fixed to a dot whatever the locale; it splits the amount and is the only non-digit that
	 * nonDigitPattern keeps.
	 */
	private char decimalSeparator = '.';
	private String nonDigitPattern;
	private boolean groupingDisabled;
	private List<AccountItem2> accountList;
	private LayoutInflater inflater;

	public CompactAccountListAdapter(Activity context, List<AccountItem2> accountList, CompactAccountActionListener listener) {
		super(context, R.layout.bob_accounts_main, accountList);
		// Built from decimalSeparator, so the pattern matches every character except digits and
		// the dot.
		nonDigitPattern = "[^\\d\\" + decimalSeparator + "]";
		groupingDisabled = false;
		this.accountList = accountList;
		this.inflater = context.getLayoutInflater();
		boolean[] selection = new boolean[accountList.size()];
		action_listener=listener;
	}
	/**
	 * Example: "-0012345.6789" splits into "-0012345" and "6789". The whole part becomes "12345"
	 * and then "12,345", the minus is put back, and the four-digit fraction is cut to "678",
	 * giving "-12,345.678". A fraction shorter than four digits is kept unpadded. An amount with
	 * no dot gets ".000", so a null balance passed as "null" shows as just ".000".
	 */
	private String formatAmount(String amt)
	{
		String []amtArr = amt.split("\\" + decimalSeparator, -1);
		String wholeStr = amtArr[0].replaceAll(nonDigitPattern, "").replaceFirst("^0+(?!$)", "");
		if(!groupingDisabled)
			wholeStr = addThousandsSeparators(wholeStr);
		if(amt.trim().startsWith("-"))
			wholeStr = "-" + wholeStr;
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
	 * Removes existing commas, then walks from the right and puts a comma before every third digit
	 * unless it is the first character. Example: "1234567" gives "1,234,567" and "123" stays
	 * "123".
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
	 * Inflates a fresh row on each call and ignores convertView. Any exception while filling the
	 * row is swallowed, and the partly filled row is still returned.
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

			// String.valueOf turns a null field into the visible text null.
			accName.setText(String.valueOf(accountList.get(position).getAccountName()));
			accNum.setText(String.valueOf(accountList.get(position).getAccountNumber()));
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

			// The position is stored as the tag so the shared click handler can read which row was
			// tapped.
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

			// Only the details action stays visible in this list.
			accstmtView.setVisibility(View.GONE);
			space1.setVisibility(View.GONE);
			space2.setVisibility(View.GONE);

		}catch(Exception e){}

		return itemView;
	}

	public interface CompactAccountActionListener
	{
		public void onAccountAction(String action, int position);
	}
}
