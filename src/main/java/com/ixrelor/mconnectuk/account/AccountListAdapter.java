/*
 * Builds one list row per AccountDetails, showing name, number, currency code and a formatted
 * available balance. Taps on a row's details or statement area go to the AccountActionListener
 * given at construction, along with the row's position. The balance passes through formatAmount:
 * the integral part is stripped of stray characters and leading zeros, then grouped by
 * addGrouping, and the fraction is cut to at most three digits. The adapter keeps a reference to
 * the caller's list, so later changes to it show on the next getView.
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

public class AccountListAdapter extends ArrayAdapter<AccountDetails> {

    private List<AccountDetails> items;
    private LayoutInflater inflater;

    /**
     * getView sends "ACC_DETAILS" or "ACC_STMT" as the event, and position indexes the list passed
     * to the constructor.
     */
    public interface AccountActionListener {
        void onAccountAction(String event, int position);
    }

    private AccountActionListener listener;


    // decimal separator based on locale
    private final char decimalSeparator = DecimalFormatSymbols.getInstance().getDecimalSeparator();

    // decimal separator to be used
    private char decimalPoint = '.';

    /**
     * Matches any character other than a digit or the locale's decimal separator. The backslash
     * escapes the separator inside the class, so with '.' the pattern is [^\d\.].
     */
    private String nonDigitPattern = "[^\\d\\" + decimalSeparator + "]";

    // when set, the integral part is not grouped by thousands
    private boolean groupDigits = false;

    /**
     * Removes existing commas, then walks right to left and puts a comma before each third digit
     * when more digits remain. For example, "1234567" builds "567", then ",567", then ",234,567",
     * and ends as "1,234,567". For "123" no comma is added, because i is 0 at the third digit.
     * Empty input returns "".
     */
    public static String addGrouping(String aInput) {
        String result = "";
        int counter = 0;

        aInput = aInput.replace(",", "");

        for (int i = aInput.length() - 1; i >= 0; i--) {
            result = aInput.charAt(i) + result;

            counter++;

            if ((counter % 3 == 0) && (i > 0)) {
                result = "," + result;
            }
        }

        return result;
    }

    /**
     * Splits on the fixed '.' point, where limit -1 keeps an empty trailing fraction. It cleans
     * and groups the integral part, then keeps up to three fractional digits without rounding. For
     * example, "001234.56789" gives "1,234" plus "567", which is "1,234.567". "1234.5" gives
     * "1,234.5" with no padding, and text without a point gets ".000" appended.
     */
    private String formatAmount(String aText) {

        // Remove unnecessary characters
        String[] text = aText.split("\\" + decimalPoint, -1);

        // The lookahead keeps one zero when the part is all zeros, so "000" becomes "0" rather
        // than "".
        String integral = text[0].replaceAll(nonDigitPattern, "")
                .replaceFirst("^0+(?!$)", "");

        if (!this.groupDigits) {
            integral = addGrouping(integral);
        }

        String fractional = "";

        if (text.length > 1) {
            String tempfraction = "";
            // Fractions of up to three characters are kept as they are, and longer ones are
            // truncated to their first three characters.
            if (text[1].length() < 4) {
                tempfraction = text[1];
                fractional = integral + decimalPoint + tempfraction;
            } else {
                tempfraction = text[1].substring(0, 3);
                fractional = integral + decimalPoint + tempfraction;
            }
        } else
            fractional = integral + ".000";


        return fractional;
    }

    /**
     * getView inflates account_sub itself and never calls the superclass version, so the layout
     * passed here does not shape the rows.
     */
    public AccountListAdapter(Activity activity, List<AccountDetails> items1, AccountActionListener listener) {
        super(activity, R.layout.bob_accounts_main, items1);
        this.items = items1;
        this.inflater = activity.getLayoutInflater();
        boolean[] isChecked = new boolean[items1.size()];
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is not reused.
        convertView = inflater.inflate(R.layout.account_sub, null);

        // Any exception while binding, such as a missing view or a bad index, is swallowed. The
        // row is then returned as far as it was filled.
        try {
            TextView enametext, anumtext, availBal,
                    eName, anum,
                    avlBalSymb, avlBal, acDet, acStmt;

            RelativeLayout acDetLayout, acStmtLayout;


            enametext = (TextView) convertView.findViewById(R.id.lblaccName);
            anumtext = (TextView) convertView.findViewById(R.id.lblaccNum);
            availBal = (TextView) convertView.findViewById(R.id.lblavlBalance);

            eName = (TextView) convertView.findViewById(R.id.accName);
            anum = (TextView) convertView.findViewById(R.id.accNum);
            avlBalSymb = (TextView) convertView.findViewById(R.id.avlBalanceSymb);
            avlBal = (TextView) convertView.findViewById(R.id.avlBalance);

            acDet = (TextView) convertView.findViewById(R.id.accdetails);
            acStmt = (TextView) convertView.findViewById(R.id.accstmt);

            acDetLayout = (RelativeLayout) convertView.findViewById(R.id.accdetailsLayout);
            acStmtLayout = (RelativeLayout) convertView.findViewById(R.id.accstmtLayout);

            convertView.findViewById(R.id.space1);
            convertView.findViewById(R.id.space2);


            eName.setText(String.valueOf(items.get(position).getAccountName()));
            anum.setText(String.valueOf(items.get(position).getAccountNumber()));
            // A null balance becomes the text "null" here, which formatAmount reduces to ".000".
            avlBal.setText(formatAmount(String.valueOf(items.get(position).getAvailableBalance())));
            avlBalSymb.setText(String.valueOf(items.get(position).getCurrencyCode()));

            enametext.setTypeface(AppConfig.regularFont);
            anumtext.setTypeface(AppConfig.regularFont);
            availBal.setTypeface(AppConfig.regularFont);

            eName.setTypeface(AppConfig.boldFont);
            anum.setTypeface(AppConfig.boldFont);
            avlBal.setTypeface(AppConfig.boldFont);

            acDet.setTypeface(AppConfig.boldFont);
            acStmt.setTypeface(AppConfig.boldFont);


            // The position is stored on the view and read back in onClick, so the listener
            // receives the position this row was bound for.
            acDetLayout.setTag(position);
            acDetLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    int accountPos = (Integer) view.getTag();
                    listener.onAccountAction("ACC_DETAILS", accountPos);
                }

            });

            acStmtLayout.setTag(position);
            acStmtLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    int accountPos = (Integer) view.getTag();
                    listener.onAccountAction("ACC_STMT", accountPos);
                }

            });
        } catch (Exception e) {
        }
        return convertView;
    }

}
