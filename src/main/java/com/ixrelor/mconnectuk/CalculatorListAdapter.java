/*
 * Turns a list of string maps into list rows, one card per entry that shows its DESC value.
 * Tapping a card joins eight of the entry's fields with "@@@" and passes the result to the
 * MenuListener with the action "CLICK". The receiver must split on the same separator and read the
 * fields in this order: CODE, DESC, MIN_AMT, MAX_AMT, MIN_ROI, MAX_ROI, MIN_PRD, MAX_PRD.
 */
package com.ixrelor.mconnectuk;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.ixrelor.mconnectuk.common.MenuListener;

import java.util.ArrayList;
import java.util.HashMap;

public class CalculatorListAdapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<HashMap<String, String>> items;
    private MenuListener listener;
    /**
     * This field is static, so each new adapter replaces the inflater that all instances share.
     * The constructor sets it before any getView call.
     */
    private static LayoutInflater inflater = null;

    public CalculatorListAdapter(Activity activity, ArrayList<HashMap<String, String>> items, MenuListener listener) {
        this.activity = activity;
        this.items = items;
        this.listener = listener;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the map, so callers who need the data must read items
        // directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // This empty view is what gets returned if inflating or binding throws, because the catch
        // below keeps this default.
        View vi = new View(activity);

        try {
            HashMap<String, String> obj = new HashMap<>();
            obj = items.get(position);
            // A new row is inflated on every call, and convertView is never reused.
            vi = inflater.inflate(R.layout.bob_calculator_list_sub, null);

            CardView card = (CardView) vi.findViewById(R.id.card_view);
            TextView desc = (TextView) vi.findViewById(R.id.lblproductDesc);
            desc.setText(obj.get("DESC"));
            desc.setTypeface(AppState.mediumFont);

            // The position is stored on the card's tag so the click handler can read the row index
            // from the view that was clicked.
            card.setTag(Integer.valueOf(position));
            card.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        int index = Integer.parseInt(v.getTag().toString());

                        // Example: an entry with CODE "A1" and DESC "Car" gives "A1@@@Car@@@…",
                        // followed by the min and max amount, rate and period. A missing key
                        // appears as the text "null".
                        listener.onItemAction("CLICK", items.get(index).get("CODE") + "@@@" + items.get(index).get("DESC") + "@@@" + items.get(index).get("MIN_AMT") + "@@@" + items.get(index).get("MAX_AMT") + "@@@" + items.get(index).get("MIN_ROI") + "@@@" + items.get(index).get("MAX_ROI") + "@@@" + items.get(index).get("MIN_PRD") + "@@@" + items.get(index).get("MAX_PRD"));

                    } catch (Exception ee) {
                    }
                }
            });


        } catch (Exception ee) {

        }
        return vi;
    }


}
