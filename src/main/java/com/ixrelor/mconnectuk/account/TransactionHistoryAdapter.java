/*
 * Lists transaction history rows from maps with the keys "TT", "TD" and "RRN" and an optional "TA"
 * amount. A map containing "MORE" becomes a row that asks the host to load more entries. Taps go
 * to the hosting TransactionHist or TransactionHistFilter through onActionRequested: "SRN" with
 * the row's SRN value for an entry, or "LOAD_MORE" with RNO and TN joined by "@@@" for the marker.
 * formatAmount groups the whole part of an amount with commas via addThousandsSeparators and keeps
 * at most three fraction digits.
 */
package com.ixrelor.mconnectuk.account;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrelor.mconnectuk.AppConfig;
import com.ixrelor.mconnectuk.R;

import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;

/*
 *  Custom Adapter for listing transaction history entries
 */
public class TransactionHistoryAdapter extends BaseAdapter {

    private Context context;
    private Activity activity;

    private ArrayList<HashMap<String, String>> items;
    private static LayoutInflater inflater = null;

    private final char decimalSeparator = DecimalFormatSymbols.getInstance().getDecimalSeparator();
    /**
     * The whole part and the fraction are split at a literal '.', whatever the locale's decimal
     * separator is.
     */
    private char separator = '.';
    private String nonDigitPattern = "[^\\d\\" + decimalSeparator + "]";
    /**
     * Negated in formatAmount, so false means commas are added.
     */
    private boolean useGrouping = false;

    public TransactionHistoryAdapter(Activity a, ArrayList<HashMap<String, String>> items, Context context) {
        this.context = context;
        activity = a;
        this.items = items;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Unlike the account list version, no minus is put back: "-1500.5" becomes "1,500.5". A value
     * with no digits such as "null" becomes ".000", because its whole part is stripped to empty.
     */
    private String formatAmount(String amount) {
        String strAmount = "";
        String arrSplitAmount[] = amount.split("\\" + separator, -1); //decimalSplitter

        strAmount = arrSplitAmount[0].replaceAll(nonDigitPattern, "");
        // Leading zeros are dropped, but one digit is kept: "0005" becomes "5" and "0" stays "0".
        strAmount = strAmount.replaceFirst("^0+(?!$)", "");

        if (!useGrouping) {
            //Code to add 1000 separator ","
            strAmount = addThousandsSeparators(strAmount);
        }

        if (arrSplitAmount.length>1) {
            String decimalValue = "";

            // "12.3" stays "12.3" and "12.34567" is cut to "12.345" without rounding. With no '.'
            // at all, as in "12", the result is "12.000".
            if (arrSplitAmount[1].length()<4) {
                strAmount = strAmount + separator + arrSplitAmount[1];
            } else {
                //removing extra decimal places
                decimalValue = arrSplitAmount[1].substring(0,3);
                strAmount = strAmount + separator + decimalValue;
            }
        }else{
            strAmount = strAmount + ".000";
        }

        return strAmount;
    }

    /**
     * Same right-to-left grouping as the account list adapter: "1000" becomes "1,000" and "999"
     * stays "999". Existing commas are removed first.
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

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi;
        // Blank fallback, returned when lookup or inflation throws, since the catch below discards
        // the exception.
        vi = new View(context);

        try {
            HashMap<String, String> cvItem = new HashMap<String, String>();
            cvItem = items.get(position);

            vi = inflater.inflate(R.layout.transaction_hist_sub, null);

            TextView tranType = (TextView)vi.findViewById(R.id.tranType);
            TextView tranDate = (TextView)vi.findViewById(R.id.lbltranDate);
            TextView tranAmount = (TextView)vi.findViewById(R.id.lbltranAmount);
            TextView tranRRN = (TextView)vi.findViewById(R.id.lbltranRRN);
            TextView tranDateLabel = (TextView)vi.findViewById(R.id.tranDate);
            TextView tranIcon = (TextView)vi.findViewById(R.id.lbltranRupee);
            TextView tranAmountLabel = (TextView)vi.findViewById(R.id.tranAmount);
            TextView tranRRNLabel = (TextView)vi.findViewById(R.id.tranRRN);

            TextView tranDetails = (TextView)vi.findViewById(R.id.trandetails);
            RelativeLayout tranDetailsLayout = (RelativeLayout) vi.findViewById(R.id.trandetailsLayout);

            // The amount views start hidden and are shown only for a non-empty "TA".
            // String.valueOf turns a null value into "null", which counts as non-empty.
            tranAmount.setVisibility(View.GONE);
            tranIcon.setVisibility(View.GONE);
            tranAmountLabel.setVisibility(View.GONE);

            if (cvItem.containsKey("TA")) {
                if (!String.valueOf(cvItem.get("TA")).equalsIgnoreCase("")) {
                    tranAmount.setVisibility(View.VISIBLE);
                    tranIcon.setVisibility(View.VISIBLE);
                    tranAmountLabel.setVisibility(View.VISIBLE);
                    // For ordinary rows, the branch below replaces this text with the raw "TA"
                    // value, so the formatted text remains only on "MORE" rows.
                    tranAmountLabel.setText(formatAmount(String.valueOf(cvItem.get("TA"))));
                }
            }
            tranType.setText(String.valueOf(cvItem.get("TT")));
            tranDateLabel.setText(String.valueOf(cvItem.get("TD")));
            tranRRNLabel.setText(String.valueOf(cvItem.get("RRN")));
            tranRRN.setText("Time");

            RelativeLayout mainLayout = (RelativeLayout) vi.findViewById(R.id.mainLayout);
            RelativeLayout moreLayout = (RelativeLayout) vi.findViewById(R.id.moreLayout);

            // The key's presence alone, whatever its value, makes this a load-more row: the main
            // layout is hidden and the more layout shown.
            if (cvItem.containsKey("MORE")){
                mainLayout.setVisibility(View.GONE);
                moreLayout.setVisibility(View.VISIBLE);
                moreLayout.setTag(position);
                moreLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position=(int)v.getTag();
                        // The type is tested on activity but the call casts context, so both must
                        // be the same activity for the cast to succeed. A host of any other type
                        // makes the tap do nothing. With RNO "20" and TN "5", the payload is
                        // "20@@@5".
                        if (activity instanceof  TransactionHist) {
                            ((TransactionHist)context).onActionRequested("LOAD_MORE", items.get(position).get("RNO") + "@@@" + items.get(position).get("TN"));
                        } else if (activity instanceof  TransactionHistFilter) {
                            ((TransactionHistFilter)context).onActionRequested("LOAD_MORE", items.get(position).get("RNO") + "@@@" + items.get(position).get("TN"));
                        }
                    }
                });
            } else {
                tranAmount.setVisibility(View.GONE);
                tranIcon.setVisibility(View.GONE);
                tranAmountLabel.setVisibility(View.GONE);

                // Ordinary rows repeat the visibility check but show "TA" exactly as received,
                // without formatAmount.
                if (cvItem.containsKey("TA")) {
                    if (!String.valueOf(cvItem.get("TA")).equalsIgnoreCase("")) {
                        tranAmount.setVisibility(View.VISIBLE);
                        tranIcon.setVisibility(View.VISIBLE);
                        tranAmountLabel.setVisibility(View.VISIBLE);

                        tranAmountLabel.setText(String.valueOf(cvItem.get("TA")));
                    }
                }

                tranType.setText(String.valueOf(cvItem.get("TT")));
                tranDateLabel.setText(String.valueOf(cvItem.get("TD")));
                tranRRNLabel.setText(String.valueOf(cvItem.get("RRN")));
                tranRRN.setText("Time");

                // Fonts are applied only on ordinary rows, so "MORE" rows keep the layout's
                // defaults.
                tranType.setTypeface(AppConfig.boldFont);
                tranDate.setTypeface(AppConfig.boldFont);
                tranAmount.setTypeface(AppConfig.boldFont);
                tranRRN.setTypeface(AppConfig.boldFont);
                tranDateLabel.setTypeface(AppConfig.boldFont);
                tranAmountLabel.setTypeface(AppConfig.boldFont);
                tranRRNLabel.setTypeface(AppConfig.boldFont);

                // The tap sends "SRN" with this row's SRN value. A missing value arrives as the
                // text "null" because of String.valueOf.
                tranDetailsLayout.setTag(position);
                tranDetailsLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = (int) v.getTag();
                        if (activity instanceof TransactionHist) {
                            ((TransactionHist) context).onActionRequested("SRN", String.valueOf(items.get(position).get("SRN")));
                        } else if (activity instanceof TransactionHistFilter) {
                            ((TransactionHistFilter) context).onActionRequested("SRN", String.valueOf(items.get(position).get("SRN")));
                        }
                    }
                });
            }
        }
        catch(Exception e) {

        }
        // Returned even if binding failed part way, showing only what was set before the
        // exception.
        return vi;
    }
}
