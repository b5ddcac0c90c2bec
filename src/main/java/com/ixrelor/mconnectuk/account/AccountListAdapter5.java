/*
 * Renders one list row per OverdraftAccount, showing its name, number, currency code and a
 * reformatted available balance. getView passes the raw balance text through formatAmount.
 * formatAmount keeps the integer digits, drops leading zeros, groups thousands with
 * addThousandsSeparators, restores a leading minus and caps the fraction at three digits. Each
 * row's two action layouts hold their row position as a tag. A tap reports "ACC_DETAILS" or
 * "ACC_STMT" with that position to the AccountItemListener passed to the constructor.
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

public class AccountListAdapter5 extends ArrayAdapter<OverdraftAccount> {
	private char decimalSeparator;
	private final char defaultDecimalSeparator;
	private String nonNumericPattern;
	/**
	 * Starts false and nothing here changes it, so formatAmount always groups thousands.
	 */
	private boolean skipGrouping = false;

	/**
	 * The same list object is also given to the superclass; getView indexes it directly by
	 * position.
	 */
	private List<OverdraftAccount> accounts;
	private LayoutInflater inflater;
	private AccountItemListener itemListener;

	public AccountListAdapter5(Activity activity, List<OverdraftAccount> accounts, AccountItemListener itemListener) {
		super(activity, R.layout.bob_accounts_main, accounts);
		DecimalFormatSymbols decimalFormatSymbols = DecimalFormatSymbols.getInstance();
		defaultDecimalSeparator = decimalFormatSymbols.getDecimalSeparator();
		decimalSeparator = '.';
		// Matches any character that is neither a digit nor the balance text's decimal dot, so
		// only those survive in the integer part.
		nonNumericPattern = "[^\\d\\"+decimalSeparator+"]";
		this.accounts = accounts;
		inflater = activity.getLayoutInflater();
		boolean[] checked = new boolean[accounts.size()];
		this.itemListener = itemListener;
	}

	/**
	 * Worked example: "-0001234.56789" splits into "-0001234" and "56789". The digits "0001234"
	 * lose their leading zeros to become "1234", and grouping makes "1,234". The minus is restored
	 * and the fraction is cut to "567", giving "-1,234.567". A fraction of up to three digits is
	 * kept as it is, not padded, so "5.5" stays "5.5", while text with no dot gives "5.000".
	 */
	private String formatAmount(String amount) {
	    // Splits on the dot that the balance text always uses; the limit of -1 keeps a trailing
	    // empty fraction, so "12." gives two parts, not one.
	    String[] str = amount.split("\\.",-1);
	    String balance = str[0].replaceAll(nonNumericPattern,"");
		// The lookahead keeps the last zero, so "000" becomes "0" rather than an empty string, and
		// "0042" becomes "42".
		balance = balance.replaceFirst("^0+(?!$)","");

		if (!skipGrouping) {
            balance = addThousandsSeparators(balance);
        }
        // The sign was stripped with the other non-digits above, so it is read back from the
        // untouched integer part.
        if (str[0].trim().startsWith("-"))
            balance = "-" + balance;

        if (str.length > 1) {
            if (str[1].length() < 4) {
                amount = balance + decimalSeparator + str[1];
            } else {
                amount = balance + decimalSeparator + str[1].substring(0,3);
            }
        } else {
            amount = balance + ".000";
        }
	    return amount;
    }

	/**
	 * Walks the characters right to left, counting them, and puts a comma before every third one
	 * unless it is the first character. "1234567" gives "1,234,567", and "123" gets no leading
	 * comma. Commas already present are removed first so grouped input is not grouped twice. An
	 * empty string comes back empty.
	 */
	public static String addThousandsSeparators(String str) {
		String result = "";
		str = str.replace(",","");

		for ( int i = str.length() - 1, cnt = 0;
			  i >= 0;
			  i-- )
		{
			char ch = str.charAt(i);
			result = ch + result;
			cnt++;
			if (cnt % 3 == 0 && i > 0) { result = "," + result; }
		}

		return result;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// A new row is inflated on every call; the recycled view argument is not reused.
		View rowview = inflater.inflate(R.layout.account_sub, null);
		try {
			TextView accNomLbl = (TextView) rowview.findViewById(R.id.lblaccName);
			TextView accNumLbl = (TextView) rowview.findViewById(R.id.lblaccNum);
			TextView avlBalanceLbl = (TextView) rowview.findViewById(R.id.lblavlBalance);
			TextView accNom = (TextView) rowview.findViewById(R.id.accName);
			TextView accNum = (TextView) rowview.findViewById(R.id.accNum);
			TextView avlSymb = (TextView) rowview.findViewById(R.id.avlBalanceSymb);
			TextView avlBalance = (TextView) rowview.findViewById(R.id.avlBalance);
			TextView accDetails = (TextView) rowview.findViewById(R.id.accdetails);
			TextView accstmt = (TextView) rowview.findViewById(R.id.accstmt);
			RelativeLayout accDetailsLayout=(RelativeLayout)rowview.findViewById(R.id.accdetailsLayout);
			RelativeLayout accStmtLayout=(RelativeLayout)rowview.findViewById(R.id.accstmtLayout);
			View mySpace = rowview.findViewById(R.id.space1);
			View mySpace1 = rowview.findViewById(R.id.space2);

			accNom.setText(String.valueOf(accounts.get(position).getAccountName()));
			accNum.setText(String.valueOf(accounts.get(position).getAccountNumber()));
			// A null balance becomes the text "null" through String.valueOf, which formatAmount
			// reduces to ".000".
			String available_balance = formatAmount(String.valueOf(accounts.get(position).getAvailableBalance()));
			avlBalance.setText(available_balance);
			avlSymb.setText(String.valueOf(accounts.get(position).getCurrencyCode()));

			accNomLbl.setTypeface(AppConfig.regularFont);
			accNumLbl.setTypeface(AppConfig.regularFont);
			avlBalanceLbl.setTypeface(AppConfig.regularFont);
			accNom.setTypeface(AppConfig.boldFont);
			accNum.setTypeface(AppConfig.boldFont);
			avlBalance.setTypeface(AppConfig.boldFont);
			accDetails.setTypeface(AppConfig.boldFont);
			accstmt.setTypeface(AppConfig.boldFont);

			accDetailsLayout.setTag(position);
			accDetailsLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The row index is read back from the tag set on this layout just above.
					int i = (Integer) v.getTag();
					itemListener.onAccountAction("ACC_DETAILS", i);
				}
			});
			accStmtLayout.setTag(position);
			accStmtLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int i = (Integer) v.getTag();
					itemListener.onAccountAction("ACC_STMT", i);
				}
			});
		} catch (Exception e) {
		}

		// Returned even if binding stopped part way, since any exception above, such as a missing
		// view id, is caught and ignored.
		return rowview;
	}

	/**
	 * Implemented by the host to receive the action name and the row position of a tap.
	 */
	public interface AccountItemListener {
		void onAccountAction(String action, int position);
	}
}
