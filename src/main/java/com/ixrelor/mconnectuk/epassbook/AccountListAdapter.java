/*
 * Binds each account map in the list to an inflated row showing the account name and number, and
 * wires two tappable areas on each row. Both taps pass the row's AC_NO to the hosting EbookAccount
 * through onActionRequested: ACC_STMT from the details area and EXPENSE_MANGE from the expense
 * area. The statement tap is gated by the static EbookAccount.reloadPending flag, which this
 * adapter sets but never clears, so further statement taps are dropped until other code resets it.
 */
package com.ixrelor.mconnectuk.epassbook;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrelor.mconnectuk.R;
import com.ixrelor.mconnectuk.AppState;

import java.util.ArrayList;
import java.util.HashMap;

public class AccountListAdapter extends BaseAdapter {
    private Context _c;
    private Activity activityobj;
    /**
     * Static, so every instance shares it; each constructor replaces it with the inflater of its
     * own activity.
     */
    private static LayoutInflater inflater = null;
    private ArrayList<HashMap<String, String>> data;

    /**
     * The context is later cast to EbookAccount in the click handlers, so it must be that
     * activity; items is kept by reference.
     */
    public AccountListAdapter(Activity a,
                              ArrayList<HashMap<String, String>> items, Context context) {
        _c = context;
        activityobj = a;
        data = items;
        inflater = (LayoutInflater) activityobj
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data.size();
    }

    /**
     * Returns the position rather than the row map; row data is read from data by index.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates a fresh row on every call and ignores convertView. Every exception is swallowed, so
     * a failure before the inflate returns the blank View made first, and a failure after it
     * returns the partly bound row.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = new View(_c);
        try {
            HashMap<String, String> map = new HashMap<String, String>();
            final HashMap<String, String> account = data.get(position);
            vi = inflater.inflate(R.layout.ebook_accounts_subcopy, null);
            TextView lblacctype = (TextView) vi.findViewById(R.id.lblaccounttype);

            // A missing AC_TYPE key makes get return null, and this call then throws, which ends
            // binding early with the partly bound row.
            if (account.get("AC_TYPE").equalsIgnoreCase("")) {
                lblacctype.setVisibility(View.GONE);
            } else {
                lblacctype.setVisibility(View.GONE);
                lblacctype.setText("" + account.get("AC_TYPE"));
            }
            TextView lblaccName = (TextView) vi.findViewById(R.id.lblaccName);
            TextView lblaccNum = (TextView) vi.findViewById(R.id.lblaccNum);
            TextView accName = (TextView) vi.findViewById(R.id.accName);
            TextView accNum = (TextView) vi.findViewById(R.id.accNum);

            TextView accdetails = (TextView) vi.findViewById(R.id.accdetails);
            RelativeLayout accdetailsLayout = (RelativeLayout) vi.findViewById(R.id.accdetailsLayout);
            TextView expense = (TextView) vi.findViewById(R.id.expense);
            RelativeLayout expenseLayout = (RelativeLayout) vi.findViewById(R.id.expenseLayout);

            accName.setText(String.valueOf(account.get("AC_NAME")));
            accNum.setText(String.valueOf(account.get("AC_NO")));

            Typeface boldFont = Typeface.createFromAsset(_c.getResources().getAssets(), "Rupee_Foradian.ttf");

            lblaccName.setTypeface(AppState.regularFont);
            lblaccNum.setTypeface(AppState.regularFont);
            accName.setTypeface(AppState.boldFont);
            accNum.setTypeface(AppState.boldFont);
            accdetails.setTypeface(AppState.boldFont);
            accdetailsLayout.setTag(position);

            // The account map is captured by the closure, so the tap sends the number of the row
            // this view was bound for.
            accdetailsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the first tap made while the flag is false goes through, and the flag
                    // is set before the call so that a second tap arriving meanwhile is ignored.
                    if (!EbookAccount.reloadPending) {
                        EbookAccount.reloadPending = true;
                        int position = (Integer) view.getTag();
                        (((EbookAccount) _c)).onActionRequested("ACC_STMT", account.get("AC_NO"));
                    }
                }
            });
            expense.setTypeface(AppState.boldFont);
            expenseLayout.setTag(position);
            // This tap has no pending flag, so every tap forwards EXPENSE_MANGE with the captured
            // account number.
            expenseLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = (Integer) view.getTag();
                    (((EbookAccount) _c)).onActionRequested("EXPENSE_MANGE", account.get("AC_NO"));
                }
            });
        } catch (Exception e) {

        }
        return vi;
    }

}
