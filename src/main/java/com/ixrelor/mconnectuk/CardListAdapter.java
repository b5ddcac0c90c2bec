/*
 * Builds list rows from card records held as string maps. A record with a COUNT key becomes an
 * instruction row that shows the count. Any other record becomes a card row with the account
 * number, one text line per masked card number, a brand image chosen by CTYPE, and buttons chosen
 * by CARD_TYPE. Each button sends its action name and five of the record's fields, joined by
 * "@@@", to BobmVisaList through onActionRequested. The context passed in must therefore be that
 * activity, or clicks have no effect.
 */
package com.ixrelor.mconnectuk;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class CardListAdapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<HashMap<String, String>> cards;
    /**
     * Used both to build the dynamic views and as the click target, which the button handlers cast
     * to BobmVisaList.
     */
    private Context context;
    private static LayoutInflater inflater = null;

    public CardListAdapter(Activity activity, ArrayList<HashMap<String, String>> cards, Context context) {
        ContentValues values = new ContentValues();
        this.context = context;
        this.activity = activity;
        this.cards = cards;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return cards.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        // This empty view is returned if inflation fails, because the outer catch keeps whatever
        // vi holds at that point.
        View vi = new View(context);

        try {
            HashMap<String, String> obj = new HashMap<>();
            obj = cards.get(position);

            // The presence of COUNT alone picks the instruction layout, whatever other keys the
            // record holds.
            if (obj.containsKey("COUNT")) {
                vi = inflater.inflate(R.layout.mvisa_list_sub, null);

                TextView lblInstruction1 = (TextView) vi.findViewById(R.id.lblInstruction1);
                TextView lblInstruction1a = (TextView) vi.findViewById(R.id.lblInstruction1a);
                TextView lblInstruction2 = (TextView) vi.findViewById(R.id.lblInstruction2);
                TextView lblInstruction3 = (TextView) vi.findViewById(R.id.lblInstruction3);
                TextView lblInstruction4 = (TextView) vi.findViewById(R.id.lblInstruction4);
                TextView lblcount = (TextView) vi.findViewById(R.id.lblcount);

                lblInstruction1.setTypeface(AppState.boldFont);
                lblInstruction1a.setTypeface(AppState.boldFont);
                lblInstruction2.setTypeface(AppState.boldFont);
                lblInstruction3.setTypeface(AppState.boldFont);
                lblInstruction4.setTypeface(AppState.boldFont);
                lblcount.setTypeface(AppState.boldFont);
                lblcount.setText(obj.get("COUNT"));
            } else {
                // All the bindings below run inside the same outer try, so a failure part-way
                // returns this row only partly filled.
                vi = inflater.inflate(R.layout.mvisa_list_sub1, null);

                TextView lblaccountNumber = (TextView) vi.findViewById(R.id.lblaccountNumber);
                TextView accountNumber = (TextView) vi.findViewById(R.id.accountNumber);
                TextView lblcardNumber = (TextView) vi.findViewById(R.id.lblcardNumber);
                RelativeLayout cardnumberlayout = (RelativeLayout) vi.findViewById(R.id.cardNumberLayout);

                ImageView visa = (ImageView) vi.findViewById(R.id.visa);
                ImageView rupay = (ImageView) vi.findViewById(R.id.rupay);
                ImageView master = (ImageView) vi.findViewById(R.id.master);

                Button payButton = (Button) vi.findViewById(R.id.makepayment);
                Button deregisterButton = (Button) vi.findViewById(R.id.changeCard);
                Button registerButton = (Button) vi.findViewById(R.id.select);

                // All three buttons start hidden, and the CARD_TYPE check further down decides
                // which ones to show.
                payButton.setVisibility(View.GONE);
                deregisterButton.setVisibility(View.GONE);
                registerButton.setVisibility(View.GONE);

                accountNumber.setText(obj.get("ACCOUNT_NUMBER"));

                // MASK_CARD_NUMBER holds one or more masked numbers joined by "~", so
                // "XXXX1234~XXXX5678" gives two rows. If the key is missing, this line throws and
                // the row is returned with only the account number set and every button hidden.
                String strings[] = obj.get("MASK_CARD_NUMBER").split("~");
                TextView[] texts = new TextView[strings.length];
                LinearLayout tempLL;
                // Seed id for chaining rows: each row is placed BELOW the view whose id is tid,
                // and then tid advances by one. Example with two numbers: row one goes below 12346
                // and takes id 12347, then row two goes below 12347 and takes 12348.
                int tid = 12346;
                // Tracks the next free slot in texts. It advances in step with i unless an
                // exception inside the inner try stops the loop body before the increment.
                int counter = -1;
                for (int i = 0; i < strings.length; i++) {
                    // Each row gets its layout id tid + 1 and its text id tid + 2
                    try {
                        tempLL = new LinearLayout(context);
                        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        lp1.addRule(RelativeLayout.BELOW, tid);
                        tempLL.setLayoutParams(lp1);
                        lp1.setMargins(0, 10, 0, 0); 
                        tempLL.setId(tid + 1);
                        cardnumberlayout.addView(tempLL);

                        counter++;
                        texts[counter] = new TextView(context);
                        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.4f);
                        texts[counter].setLayoutParams(lp2);
                        texts[counter].setId(tid + 2);
                        if (strings != null) {
                            texts[counter].setText(strings[i]);
                        }
                        texts[counter].setTypeface(AppState.boldFont);
                        texts[counter].setTextSize(13f);
                        texts[counter].setTextColor(Color.rgb(0, 0, 0));
                        tempLL.addView(texts[counter]);
                        tid++;
                    } catch (Exception ee) {
                    }

                    // This check sits inside the loop, so it runs once per masked number and gives
                    // the same result each time. VD, MD and RD (any case) each show one of the
                    // visa, master or rupay images. Any other value leaves the images as the
                    // layout set them. A missing CTYPE throws to the outer catch after the first
                    // row has been added.
                    if (obj.get("CTYPE").equalsIgnoreCase("VD")) {
                        visa.setVisibility(View.VISIBLE);
                        rupay.setVisibility(View.GONE);
                        master.setVisibility(View.GONE);
                    } else if (obj.get("CTYPE").equalsIgnoreCase("MD")) {
                        visa.setVisibility(View.GONE);
                        rupay.setVisibility(View.GONE);
                        master.setVisibility(View.VISIBLE);
                    } else if (obj.get("CTYPE").equalsIgnoreCase("RD")) {
                        visa.setVisibility(View.GONE);
                        rupay.setVisibility(View.VISIBLE);
                        master.setVisibility(View.GONE);
                    }
                }


                lblaccountNumber.setTypeface(AppState.boldFont);
                accountNumber.setTypeface(AppState.boldFont);
                lblcardNumber.setTypeface(AppState.boldFont);
                registerButton.setTypeface(AppState.mediumFont);
                payButton.setTypeface(AppState.mediumFont);
                deregisterButton.setTypeface(AppState.mediumFont);

                // CARD_TYPE "U" (any case) shows only the register button. Any other value, or no
                // CARD_TYPE key, shows the pay and deregister buttons instead.
                if (obj.containsKey("CARD_TYPE")) {
                    if (obj.get("CARD_TYPE").equalsIgnoreCase("U")) {
                        payButton.setVisibility(View.GONE);
                        deregisterButton.setVisibility(View.GONE);
                        registerButton.setVisibility(View.VISIBLE);

                    } else {
                        payButton.setVisibility(View.VISIBLE);
                        deregisterButton.setVisibility(View.VISIBLE);
                        registerButton.setVisibility(View.GONE);
                    }
                } else {
                    payButton.setVisibility(View.VISIBLE);
                    deregisterButton.setVisibility(View.VISIBLE);
                    registerButton.setVisibility(View.GONE);
                }

                // Each button carries the row position as its tag, so its handler can look up the
                // record at click time.
                payButton.setTag(Integer.valueOf(position));
                payButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The record is read again from cards when clicked, so later changes
                            // to the list are seen. The payload is ACCOUNT_NUMBER, CARD_NUMBER,
                            // CARD_NAME, MASK_CARD_NUMBER and CTYPE joined by "@@@". A failed cast
                            // or lookup is caught and ends the click with no action.
                            int index = Integer.parseInt(v.getTag().toString());
                            ((BobmVisaList) context).onActionRequested("PAYMENT", cards.get(index).get("ACCOUNT_NUMBER") + "@@@" + cards.get(index).get("CARD_NUMBER") + "@@@" + cards.get(index).get("CARD_NAME") + "@@@" + cards.get(index).get("MASK_CARD_NUMBER") + "@@@" + cards.get(index).get("CTYPE"));
                        } catch (Exception ee) {
                        }
                    }
                });

                deregisterButton.setTag(Integer.valueOf(position));
                deregisterButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Sends the same five-field payload as the pay button, under the
                            // action name DEREGISTER.
                            int index = Integer.parseInt(v.getTag().toString());
                            ((BobmVisaList) context).onActionRequested("DEREGISTER", cards.get(index).get("ACCOUNT_NUMBER") + "@@@" + cards.get(index).get("CARD_NUMBER") + "@@@" + cards.get(index).get("CARD_NAME") + "@@@" + cards.get(index).get("MASK_CARD_NUMBER") + "@@@" + cards.get(index).get("CTYPE"));
                        } catch (Exception ee) {
                        }
                    }
                });

                registerButton.setTag(Integer.valueOf(position));
                registerButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Sends the same payload again as REGISTER. This button is visible
                            // only when CARD_TYPE is "U".
                            int index = Integer.parseInt(v.getTag().toString());
                            ((BobmVisaList) context).onActionRequested("REGISTER", cards.get(index).get("ACCOUNT_NUMBER") + "@@@" + cards.get(index).get("CARD_NUMBER") + "@@@" + cards.get(index).get("CARD_NAME") + "@@@" + cards.get(index).get("MASK_CARD_NUMBER") + "@@@" + cards.get(index).get("CTYPE"));
                        } catch (Exception ee) {
                        }
                    }
                });

            }

        } catch (Exception ee) {
        }
        return vi;
    }
}
