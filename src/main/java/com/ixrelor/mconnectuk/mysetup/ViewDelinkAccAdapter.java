/*
 * Builds rows for the delinked-accounts list from maps that are either a "HEAD" caption or one
 * account. Account rows show "ACNO" and wire the link control to report to the ViewDelinkAc
 * activity, using the row's own "STATUS" value as the action name. As in the other adapters, a new
 * view is inflated on each call and getItem returns only the position.
 */
package com.ixrelor.mconnectuk.mysetup;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixrelor.mconnectuk.AppState;
import com.ixrelor.mconnectuk.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adapter for delinked accounts: "HEAD" maps become captioned headers, and other maps show "ACNO"
 * with a Link control that hands the account to ViewDelinkAc.
 */
public class ViewDelinkAccAdapter extends BaseAdapter {

    private Context context;
    private static LayoutInflater inflater = null;
    private Activity activity;
    private ArrayList<HashMap<String, String>> rows;

    public ViewDelinkAccAdapter(Activity act, ArrayList<HashMap<String, String>> originalData, Context ctxt) {

        context = ctxt;
        this.activity = act;
        this.rows = originalData;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = new View(context);
        try {
            HashMap<String, String> map = new HashMap<String, String>();
            map = rows.get(position);
            // Header maps only supply the caption text, and no link control is set up for them.
            if (map.containsKey("HEAD")) {
                vi = inflater.inflate(R.layout.view_delinkac_head, null);
                TextView head = (TextView) vi.findViewById(R.id.header);
                head.setTypeface(AppState.mediumFont);
                head.setText(map.get("HEAD"));

            } else {
                vi = inflater.inflate(R.layout.view_delinkac_sub, null);


                TextView lblAccNum = (TextView) vi.findViewById(R.id.lblaccNum);
                TextView lblAccNumVal = (TextView) vi.findViewById(R.id.accNum);
                lblAccNumVal.setText(String.valueOf(map.get("ACNO")));
                lblAccNum.setTypeface(AppState.regularFont);
                lblAccNumVal.setTypeface(AppState.boldFont);
                // The account is joined with "@@@" as the link list's adapter joins it.
                final HashMap<String, String> row = map;
                // For a row with STATUS "LINK", ACNO "123", SCHEME_TYPE "SB", SCHEME_CODE "S01"
                // and ACC_CURR "GBP", the call is onActionRequested("LINK",
                // "123@@@SB@@@S01@@@GBP"). The cast needs the constructor's context to be a
                // ViewDelinkAc.
                vi.findViewById(R.id.link).setOnClickListener(v -> ((ViewDelinkAc) context).onActionRequested(row.get("STATUS"),
                        row.get("ACNO") + "@@@" + row.get("SCHEME_TYPE") + "@@@" + row.get("SCHEME_CODE") + "@@@" + row.get("ACC_CURR")));
            }
        } catch (Exception e) {
        }
        return vi;
    }
}
