/*
 * Supplies list rows for deposit products, one per map in the list. Each map's HEAD value picks
 * the icon and texts. Tapping a row, or its submit area, sends PRODUCT_TYPE with that HEAD to the
 * context, which must be a BobFdRdInfoList. Rows are inflated afresh on each getView call.
 */
package com.ixrelor.mconnectuk.request;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrelor.mconnectuk.R;
import com.ixrelor.mconnectuk.AppState;

import java.util.ArrayList;
import java.util.HashMap;

public class FdRdProductAdapter extends BaseAdapter {

    /**
     * Each map is expected to hold a HEAD key whose value is FD, RD or VIEW.
     */
    private  ArrayList<HashMap<String, String>> items;
    private Activity activity;
    /**
     * The inflater is static, so it is shared by every adapter, and each constructor replaces it.
     */
    private static LayoutInflater inflater=null;
    /**
     * The click handlers cast this context, not the activity, to BobFdRdInfoList.
     */
    private Context context;

    public FdRdProductAdapter(Activity a, ArrayList<HashMap<String, String>> d, Context cnt) {

        ContentValues values = new ContentValues();
        context = cnt;
        activity = a;
        items = d;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        // Returns the index itself, so callers of getItem get the position rather than the row's
        // map.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The blank view is returned only if something fails before inflation.
        View vi = new View(context);
        try {
            HashMap<String, String> itemnew = new HashMap<String, String>();
            HashMap<String, String> item = items.get(position);

            // A new row is inflated each time, and convertView is not reused.
            vi = inflater.inflate(R.layout.bob_fdrd_sub, null);

            RelativeLayout mainLayout = (RelativeLayout)vi.findViewById(R.id.mainLayout);

            ImageView productImage = (ImageView)vi.findViewById(R.id.productImage);

            TextView productName = (TextView)vi.findViewById(R.id.lblproductName);
            TextView productDesc = (TextView)vi.findViewById(R.id.lblproductDesc);


            RelativeLayout submitLayout = (RelativeLayout)vi.findViewById(R.id.submitLayout);
            TextView submit = (TextView)vi.findViewById(R.id.submit);

            productName.setTypeface(AppState.regularFont);
            productDesc.setTypeface(AppState.boldFont);

            submit.setTypeface(AppState.boldFont);

            // HEAD is compared ignoring case, so fd or Fd also choose the FD branch. A value
            // matching none of the three keeps the layout's default icon and texts. A missing HEAD
            // throws NullPointerException, which the outer catch swallows, so the inflated row is
            // returned without its click handlers.
            if(item.get("HEAD").equalsIgnoreCase("FD"))
            {
                productImage.setImageResource(R.mipmap.ic_fd);
                productName.setText(vi.getResources().getString(R.string.lbldeposit_1));
                productDesc.setText(vi.getResources().getString(R.string.lbldeposit_2));
            }
            else if(item.get("HEAD").equalsIgnoreCase("RD"))
            {
                productImage.setImageResource(R.mipmap.ic_rd);
                productName.setText(vi.getResources().getString(R.string.lbldeposit_3));
                productDesc.setText(vi.getResources().getString(R.string.lbldeposit_4));
            }
            else if(item.get("HEAD").equalsIgnoreCase("VIEW"))
            {
                productImage.setImageResource(R.mipmap.ic_deposit_receipt);
                productName.setText(vi.getResources().getString(R.string.lbldeposit_5));
                productDesc.setText(vi.getResources().getString(R.string.lbldeposit_6));
                // Only the VIEW row replaces the submit label. FD and RD rows keep the layout's
                // text.
                submit.setText(vi.getResources().getString(R.string.lbldeposit_7));
            }

            // The position is stored as the tag so the shared listener logic can find the row's
            // map. For example, tag 2 becomes the string 2 through toString, parses back to 2, and
            // then selects items.get(2).
            submitLayout.setTag(position);
            submitLayout.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    try
                    {
                        int i = Integer.parseInt(v.getTag().toString());
                        HashMap<String, String> item_sub = items.get(i);
                        ((BobFdRdInfoList)context).onActionRequested("PRODUCT_TYPE",String.valueOf(item_sub.get("HEAD")));
                    }
                    catch(Exception e){}
                }
            });

            // The whole row reacts the same way as the submit area, sending the same action and
            // value.
            mainLayout.setTag(position);
            mainLayout.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    try
                    {
                        int i = Integer.parseInt(v.getTag().toString());
                        HashMap<String, String> item_sub = items.get(i);
                        ((BobFdRdInfoList)context).onActionRequested("PRODUCT_TYPE",String.valueOf(item_sub.get("HEAD")));
                    }
                    catch(Exception e){}
                }
            });

        } catch (Exception ex) {
        }

    	// When an exception occurs after inflation, the row is still returned, but only partly
    	// configured.
    	return vi;
   	}
}
