/*
 * Lists accounts with their MMID state and sends generate and delete taps back to the hosting
 * screen. getView builds a fresh row per position. When the map has an ACCOUNT_MMID key, the MMID
 * shows in red with a delete icon; otherwise a grey "Not Generated" text shows with a generate
 * icon. Each icon stores its row position as a tag. Its click handler reads the tag back, casts
 * the adapter's context to ManageMMID and calls onActionRequested with the action name and an
 * account|mmid string, so taps do anything only when the constructor is given a ManageMMID
 * context.
 */
package com.ixrelor.mconnectuk.fundtransfer;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrelor.mconnectuk.AppConfig;
import com.ixrelor.mconnectuk.R;

import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A list view Adapter for the accounts' MMID list.
 **/

public class MmidListAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * Static, so every instance shares it, and each constructor replaces it.
     */
    private static LayoutInflater inflater=null;
    private Context context;
    private ArrayList<HashMap<String, String>> items;
    private final char decimalSeparator=DecimalFormatSymbols.getInstance().getDecimalSeparator();
    private final String regex = "[^\\d" + "\\"+decimalSeparator + "]";

    public MmidListAdapter(Activity a,ArrayList<HashMap<String, String>> d, Context context){
        new ContentValues();
        this.context=context;
        this.activity=a;
        this.items = d;
        inflater=(LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the map.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * convertView is ignored. A failure anywhere is swallowed and returns either the blank View or
     * the partly built row.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent){
            View vi = new View(context);
            try {
                HashMap<String, String> item=new HashMap<String, String>();
                item=items.get(position);
                vi = inflater.inflate(R.layout.bob_mmid_list_sub, null);

                TextView accNumber=(TextView)vi.findViewById(R.id.accNumber);
                TextView mmid=(TextView)vi.findViewById(R.id.mmid);
                ImageView generate=(ImageView)vi.findViewById(R.id.generate);
                // Both icons start hidden, and the branch below makes exactly one of them visible.
                generate.setVisibility(View.GONE);
                ImageView delete=(ImageView)vi.findViewById(R.id.delete);
                delete.setVisibility(View.GONE);

                accNumber.setTypeface(AppConfig.boldFont);
                mmid.setTypeface(AppConfig.boldFont);

                accNumber.setText("Account No :"+item.get("ACCOUNT_NUMBER"));
                // The choice depends on whether the key is present, not on its value. A key mapped
                // to an empty string still counts as generated and shows "MMID :" with the delete
                // icon.
                if(item.containsKey("ACCOUNT_MMID")){
                    mmid.setText("MMID :"+item.get("ACCOUNT_MMID"));
                    mmid.setTextColor(context.getResources().getColor(R.color.red));
                    generate.setVisibility(View.GONE);
                    delete.setVisibility(View.VISIBLE);
                }else{
                    mmid.setText("MMID : Not Generated");
                    mmid.setTextColor(context.getResources().getColor(R.color.grey));
                    generate.setVisibility(View.VISIBLE);
                    delete.setVisibility(View.GONE);
                }

                // Storing the position on the view lets the listener find its row at click time,
                // without capturing the loop state.
                generate.setTag(position);
                generate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The tag is an Integer, and toString followed by parseInt turns it
                            // back into a position. On a generate row the map has no ACCOUNT_MMID,
                            // so get returns null and the payload reads like "12345678|null". A
                            // ClassCastException from a context that is not ManageMMID is caught,
                            // and the tap does nothing.
                            int pos=Integer.parseInt(v.getTag().toString());
                            ((ManageMMID)context).onActionRequested("GENERATE",items.get(pos).get("ACCOUNT_NUMBER")+"|"+items.get(pos).get("ACCOUNT_MMID"));
                        } catch (Exception e) { }
                    }
                });
                delete.setTag(position);
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Uses the same tag round trip as generate, but sends DELETE with the
                            // account and its existing MMID.
                            int pos=Integer.parseInt(v.getTag().toString());
                            ((ManageMMID)context).onActionRequested("DELETE",items.get(pos).get("ACCOUNT_NUMBER")+"|"+items.get(pos).get("ACCOUNT_MMID"));
                        } catch (Exception e) { }
                    }
                });

            } catch (Exception e) {
            }
           return vi;
    }
}
