/*
 * Feeds the linked-accounts list, where each map either carries a "HEAD" caption or describes one
 * account. Header rows show the caption in the medium font. Account rows show "ACNO" and a delink
 * area. A tap on that area packs the row's account fields into one "@@@"-separated string and
 * hands it to the OperativeAcLink activity as a "LINKED" action. The rows list is read again at
 * tap time, so it must still hold the same entries then.
 */
package com.ixrelor.mconnectuk.mysetup;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrelor.mconnectuk.AppState;
import com.ixrelor.mconnectuk.R;

import java.util.ArrayList;
import java.util.HashMap;

public class OperativeAcLinkAdapter extends BaseAdapter {

    private Context context;
    private static LayoutInflater inflater = null;
    private Activity activity;

    private ArrayList<HashMap<String, String>> rows;

    public OperativeAcLinkAdapter(Activity act, ArrayList<HashMap<String, String>> rows, Context ctxt) {

        context = ctxt;
        this.activity = act;
        this.rows = rows;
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
            // A map with a "HEAD" key is treated as a header whatever else it holds, and no
            // account fields are read from it.
            if (map.containsKey("HEAD")) {
                vi = inflater.inflate(R.layout.operative_aclink_head, null);
                TextView head = (TextView) vi.findViewById(R.id.header);
                head.setTypeface(AppState.mediumFont);

                head.setText(map.get("HEAD"));

            } else {
                vi = inflater.inflate(R.layout.operative_aclink_sub, null);

                TextView lblDelink = (TextView) vi.findViewById(R.id.delink);
                TextView lblAccNum = (TextView) vi.findViewById(R.id.lblaccNum);
                TextView lblAccNumVal = (TextView) vi.findViewById(R.id.accNum);
                RelativeLayout delinkLayout = (RelativeLayout) vi.findViewById(R.id.delinkLayout);
                // String.valueOf makes a missing "ACNO" show as the text "null" instead of
                // failing.
                lblAccNumVal.setText(String.valueOf(map.get("ACNO")));


                lblDelink.setTypeface(AppState.regularFont);
                lblAccNum.setTypeface(AppState.regularFont);
                lblAccNumVal.setTypeface(AppState.boldFont);

                // The position is stored on the view so the listener below can find its row when
                // tapped.
                delinkLayout.setTag(position);

                delinkLayout.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View v) {
                        int tag = (Integer) v.getTag();

                        // For example, ACNO "123", SCHEME_TYPE "SB", SCHEME_CODE "S01" and
                        // ACC_CURR "GBP" give "123@@@SB@@@S01@@@GBP", and an absent key
                        // contributes "null". The cast that follows needs the constructor's
                        // context to be an OperativeAcLink.
                        String param = rows.get(tag).get("ACNO") + "@@@" + rows.get(tag).get("SCHEME_TYPE") + "@@@"
                                + rows.get(tag).get("SCHEME_CODE") + "@@@" + rows.get(tag).get("ACC_CURR");

                        ((OperativeAcLink) context).onActionRequested("LINKED", param);
                    }
                });

            }

        } catch (Exception e) {
        }
        return vi;
    }
}
