/*
 * Turns a list of string maps, one per account transaction, into rows for a ListView, and reports
 * taps on a row back to the hosting screen. The constructor keeps the rows list by reference and
 * sets the static inflater, so getCount and getView see later changes to that list. getView
 * inflates a row and picks one of three cases from the map's keys and values: refresh marker,
 * placeholder or real transaction. For a real transaction it fills date, time, debit/credit mark,
 * amount, narration, notes and category icon. Tapping a transaction sends an ADD_NOTES action
 * whose data joins fifteen of the row's fields with "@@@".
 */
package com.ixrelor.mconnectuk.epassbook;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrelor.mconnectuk.AppConfig;
import com.ixrelor.mconnectuk.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class AccountTranAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * Held by reference, not copied; position arguments index into this list, and the click
     * handler reads it again at tap time.
     */
    private ArrayList<HashMap<String, String>> rows;
    private Context context;
    /**
     * Static, so every instance shares it and it holds whatever the most recently constructed
     * adapter set, taken from the activity passed in.
     */
    private static LayoutInflater inflater = null;
    public AccountTranAdapter(Activity activity, ArrayList<HashMap<String, String>> rows, Context context) {
        new ContentValues();
        this.context = context;
        this.activity = activity;
        this.rows = rows;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    public int getCount() {
        return rows.size();
    }

    /**
     * Returns the position itself, boxed as an Integer, not the row map at that position.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Builds a new row view on every call and never reuses convertView. If any step throws, both
     * catch blocks swallow it and vi is returned as it stands, either the blank View made first or
     * a partly filled inflated row.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = new View(context);

        try {
            HashMap<String, String> report = new HashMap<>();
            report = rows.get(position);

            vi = inflater.inflate(R.layout.ebook_acc_tran_sub, null);

            RelativeLayout mainLayout = (RelativeLayout) vi.findViewById(R.id.mainLayout);
            RelativeLayout refreshLayout = (RelativeLayout) vi.findViewById(R.id.refreshLayout);
            RelativeLayout headLayout = (RelativeLayout) vi.findViewById(R.id.headLayout);
            final ImageView catImage=vi.findViewById(R.id.category);
            final TextView tranDate = (TextView) vi.findViewById(R.id.tranDate);
            final TextView tranTime = (TextView) vi.findViewById(R.id.tranTime);
            final TextView tranType = (TextView) vi.findViewById(R.id.tranType);
            final TextView tranAmount = (TextView) vi.findViewById(R.id.tranAmount);
            final TextView tranComment = (TextView) vi.findViewById(R.id.tranComment);
            final TextView tranNarration = (TextView) vi.findViewById(R.id.tranNarration);
            final TextView lblhead = (TextView) vi.findViewById(R.id.lblhead);
            final TextView noDatalbl = (TextView) vi.findViewById(R.id.lblnoData);
            try {

                // The amount gets its own typeface, loaded from the app's assets on each call,
                // while the other labels use the shared fonts held in AppConfig.
                final Typeface myTypeface = Typeface.createFromAsset(activity.getResources().getAssets(), "Rupee_Foradian.ttf");
                tranDate.setTypeface(AppConfig.boldFont);
                tranType.setTypeface(AppConfig.boldFont);
                tranAmount.setTypeface(myTypeface);
                tranComment.setTypeface(AppConfig.boldFont);
                tranNarration.setTypeface(AppConfig.boldFont);
                lblhead.setTypeface(AppConfig.regularFont);
                noDatalbl.setTypeface(AppConfig.boldFont);
                // Main and head layouts start hidden, and only the transaction branch below makes
                // mainLayout visible again, so refresh and placeholder rows show neither.
                mainLayout.setVisibility(View.GONE);
                headLayout.setVisibility(View.GONE);

                // A row with a REFRESH key, whatever its value, hides all three layouts. Otherwise
                // a row counts as a placeholder when its narration contains NO_ROW or its TXN_ID
                // or TXN_DB_CR equals "0", ignoring case; it keeps main and head hidden and leaves
                // refreshLayout as inflated. A non-refresh row must carry all three keys, since a
                // missing one makes this test throw and the row is returned as it stood.
                if (report.containsKey("REFRESH")) {
                    mainLayout.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.GONE);
                    headLayout.setVisibility(View.GONE);
                } else if (report.get("TXN_NARRATION").contains("NO_ROW") || report.get("TXN_ID").equalsIgnoreCase("0") || report.get("TXN_DB_CR").equalsIgnoreCase("0")) {
                    // placeholder row: nothing to show
                } else {
                    // Real transaction: mainLayout is the only layout shown.
                    mainLayout.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.GONE);
                    headLayout.setVisibility(View.GONE);
                    // The date is hidden by default and shown with the row's TRAN_DATE text only
                    // when the row carries a DATE_HEAD key, whatever its value.
                    tranDate.setVisibility(View.GONE);
                    if (report.containsKey("DATE_HEAD")) {
                        tranDate.setVisibility(View.VISIBLE);
                        tranDate.setText(report.get("TRAN_DATE"));
                    }
                    // TRAN_ORDERBY is read as yyyyMMddHHmmss and reduced to hours and minutes; if
                    // it does not parse, the time label is set to an empty string.
                    tranTime.setText(formatTime(report.get("TRAN_ORDERBY")));
                    // TXN_DB_CR of "Debit" or "D", in any case, marks the row Dr in red; "Credit"
                    // or "C" marks it Cr in green; any other value leaves the type text and both
                    // colours as inflated.
                    if (report.get("TXN_DB_CR").equalsIgnoreCase("Debit") || report.get("TXN_DB_CR").equalsIgnoreCase("D")) {
                        tranType.setText("Dr");
                        tranType.setTextColor(vi.getResources().getColor(R.color.red));
                        tranAmount.setTextColor(vi.getResources().getColor(R.color.red));
                    } else if (report.get("TXN_DB_CR").equalsIgnoreCase("Credit") || report.get("TXN_DB_CR").equalsIgnoreCase("C")) {
                        tranType.setText("Cr");
                        tranType.setTextColor(vi.getResources().getColor(R.color.green));
                        tranAmount.setTextColor(vi.getResources().getColor(R.color.green));
                    }

                    tranNarration.setText(report.get("TXN_NARRATION"));
                    // The amount is prefixed with a backtick character and drawn in the asset
                    // typeface set above; TXN_AMT itself is shown as received.
                    tranAmount.setText("`" + report.get("TXN_AMT"));

                    // Notes stay hidden unless TXN_NOTES is present and non-empty.
                    tranComment.setVisibility(View.GONE);
                    if (report.get("TXN_NOTES") != null && !report.get("TXN_NOTES").equalsIgnoreCase("")) {
                        tranComment.setVisibility(View.VISIBLE);
                        tranComment.setText(report.get("TXN_NOTES"));

                    }
                    // Category icons are chosen only for debits with a non-empty TXN_CATEGORY,
                    // while credits get the coins icon. The name is first mapped to a code and the
                    // code to an icon; for example, "Utility" gives 8, which selects
                    // ic_utilitiess. Names must match exactly, case included; an unknown name
                    // keeps -1, no icon case matches and the image stays as inflated.
                    if (!report.get("TXN_CATEGORY").equalsIgnoreCase("") && (report.get("TXN_DB_CR").equalsIgnoreCase("Debit") || report.get("TXN_DB_CR").equalsIgnoreCase("D"))) {

                        int stringValue = -1;
                        String test = report.get("TXN_CATEGORY");
                        switch (test) {
                            case "Mobile Recharge":
                                stringValue = 0;
                                break;
                            case "Entertainment":
                                stringValue = 1;
                                break;
                            case "Food":
                                stringValue = 2;
                                break;
                            case "Household":
                                stringValue = 3;
                                break;
                            case "Utility":
                                stringValue = 8;
                                break;
                            case "Miscellaneous":
                                stringValue = 4;
                                break;
                            case "Personal":
                                stringValue = 5;
                                break;
                            case "Transportation":
                                stringValue = 7;
                                break;
                            case "Savings":
                                stringValue = 6;
                                break;
                            default:
                                break;
                        }
                        switch (stringValue) {
                            case 0:
                                catImage.setImageResource(R.mipmap.ic_mob_rechh);
                                break;
                            case 1:
                                catImage.setImageResource(R.mipmap.ic_entertainments);
                                break;
                            case 2:
                                catImage.setImageResource(R.mipmap.ic_foodd);
                                break;
                            case 3:
                                catImage.setImageResource(R.mipmap.ic_houseoldd);
                                break;
                            case 4:
                                catImage.setImageResource(R.mipmap.ic_miscc);
                                break;
                            case 5:
                                catImage.setImageResource(R.mipmap.ic_personal);
                                break;
                            case 6:
                                catImage.setImageResource(R.mipmap.ic_savings);
                                break;
                            case 7:
                                catImage.setImageResource(R.mipmap.ic_transportationn);
                                break;
                            case 8:
                                catImage.setImageResource(R.mipmap.ic_utilitiess);
                                break;
                        }
                    } else if (report.get("TXN_DB_CR").equalsIgnoreCase("Credit") || report.get("TXN_DB_CR").equalsIgnoreCase("C")) {
                        catImage.setImageResource(R.mipmap.ic_coins);
                    }
                    // The position is stored as the view's tag so the listener can read back which
                    // row was tapped.
                    mainLayout.setTag(position);

                    mainLayout.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            int index = (Integer) v.getTag();

                            // The host gets action ADD_NOTES with these fields joined by "@@@" and
                            // ending in "@@@DONE", in this order: ACC_NUM, TRAN_DATE, TXN_ID,
                            // TXN_DB_CR, TXN_AMT, BAL_AFTER_TXN, TXN_NARRATION, TXN_NOTES,
                            // TXN_CATEGORY, TRAN_ORDERBY, TXN_VALUE_DATE, TRAN_TYPE,
                            // TRAN_SUB_TYPE, INSTRUMENT_NUM, DTL_SL. A key missing from the map is
                            // written as the text "null", and the receiver must split on this
                            // fixed order. With a host of any other class the tap does nothing.
                            if (activity instanceof AccountTran) {
                                ((AccountTran) context).onActionRequested("ADD_NOTES", rows.get(index).get("ACC_NUM") + "@@@" + rows.get(index).get("TRAN_DATE") + "@@@" + rows.get(index).get("TXN_ID") + "@@@" + rows.get(index).get("TXN_DB_CR") + "@@@" + rows.get(index).get("TXN_AMT") + "@@@" + rows.get(index).get("BAL_AFTER_TXN") + "@@@" + rows.get(index).get("TXN_NARRATION") + "@@@" + rows.get(index).get("TXN_NOTES") + "@@@" + rows.get(index).get("TXN_CATEGORY") + "@@@" + rows.get(index).get("TRAN_ORDERBY") + "@@@" + rows.get(index).get("TXN_VALUE_DATE") + "@@@" + rows.get(position).get("TRAN_TYPE") + "@@@"+ rows.get(position).get("TRAN_SUB_TYPE") + "@@@"+ rows.get(position).get("INSTRUMENT_NUM")+ "@@@"+ rows.get(position).get("DTL_SL")+"@@@DONE");
                            } else if (activity instanceof AccountTranFilter) {
                                ((AccountTranFilter) context).onActionRequested("ADD_NOTES", rows.get(index).get("ACC_NUM") + "@@@" + rows.get(index).get("TRAN_DATE") + "@@@" + rows.get(index).get("TXN_ID") + "@@@" + rows.get(index).get("TXN_DB_CR") + "@@@" + rows.get(index).get("TXN_AMT") + "@@@" + rows.get(index).get("BAL_AFTER_TXN") + "@@@" + rows.get(index).get("TXN_NARRATION") + "@@@" + rows.get(index).get("TXN_NOTES") + "@@@" + rows.get(index).get("TXN_CATEGORY") + "@@@" + rows.get(index).get("TRAN_ORDERBY") + "@@@" + rows.get(index).get("TXN_VALUE_DATE") + "@@@" + rows.get(position).get("TRAN_TYPE") + "@@@" + rows.get(position).get("TRAN_SUB_TYPE") + "@@@" + rows.get(position).get("INSTRUMENT_NUM")+ "@@@"+ rows.get(position).get("DTL_SL")+"@@@DONE");
                            }
                        }
                    });
                }
            } catch (Exception ex) {
            }
        } catch (Exception e) {
        }
        return vi;
    }

    /**
     * Converts a yyyyMMddHHmmss timestamp to 24-hour HH:mm; for example, a valid value ending in
     * 143005 gives "14:30". A null or unparseable input makes parse throw and yields the empty
     * string. The fixed US English locale keeps parsing and output independent of the device
     * locale.
     */
    private static String formatTime(String inTime) {
        String timestamp = "";
        try {
            DateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", new Locale("en", "US"));
            DateFormat outf = new SimpleDateFormat("HH:mm", new Locale("en", "US"));
            Date date = sdf.parse(inTime);
            timestamp = outf.format(date);
        } catch (Exception e) {

        }
        return timestamp;
    }

}
