/*
 * Binds transaction maps to the rows of a passbook list and lets a tapped transaction be sent back
 * to its host activity for note editing. getView picks one of three row forms from the map: a
 * refresh row when the REFRESH key is present, a hidden row for placeholder markers, or a full
 * transaction with date, time, debit or credit styling, amount, notes and, for debits, a category
 * icon. Tapping a full row joins fifteen of its fields with @@@ and sends them with ADD_NOTES to
 * AccountTran or AccountTranFilter, whichever hosts the list. formatTime turns the TRAN_ORDERBY
 * timestamp into the hour and minute shown.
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

import com.ixrelor.mconnectuk.R;
import com.ixrelor.mconnectuk.AppState;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class TransactionAdapter extends BaseAdapter {
    private Context _c;
    private Activity activityobj;
    /**
     * Static, so every instance shares it; each constructor replaces it with the inflater of its
     * own activity.
     */
    private static LayoutInflater inflater = null;
    private ArrayList<HashMap<String, String>> data;

    /**
     * Both a and context must be the hosting activity, because the click handler tests the type of
     * a but casts context; d is kept by reference.
     */
    public TransactionAdapter(Activity a,
                              ArrayList<HashMap<String, String>> d, Context context) {
        new ContentValues();
        _c = context;

        activityobj = a;
        data = d;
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

    @SuppressWarnings({"unused", "deprecation"})
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = new View(_c);
        try {
            HashMap<String, String> map = new HashMap<String, String>();

            map = data.get(position);
            vi = inflater.inflate(R.layout.ebook_acc_tranfilter_sub, null);
            RelativeLayout mainLayout = (RelativeLayout) vi
                    .findViewById(R.id.mainLayout);
            RelativeLayout refreshLayout = (RelativeLayout) vi
                    .findViewById(R.id.refreshLayout);
            RelativeLayout headLayout = (RelativeLayout) vi
                    .findViewById(R.id.headLayout);
            ImageView category = (ImageView) vi.findViewById(R.id.category);
            TextView tranDate = (TextView) vi.findViewById(R.id.tranDate);
            TextView tranTime = (TextView) vi.findViewById(R.id.tranTime);
            TextView tranType = (TextView) vi.findViewById(R.id.tranType);
            TextView tranAmount = (TextView) vi.findViewById(R.id.tranAmount);
            TextView tranComment = (TextView) vi.findViewById(R.id.tranComment);
            TextView tranNarration = (TextView) vi.findViewById(R.id.tranNarration);
            TextView lblhead = (TextView) vi.findViewById(R.id.lblhead);
            TextView lblnodata = (TextView) vi.findViewById(R.id.lblnoData);

            // This asset font is applied only to the amount; the other labels use the shared
            // AppState fonts.
            Typeface boldFont = Typeface.createFromAsset(activityobj.getResources().getAssets(), "Rupee_Foradian.ttf");

            tranDate.setTypeface(AppState.boldFont);
            tranType.setTypeface(AppState.boldFont);
            tranAmount.setTypeface(boldFont);
            tranComment.setTypeface(AppState.boldFont);
            tranNarration.setTypeface(AppState.boldFont);

            lblhead.setTypeface(AppState.regularFont);
            lblnodata.setTypeface(AppState.boldFont);

            // The main and head parts start hidden, so only the matching branch below can make a
            // part visible.
            mainLayout.setVisibility(View.GONE);
            headLayout.setVisibility(View.GONE);

            // A map that holds the REFRESH key becomes a refresh row, and none of its other keys
            // are read.
            if (map.containsKey("REFRESH")) {
                mainLayout.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
                headLayout.setVisibility(View.GONE);
            } else if (map.get("TXN_NARRATION").contains("NO_ROW")
                    || map.get("TXN_ID").equalsIgnoreCase("0")
                    || map.get("TXN_DB_CR").equalsIgnoreCase("0")) {
                // Reached when the narration contains NO_ROW, or when TXN_ID or TXN_DB_CR equals
                // 0. Such marker maps get neither the main part nor the head part, and
                // refreshLayout keeps its layout default.
                mainLayout.setVisibility(View.GONE);
                headLayout.setVisibility(View.GONE);
            } else {
                mainLayout.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.GONE);
                headLayout.setVisibility(View.GONE);
                tranDate.setText(map.get("TRAN_DATE"));
                // TRAN_ORDERBY carries the full timestamp, of which only the hour and minute are
                // shown; a value that can't be parsed shows an empty time.
                tranTime.setText(formatTime(map.get("TRAN_ORDERBY")));
                // Debit or D, in any case, gives a red Dr, and Credit or C gives a green Cr; any
                // other value leaves the type text and colours as set in the layout.
                if (map.get("TXN_DB_CR").equalsIgnoreCase("Debit") || map.get("TXN_DB_CR").equalsIgnoreCase("D")) {
                    tranType.setText("Dr");
                    tranType.setTextColor(vi.getResources().getColor(
                            R.color.red));
                    tranAmount.setTextColor(vi.getResources().getColor(
                            R.color.red));
                } else if (map.get("TXN_DB_CR").equalsIgnoreCase("Credit") || map.get("TXN_DB_CR").equalsIgnoreCase("C")) {
                    tranType.setText("Cr");
                    tranType.setTextColor(vi.getResources().getColor(
                            R.color.green));
                    tranAmount.setTextColor(vi.getResources().getColor(
                            R.color.green));
                }

                tranNarration.setText(map.get("TXN_NARRATION"));

                // The amount is prefixed with a backtick and drawn in the asset font loaded above.
                tranAmount.setText("`" + map.get("TXN_AMT"));

                tranComment.setVisibility(View.GONE);
                // Notes are shown only when present and non-empty; otherwise the comment view
                // stays gone.
                if (map.get("TXN_NOTES") != null
                        && !map.get("TXN_NOTES").equalsIgnoreCase("")) {
                    tranComment.setVisibility(View.VISIBLE);
                    tranComment.setText(map.get("TXN_NOTES"));
                }
                // Category icons apply only to debits with a non-empty category. The switch
                // matches case-sensitively, unlike the equalsIgnoreCase checks around it, and an
                // unknown name keeps the layout's image. Example: a D row with Food gets ic_foodd,
                // while a Credit row with Food gets ic_coins below.
                if (!map.get("TXN_CATEGORY").equalsIgnoreCase("") && (map.get("TXN_DB_CR").equalsIgnoreCase("Debit") || map.get("TXN_DB_CR").equalsIgnoreCase("D"))) {
                    switch (map.get("TXN_CATEGORY")) {

                        case "Mobile Recharge":
                            category.setImageResource(R.mipmap.ic_mob_rechh);
                            break;
                        case "Entertainment":
                            category.setImageResource(R.mipmap.ic_entertainments);
                            break;
                        case "Food":
                            category.setImageResource(R.mipmap.ic_foodd);
                            break;
                        case "Household":
                            category.setImageResource(R.mipmap.ic_houseoldd);
                            break;
                        case "Miscellaneous":
                            category.setImageResource(R.mipmap.ic_miscc);
                            break;
                        case "Personal":
                            category.setImageResource(R.mipmap.ic_personal);
                            break;
                        case "Savings":
                            category.setImageResource(R.mipmap.ic_savings);
                            break;
                        case "Transportation":
                            category.setImageResource(R.mipmap.ic_transportationn);
                            break;
                        case "Utility":
                            category.setImageResource(R.mipmap.ic_utilitiess);
                            break;
                    }
                } else {

                    // Only the full word Credit, in any case, gets the coin icon here; a row
                    // marked C keeps the layout's image.
                    if (map.get("TXN_DB_CR").equalsIgnoreCase("Credit"))
                        category.setImageResource(R.mipmap.ic_coins);
                }

                // The tag holds this row's position, so mpos in the handler equals position and
                // every read below comes from the same map.
                mainLayout.setTag(position);
                mainLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        int mpos = (Integer) v.getTag();
                        // The payload is fifteen fields in a fixed order, joined by @@@ and closed
                        // by @@@DONE; a missing field appears in the text as null because of
                        // string concatenation.
                        String LONGCLIKNOTE = "ADD_NOTES";
                        // This tests activityobj but casts _c, so the two constructor arguments
                        // must be the same activity; with a host of neither type, the tap does
                        // nothing.
                        if (activityobj instanceof AccountTran)
                            ((AccountTran) _c).onActionRequested(LONGCLIKNOTE, data.get(mpos).get("ACC_NUM") + "@@@" + data.get(mpos).get("TRAN_DATE") + "@@@" + data.get(mpos).get("TXN_ID") + "@@@" + data.get(mpos).get("TXN_DB_CR") + "@@@" + data.get(mpos).get("TXN_AMT") + "@@@" + data.get(mpos).get("BAL_AFTER_TXN") + "@@@" + data.get(mpos).get("TXN_NARRATION") + "@@@" + data.get(mpos).get("TXN_NOTES") + "@@@" + data.get(mpos).get("TXN_CATEGORY") + "@@@" + data.get(mpos).get("TRAN_ORDERBY") + "@@@" + data.get(mpos).get("TXN_VALUE_DATE") + "@@@" + data.get(position).get("TRAN_TYPE") + "@@@" + data.get(position).get("TRAN_SUB_TYPE") + "@@@" + data.get(position).get("INSTRUMENT_NUM") + "@@@" + data.get(position).get("DTL_SL") + "@@@DONE");
                        else if (activityobj instanceof AccountTranFilter)
                            ((AccountTranFilter) _c).onActionRequested(LONGCLIKNOTE, data.get(mpos).get("ACC_NUM") + "@@@" + data.get(mpos).get("TRAN_DATE") + "@@@" + data.get(mpos).get("TXN_ID") + "@@@" + data.get(mpos).get("TXN_DB_CR") + "@@@" + data.get(mpos).get("TXN_AMT") + "@@@" + data.get(mpos).get("BAL_AFTER_TXN") + "@@@" + data.get(mpos).get("TXN_NARRATION") + "@@@" + data.get(mpos).get("TXN_NOTES") + "@@@" + data.get(mpos).get("TXN_CATEGORY") + "@@@" + data.get(mpos).get("TRAN_ORDERBY") + "@@@" + data.get(mpos).get("TXN_VALUE_DATE") + "@@@" + data.get(position).get("TRAN_TYPE") + "@@@" + data.get(position).get("TRAN_SUB_TYPE") + "@@@" + data.get(position).get("INSTRUMENT_NUM") + "@@@" + data.get(position).get("DTL_SL") + "@@@DONE");
                    }
                });
            }
            /*
            If String is Dr then Color Should be Red and If String is Cr then Color should be Green
             */

        } catch (Exception e) {
        }
        return vi;
    }

    /**
     * Parses a yyyyMMddHHmmss string and re-formats it as 24-hour HH:mm, so a value ending in
     * 143005 becomes 14:30. A null or unparsable input is caught and gives the empty string.
     */
    private String formatTime(String time) {
        String formatTime = "";

        try {
            // A fixed US locale keeps parsing and formatting independent of the device locale.
            DateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", new Locale("en", "US"));

            String SAMPLE_FORMAT = "HH:mm";
            Date d = sdf.parse(time);
            formatTime = new SimpleDateFormat(SAMPLE_FORMAT, new Locale("en", "US")).format(d);

        } catch (Exception e) {

        }
        return formatTime;
    }
}
