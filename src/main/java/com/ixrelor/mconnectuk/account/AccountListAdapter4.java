/*
 * Builds one list row per OtherAccount, showing its name, number, currency code and a formatted
 * available balance. Each row also has two tappable areas that report to a caller-supplied
 * AccountActionListener. getView reads the row's account from the list given to the constructor
 * and passes the raw balance text through formatAmount, which uses addThousandsSeparators for
 * grouping. Each button is tagged with the row position, so a tap reports an action name plus an
 * index into that same list.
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

public class AccountListAdapter4 extends ArrayAdapter<OtherAccount> {
    private List<OtherAccount> accounts;
    private LayoutInflater inflater;
    private AccountActionListener listener;

    /**
     * Taken from the device's default locale when the adapter is built; it only feeds
     * nonNumericPattern, so it decides which non-digit character survives in the whole part.
     */
    private final char decimalSeparator = DecimalFormatSymbols.getInstance().getDecimalSeparator();

    /**
     * formatAmount splits the raw amount on this character and writes it back between whole and
     * fraction; it stays '.' whatever the locale.
     */
    private char activeDecimalSeparator = '.';

    /**
     * Matches any character that is neither a digit nor the locale separator; formatAmount deletes
     * every match from the whole part, which also removes a minus sign until it is re-added below.
     */
    private String nonNumericPattern = "[^\\d\\" + decimalSeparator + "]";
    private boolean groupingDisabled = false;

    /**
     * Keeps the given list itself, not a copy, so getView reads whatever the caller's list holds
     * at the time of each call.
     */
    public AccountListAdapter4(Activity context, List<OtherAccount> objects,
                               AccountActionListener listener) {
        super(context, R.layout.bob_accounts_main, objects);
        accounts = objects;
        inflater = context.getLayoutInflater();
        boolean flags[] = new boolean[objects.size()];
        this.listener = listener;
    }

    // Groups the whole part in thousands and keeps at most three decimal digits
    private String formatAmount(String amount) {
        // Limit -1 keeps an empty trailing piece, so "12." yields fraction "" and formats as "12."
        // instead of taking the ".000" branch. Example "-0012345.6789": pieces "-0012345" and
        // "6789"; the whole part becomes "0012345", then "12345", then "12,345", then "-12,345";
        // the fraction is cut to "678", giving "-12,345.678".
        String[] fractionalSplit = amount.split("\\" + activeDecimalSeparator, -1);
        // The (?!$) lookahead leaves one zero when the part is all zeros, so "000" becomes "0"
        // rather than empty.
        String stringWholePart = fractionalSplit[0].replaceAll(nonNumericPattern, "")
                .replaceFirst("^0+(?!$)", "");
        if (!groupingDisabled)
            stringWholePart = addThousandsSeparators(stringWholePart);
        if (fractionalSplit[0].trim().startsWith("-"))
            stringWholePart = "-" + stringWholePart;
        String result;
        // A fraction of up to three digits is copied unpadded, so "5.5" stays "5.5", while "5" has
        // no fraction and becomes "5.000".
        if (fractionalSplit.length > 1) {
            result = stringWholePart + activeDecimalSeparator +
                    ((fractionalSplit[1].length() < 4) ?
                            fractionalSplit[1] : fractionalSplit[1].substring(0, 3));
        } else {
            result = stringWholePart + ".000";
        }
        return result;
    }

    /**
     * Walks right to left, putting a comma before each completed group of three unless it is at
     * the start: "1234567" becomes "1,234,567", and "123" gets none because its third digit sits
     * at index 0. Existing commas are removed first, so an already grouped string is not grouped
     * twice.
     */
    public static String addThousandsSeparators(String str) {
        String stringResult = "";
        str = str.replace(",", "");
        int index = str.length() - 1;
        int counter = 0;
        while (index >= 0) {
            stringResult = str.charAt(index) + stringResult;
            counter++;
            if (counter % 3 == 0 && index > 0) {
                stringResult = "," + stringResult;
            }
            index--;
        }
        return stringResult;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // A fresh row is inflated on every call; the recycled view passed in is not reused.
        View rowView = inflater.inflate(R.layout.account_sub, null);

        // Any exception while binding is swallowed, so the row is still returned, possibly with
        // only some fields filled.
        try {
            TextView lblaccountName = (TextView) rowView.findViewById(R.id.lblaccName);
            TextView lblaccountNum = (TextView) rowView.findViewById(R.id.lblaccNum);
            TextView lblavailableBalance = (TextView) rowView
                    .findViewById(R.id.lblavlBalance);
            TextView textViewAccountName = (TextView) rowView
                    .findViewById(R.id.accName);
            TextView textViewAccountNum = (TextView) rowView
                    .findViewById(R.id.accNum);
            TextView textViewAvailableBalanceSymbol = (TextView) rowView
                    .findViewById(R.id.avlBalanceSymb);
            TextView textViewAvailableBalance = (TextView) rowView
                    .findViewById(R.id.avlBalance);
            TextView accDetailsBtn = (TextView) rowView
                    .findViewById(R.id.accdetails);
            TextView accStmtBtn = (TextView) rowView
                    .findViewById(R.id.accstmt);

            RelativeLayout accDetailsLayoutBtn = (RelativeLayout) rowView
                    .findViewById(R.id.accdetailsLayout);
            RelativeLayout accStmtLayoutBtn = (RelativeLayout) rowView
                    .findViewById(R.id.accstmtLayout);

            View view1 = rowView
                    .findViewById(R.id.space1);
            View view2 = rowView
                    .findViewById(R.id.space2);

            textViewAccountName.setText(String.valueOf(accounts
                    .get(position).getAccountName()));
            textViewAccountNum.setText(String.valueOf(accounts
                    .get(position).getAccountNumber()));
            // String.valueOf turns an unset balance into the text "null", which formatAmount
            // strips to nothing and shows as ".000".
            textViewAvailableBalance.setText(formatAmount(
                    String.valueOf(accounts.get(position).getAvailableBalance())));
            textViewAvailableBalanceSymbol.setText(String.valueOf(accounts
                    .get(position).getCurrencyCode()));

            lblaccountName.setTypeface(AppConfig.regularFont);
            lblaccountNum.setTypeface(AppConfig.regularFont);
            lblavailableBalance.setTypeface(AppConfig.regularFont);
            textViewAccountName.setTypeface(AppConfig.boldFont);
            textViewAccountNum.setTypeface(AppConfig.boldFont);
            textViewAvailableBalance.setTypeface(AppConfig.boldFont);
            accDetailsBtn.setTypeface(AppConfig.boldFont);
            accStmtBtn.setTypeface(AppConfig.boldFont);

            // The position is stored on the view and read back at tap time, so each click reports
            // the row it was bound with.
            accDetailsLayoutBtn.setTag(position);
            accDetailsLayoutBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = (Integer) v.getTag();
                    listener.onAccountAction("ACC_DETAILS", index);
                }
            });

            accStmtLayoutBtn.setTag(position);
            accStmtLayoutBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = (Integer) v.getTag();
                    listener.onAccountAction("ACC_STMT",
                            index);
                }
            });

        } catch (Exception e) {
        }
        return rowView;
    }

    /**
     * action is "ACC_DETAILS" or "ACC_STMT"; position indexes the adapter's list.
     */
    public interface AccountActionListener {
        void onAccountAction(String action, int position);
    }
}
