/*
 * Builds the list rows for PPF accounts. Each getView call inflates a fresh row and writes the
 * account's name, number and currency code. It shows the balance after formatAmount has kept its
 * digits, removed leading zeros, grouped thousands and limited the fraction to three digits. Two
 * tappable layouts in each row hold the row position as a tag and pass "ACC_DETAILS" or "ACC_STMT"
 * with that position to the PpfItemListener given at construction. Exceptions during binding are
 * dropped and the row is returned as far as it got.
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
 * PPF Accounts Adapter
 */

public class PpfAccountAdapter extends ArrayAdapter<PpfAccount> {

	private List<PpfAccount> accounts;						// List of Accounts
	private LayoutInflater inflater;						// Layout inflater
	private PpfItemListener itemListener;					// Action listener
	private char decimalSeparator;							// Amount Decimal Separator
	private final char defaultDecimalSeparator;				// Default Decimal Separator
	private String nonNumericPattern;						// Non Numeric Pattern
	/**
	 * Never set to true in this class, so balances are always grouped.
	 */
	private boolean skipGrouping = false;					// Skip Group

	public PpfAccountAdapter(Activity activity, List<PpfAccount> accounts, PpfItemListener itemListener) {
		super(activity, R.layout.bob_accounts_main, accounts);
		DecimalFormatSymbols decimalFormatSymbols = DecimalFormatSymbols.getInstance();
		defaultDecimalSeparator = decimalFormatSymbols.getDecimalSeparator();
		decimalSeparator = '.';
		// Any character other than a digit or the balance text's decimal dot is removed from the
		// integer part.
		nonNumericPattern = "[^\\d\\"+decimalSeparator+"]";
		this.accounts = accounts;
		inflater = activity.getLayoutInflater();
		boolean[] checked = new boolean[accounts.size()];
		this.itemListener = itemListener;
	}

	private String formatAmount(String amount) {
	    // The separator is escaped because split takes a regex, where a bare dot matches every
	    // character. The limit of -1 keeps an empty trailing fraction, so "12." yields two parts.
	    String[] str = amount.split("\\"+decimalSeparator,-1);
	    String balance = str[0].replaceAll(nonNumericPattern,"");
		// Keeps one zero when the integer part is all zeros, so "000" becomes "0", while "0042"
		// becomes "42".
		balance = balance.replaceFirst("^0+(?!$)","");

		if (!skipGrouping) {
            balance = addThousandsSeparators(balance);
        }

        if (str.length > 1) {
            // Fractions of zero to three digits are copied unchanged and longer ones are cut to
            // three. "12.3" stays "12.3", "12.34567" becomes "12.345", and "12" with no dot
            // becomes "12.000".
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
	 * Inserts a comma before every third character counted from the right, never at the very
	 * front. "1234567" becomes "1,234,567" and "123456" becomes "123,456". Commas already present
	 * are removed first.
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
		// A new row is inflated for every position; the recycled view argument is not reused.
		View rowview = inflater.inflate(R.layout.account_sub, null);
		try {
			// Labels
			TextView accNomLbl = (TextView) rowview.findViewById(R.id.lblaccName);		// Account Name Label
			TextView accNumLbl = (TextView) rowview.findViewById(R.id.lblaccNum);		// Account Number Label
			TextView avlBalanceLbl = (TextView) rowview.findViewById(R.id.lblavlBalance);// Available Balance Label
			// Values
			TextView accNom = (TextView) rowview.findViewById(R.id.accName);			// Account Name Value
			TextView accNum = (TextView) rowview.findViewById(R.id.accNum);			// Account Number Value
			TextView avlSymb = (TextView) rowview.findViewById(R.id.avlBalanceSymb);	// Available Balance Currency Symbol
			TextView avlBalance = (TextView) rowview.findViewById(R.id.avlBalance);	// Available Balance Value
			TextView accDetails = (TextView) rowview.findViewById(R.id.accdetails);	// Account Details Label
			TextView accstmt = (TextView) rowview.findViewById(R.id.accstmt);			// Account Statement Label
			// Layout for actions
			RelativeLayout accDetailsLayout=(RelativeLayout)rowview.findViewById(R.id.accdetailsLayout);
			RelativeLayout accStmtLayout=(RelativeLayout)rowview.findViewById(R.id.accstmtLayout);
			// Spaces
			View mySpace = rowview.findViewById(R.id.space1);
			View mySpace1 = rowview.findViewById(R.id.space2);

			// Set Text and Typeface
			accNom.setText(String.valueOf(accounts.get(position).getAccountName()));
			accNum.setText(String.valueOf(accounts.get(position).getAccountNumber()));
			// A missing balance reaches formatAmount as the text "null", which is shown as ".000".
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

			// Set Action for Account Details
			accDetailsLayout.setTag(position);
			accDetailsLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads the row index from the tag set on this layout just before the listener
					// was attached.
					int i = (Integer) v.getTag();
					itemListener.onAccountAction("ACC_DETAILS", i);
				}
			});
			// Set Action for Account Statement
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

		return rowview;
	}

	/**
	 * Callback through which the host learns which action was tapped on which row index.
	 */
	public interface PpfItemListener {
		void onAccountAction(String action, int index);
	}
}
