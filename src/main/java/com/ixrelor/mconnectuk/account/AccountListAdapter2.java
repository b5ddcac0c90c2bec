/*
 * Renders each AccountItem as a row showing its name, number, formatted balance and currency. Taps
 * on the row's details area and statement area go to an AccountActionListener with "ACC_DETAILS"
 * or "ACC_STMT" and the row position. The balance passes through formatAmount, which relies on
 * addThousandsSeparators for comma grouping. Each getView call inflates a new row and stores the
 * position as a tag on both tap areas, where the click handlers read it back.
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

public class AccountListAdapter2 extends ArrayAdapter<AccountItem> {

    private LayoutInflater inflater;
    private List<AccountItem> accounts;

    private final char decimalSeparator = DecimalFormatSymbols.getInstance().getDecimalSeparator();
    /**
     * formatAmount splits the whole part from the fraction at this character. It is fixed to '.',
     * whereas nonDigitPattern uses the locale's decimal separator.
     */
    private char separator = '.';
    private String nonDigitPattern = "[^\\d\\" + decimalSeparator + "]";
    /**
     * The test in formatAmount is negated, so this false value means commas are added.
     */
    private boolean useGrouping = false;
    private AccountActionListener listener;

    public AccountListAdapter2(Activity context, List<AccountItem> accounts, AccountActionListener listener) {
        super(context, R.layout.bob_accounts_main, accounts);
        this.accounts = accounts;
        inflater = context.getLayoutInflater();
        boolean[] showSelected = new boolean[accounts.size()];
        this.listener = listener;
    }

    private String formatAmount(String amount) {
        String strAmount = "";
        // A limit of -1 keeps a trailing empty fraction, so "12." splits into "12" and "" and
        // comes out as "12." rather than "12.000".
        String arrSplitAmount[] = amount.split("\\" + separator, -1); //decimalSplitter

        // Only digits and the locale decimal separator survive in the whole part; signs, spaces
        // and existing commas are dropped, and a leading minus is put back below.
        strAmount = arrSplitAmount[0].replaceAll(nonDigitPattern, "");
        // Strips leading zeros but leaves one digit when the part is all zeros: "00450" becomes
        // "450" and "000" becomes "0".
        strAmount = strAmount.replaceFirst("^0+(?!$)", "");

        if (!useGrouping) {
            //Code to add 1000 separator ","
            strAmount = addThousandsSeparators(strAmount);
        }
        // The sign is read from the raw whole part because the pattern above removed it. It is
        // prepended only after grouping so the minus is never counted as a digit. For example,
        // "-001234567.5" becomes "1,234,567" and then "-1,234,567.5".
        if (arrSplitAmount[0].trim().startsWith("-"))
            strAmount = "-" + strAmount;

        if (arrSplitAmount.length>1) {
            String decimalValue = "";

            // One to three fraction digits are kept as given and not padded, so "7.5" stays "7.5".
            // Four or more are cut to three without rounding, so "9.99999" becomes "9.999".
            if (arrSplitAmount[1].length()<4) {
                strAmount = strAmount + separator + arrSplitAmount[1];
            } else {
                //removing extra decimal places
                decimalValue = arrSplitAmount[1].substring(0,3);
                strAmount = strAmount + separator + decimalValue;
            }
        }else{
            // With no separator present, ".000" is appended, so "250" becomes "250.000".
            strAmount = strAmount + ".000";
        }

        return strAmount;
    }

    /**
     * Walks right to left counting characters and puts a comma before every third one unless it is
     * the first character. "1234567" becomes "1,234,567", and "123" stays "123" because of the i >
     * 0 check. Existing commas are removed first, so regrouping "1,234" does not double them.
     * Every character counts, so input must be only the unsigned whole part.
     */
    public static String addThousandsSeparators(String s) {
        String newString = "";
        String newNum = s.replace(",", "");

        //formatting with commas
        int j = 0;
        for (int i = newNum.length() - 1; i >= 0; i--) {
            char c = newNum.charAt(i);
            j += 1;

            newString = c + newString;

            if (j % 3 == 0 && i > 0) {
                newString = "," + newString;
            }
        }

        return newString;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on each call, and convertView is ignored.
        final View view = inflater.inflate(R.layout.account_sub, null);

        try {
            // Get reference
            TextView lblAccName = (TextView) view.findViewById(R.id.lblaccName);
            TextView lblAccNum = (TextView) view.findViewById(R.id.lblaccNum);
            TextView lblAvlBal = (TextView) view.findViewById(R.id.lblavlBalance);
            TextView accName = (TextView) view.findViewById(R.id.accName);
            TextView accNum = (TextView) view.findViewById(R.id.accNum);
            TextView avlBalSymb = (TextView) view.findViewById(R.id.avlBalanceSymb);
            TextView avlBal = (TextView) view.findViewById(R.id.avlBalance);

            TextView accDetails = (TextView) view.findViewById(R.id.accdetails);
            TextView accStmt = (TextView) view.findViewById(R.id.accstmt);
            RelativeLayout accDetailsLayout = (RelativeLayout) view.findViewById(R.id.accdetailsLayout);
            RelativeLayout accStmtLayout = (RelativeLayout) view.findViewById(R.id.accstmtLayout);

            view.findViewById(R.id.space1);
            view.findViewById(R.id.space2);

            // String.valueOf shows a null name or number as the text "null".
            accName.setText(String.valueOf(accounts.get(position).getAccName()));
            accNum.setText(String.valueOf(accounts.get(position).getAccNumber()));
            // The balance field is filled from getBalance and the currency symbol field from
            // getCurrency.
            avlBal.setText(formatAmount(String.valueOf(accounts.get(position).getBalance())));
            avlBalSymb.setText(String.valueOf(accounts.get(position).getCurrency()));

            lblAccName.setTypeface(AppConfig.regularFont);
            lblAccNum.setTypeface(AppConfig.regularFont);
            lblAvlBal.setTypeface(AppConfig.regularFont);
            accName.setTypeface(AppConfig.boldFont);
            accNum.setTypeface(AppConfig.boldFont);
            avlBal.setTypeface(AppConfig.boldFont);
            accDetails.setTypeface(AppConfig.boldFont);
            accStmt.setTypeface(AppConfig.boldFont);

            // The position is stored on the view so each click handler reads the row index from
            // the tapped view. The cast then unboxes the Integer tag.
            accDetailsLayout.setTag(position);
            accDetailsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position=(int)v.getTag();
                    listener.onAccountAction("ACC_DETAILS", position);
                }
            });


            accStmtLayout.setTag(position);
            accStmtLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position=(int)v.getTag();
                    listener.onAccountAction("ACC_STMT", position);
                }
            });
        }
        catch(Exception ex) {

        }
        // Returned even if binding threw part way, because the catch discards the exception. Such
        // a row shows only what was set before the failure.
        return view;
    }

    /**
     * Receives "ACC_DETAILS" or "ACC_STMT" and an index into the list given to the constructor.
     */
    public interface AccountActionListener {
        void onAccountAction(String action, int position);
    }
}
