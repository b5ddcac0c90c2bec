/*
 * Builds one row view per map in a list of string maps, choosing the layout from marker keys. A
 * "DUMMY" map gets a bare placeholder layout, a "HEAD" map gets a header with its text, and maps
 * whose "BENEF_TYPE" is "MOBILE_DTH" or "REGISTER_BILLPAY" get a beneficiary row or a biller row.
 * In those two row types, the details and delete areas carry the row position as a tag. A click
 * reads the tag back, looks the row up in the list again, and passes an action code and a
 * "~"-joined string to the context, cast to MobDthBeneficiaryList. Each getView call inflates a
 * fresh view and swallows any exception inside it.
 */
package com.ixrelor.mconnectuk.mcommerce;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrelor.mconnectuk.AppState;
import com.ixrelor.mconnectuk.R;

import java.util.ArrayList;
import java.util.HashMap;

public class BeneficiaryListAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * Row maps read by position in getView and in the click handlers. This is the caller's own
     * list object, so rows the caller adds or removes show up on the next getCount and getView.
     */
    private ArrayList<HashMap<String, String>> items;
    /**
     * Static, so each constructor call replaces it for every instance of this adapter; getView
     * uses whichever inflater was set last.
     */
    private static LayoutInflater inflater = null;
    /**
     * Builds the fallback view and receives row actions. If this context is not a
     * MobDthBeneficiaryList, the cast in a click handler throws; the handler catches it, so the
     * click does nothing.
     */
    private Context context;

    public BeneficiaryListAdapter(Activity a,
                                  ArrayList<HashMap<String, String>> b, Context context) {
        ContentValues cValue = new ContentValues();
        this.context = context;
        activity = a;
        items = b;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

    /**
     * convertView is never reused, so each call inflates a new layout. position must be below
     * items.size(); otherwise the get throws, the catch swallows it, and an empty View comes back.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = new View(context);
        try {
            HashMap<String, String> map = new HashMap<String, String>();
            RelativeLayout detailsLayout, deleteLayout;
            TextView benefName, transferType, bankName, transferTypeLabel, bankNameLabel;
            map = items.get(position);
            // Branches are tried in order: a map holding both "DUMMY" and "HEAD" is drawn as the
            // placeholder. "BENEF_TYPE" is only checked for maps that have neither marker.
            if (map.containsKey("DUMMY")) {
                vi = inflater.inflate(R.layout.benef_list_sub1, null);
            } else if (map.containsKey("HEAD")) {
                vi = inflater.inflate(R.layout.benef_list_sub2, null);
                TextView header = (TextView) vi.findViewById(R.id.header);
                header.setTypeface(AppState.mediumFont);
                header.setText(map.get("HEAD"));
            } else if (map.containsKey("BENEF_TYPE") && map.get("BENEF_TYPE").equalsIgnoreCase("MOBILE_DTH")) {
                // Reached only when "BENEF_TYPE" equals "MOBILE_DTH" in any letter case. Maps with
                // any other "BENEF_TYPE" value fall through every branch and get the empty View.
                vi = inflater.inflate(R.layout.benef_list_sub, null);

                benefName = (TextView) vi.findViewById(R.id.lblbenefName);
                transferTypeLabel = (TextView) vi.findViewById(R.id.lbltransferType);
                transferType = (TextView) vi.findViewById(R.id.transferType);
                bankNameLabel = (TextView) vi.findViewById(R.id.lblbankName);
                bankName = (TextView) vi.findViewById(R.id.bankName);
                detailsLayout = (RelativeLayout) vi.findViewById(R.id.detailsLayout);
                deleteLayout = (RelativeLayout) vi.findViewById(R.id.deleteLayout);

                detailsLayout.setClickable(true);
                // The tag carries the row position; the listener reads it back from the clicked
                // view through toString and Integer.parseInt.
                detailsLayout.setTag(position);
                detailsLayout.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        try {
                            // Sends "position~transfer type~beneficiary id" under "BEF_DETAIL".
                            // For example, row 2 with type "8" and id "X1@@@77" sends
                            // "2~8~X1@@@77". An absent key is concatenated as the text "null".
                            int i = Integer.parseInt(v.getTag().toString());
                            ((MobDthBeneficiaryList) context).onActionRequested("BEF_DETAIL",
                                    i + "~"
                                            + items.get(i).get("BENMASTDTL_TRANSFER_TYPE")
                                            + "~"
                                            + items.get(i).get("BENEFICIARY_ID"));
                        } catch (Exception e) {
                        }
                    }
                });
                // Delete sends only the beneficiary id under "BEF_DELETE", with no position
                // prefix. The + "" turns a missing id into the text "null".
                deleteLayout.setClickable(true);
                deleteLayout.setTag(position);
                deleteLayout.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        try {
                            int i = Integer.parseInt(v.getTag().toString());
                            ((MobDthBeneficiaryList) context).onActionRequested("BEF_DELETE", items.get(i).get("BENEFICIARY_ID") + "");
                        } catch (Exception e) {
                        }
                    }
                });
                // Only the part of BENEFICIARY_ID before the first "@@@" is shown: "X1@@@77" shows
                // "X1", and an id without the separator shows whole. A missing id throws here;
                // because vi is already inflated, that row comes back with its listeners set but
                // its texts left as the layout had them.
                String[] his2 = map.get("BENEFICIARY_ID").split("@@@");
                benefName.setText(his2[0]);

                // Type "8" shows MOBILE RECHARGE and "9" shows DTH RECHARGE. Any other code leaves
                // the layout's default text, and a missing type throws, which skips the remaining
                // setup.
                if (map.get("BENMASTDTL_TRANSFER_TYPE").toString().equalsIgnoreCase("8")) {
                    transferType.setText("MOBILE RECHARGE");
                } else if (map.get("BENMASTDTL_TRANSFER_TYPE").toString().equalsIgnoreCase("9")) {
                    transferType.setText("DTH RECHARGE");
                }
                // This row type shows no bank, so both bank views are hidden; the typefaces set on
                // them below have no visible effect.
                bankNameLabel.setVisibility(View.GONE);
                bankName.setVisibility(View.GONE);

                benefName.setTypeface(AppState.boldFont);
                transferTypeLabel.setTypeface(AppState.boldFont);
                transferType.setTypeface(AppState.boldFont);
                bankNameLabel.setTypeface(AppState.boldFont);
                bankName.setTypeface(AppState.boldFont);
            } else if (map.containsKey("BENEF_TYPE") && map.get("BENEF_TYPE").equalsIgnoreCase("REGISTER_BILLPAY")) {
                vi = inflater.inflate(R.layout.regbillpay_benef_list_sub, null);

                benefName = (TextView) vi.findViewById(R.id.lblbenefName);
                // The lblbillerName view keeps its layout text and only gets a typeface. The view
                // held as status (id billerName) receives the service name below.
                TextView billerName = (TextView) vi.findViewById(R.id.lblbillerName);
                TextView status = (TextView) vi.findViewById(R.id.billerName);
                detailsLayout = (RelativeLayout) vi.findViewById(R.id.detailsLayout);
                deleteLayout = (RelativeLayout) vi.findViewById(R.id.deleteLayout);

                detailsLayout.setClickable(true);
                detailsLayout.setTag(position);
                // View and delete both send the position followed by seven fields joined by "~",
                // in this fixed order: short name, service name, account id, authenticators,
                // service code, status, display label. At position 0 with only BILLER_SHORT_NAME
                // set to "A", the string is "0~A~null~null~null~null~null~null".
                detailsLayout.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        try {
                            int i = Integer.parseInt(v.getTag().toString());
                            ((MobDthBeneficiaryList) context).onActionRequested("REG_BILLPAY_VIEW",
                                    i + "~"
                                            + items.get(i).get("BILLER_SHORT_NAME")
                                            + "~"
                                            + items.get(i).get("BILLS_SERVICE_NAME")
                                            + "~"
                                            + items.get(i).get("BILLER_ACCOUNT_ID")
                                            + "~"
                                            + items.get(i).get("BILLS_AUTHENTICATORS_DETAILS")
                                            + "~"
                                            + items.get(i).get("BILLS_SERVICE_CODE")
                                            + "~"
                                            + items.get(i).get("BILLER_STATUS")
                                            + "~"
                                            + items.get(i).get("BILLS_DISPLAY_LABEL"));
                        } catch (Exception e) {
                        }
                    }
                });
                deleteLayout.setClickable(true);
                deleteLayout.setTag(position);
                // Delete sends the same "~"-joined string as view, only under the
                // "REG_BILLPAY_DELETE" action code.
                deleteLayout.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        try {
                            int i = Integer.parseInt(v.getTag().toString());
                            ((MobDthBeneficiaryList) context).onActionRequested("REG_BILLPAY_DELETE",
                                    i + "~"
                                            + items.get(i).get("BILLER_SHORT_NAME")
                                            + "~"
                                            + items.get(i).get("BILLS_SERVICE_NAME")
                                            + "~"
                                            + items.get(i).get("BILLER_ACCOUNT_ID")
                                            + "~"
                                            + items.get(i).get("BILLS_AUTHENTICATORS_DETAILS")
                                            + "~"
                                            + items.get(i).get("BILLS_SERVICE_CODE")
                                            + "~"
                                            + items.get(i).get("BILLER_STATUS")
                                            + "~"
                                            + items.get(i).get("BILLS_DISPLAY_LABEL"));
                        } catch (Exception e) {
                        }
                    }
                });
                // Only the biller's short name and its service name are displayed from this map.
                benefName.setText(map.get("BILLER_SHORT_NAME"));
                status.setText(map.get("BILLS_SERVICE_NAME"));
                benefName.setTypeface(AppState.boldFont);
                billerName.setTypeface(AppState.boldFont);
                status.setTypeface(AppState.boldFont);
            }
        } catch (Exception e) {

        }
        // Returns the inflated row, or the initial empty View when no branch matched or inflation
        // failed.
        return vi;
    }
}
