/*
 * Turns a list of string maps into rows for a card list: a map with a "HEAD" key becomes a header
 * row, and any other becomes a card row with its account number, one line per masked card number
 * and a network logo chosen by CTYPE. Each select button hands its item's fields, joined with
 * "@@@", to the host activity's performAction under "HOTLIST". Rows are inflated afresh on every
 * call.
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

public class CardHotlistAdapter extends BaseAdapter {

	private Activity activity;
	private Context context;
	/**
	 * Static, so all instances share one inflater and each new adapter overwrites it with one from
	 * its own activity.
	 */
	private static LayoutInflater inflater = null;
	private ArrayList<HashMap<String, String>> items;
	
	public CardHotlistAdapter(Activity activity,ArrayList<HashMap<String, String>> alist,Context cntx) {
		new ContentValues();
		this.context = cntx;
		this.activity = activity;
		this.items = alist;
		inflater = (LayoutInflater) this.activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return items.size();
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
	public View getView(int position, View view, ViewGroup parent) {
		// Starts as a blank View, which is what the list gets if anything throws before a layout
		// is inflated.
		View vi = new View(context);
		try {
			HashMap<String, String> item = new HashMap<String, String>();

			item = items.get(position);
			if (item.containsKey("HEAD")) {
				vi = inflater.inflate(R.layout.bob_card_hotlist_sub, null);
				TextView lblHead = (TextView) vi.findViewById(R.id.lblInstruction1);
				lblHead.setTypeface(AppState.boldFont);
			} else {
				vi = inflater.inflate(R.layout.bob_card_hotlist_sub1, null);

				TextView lblaccountNumber = (TextView) vi.findViewById(R.id.lblaccountNumber);
				TextView accountNumber = (TextView) vi.findViewById(R.id.accountNumber);

				TextView lblcardNumber = (TextView) vi.findViewById(R.id.lblcardNumber);

				RelativeLayout cardNumberLayout = (RelativeLayout) vi.findViewById(R.id.cardNumberLayout);

				ImageView visa = (ImageView) vi.findViewById(R.id.visa);
				ImageView rupay = (ImageView) vi.findViewById(R.id.rupay);
				ImageView master = (ImageView) vi.findViewById(R.id.master);

				Button select = (Button) vi.findViewById(R.id.select);

				accountNumber.setText(item.get("ACCOUNT_NUMBER"));

				// For example "A~B" yields two entries, each drawn on its own line; a string
				// without "~" still yields one entry, so the loop runs at least once.
				String[] cardNumber = item.get("MASK_CARD_NUMBER").split("~");
				TextView[] cardNumberVal = new TextView[cardNumber.length];

				int count = 0;
				// Each line goes below the current id and then takes the next one: the first goes
				// below 12346 and becomes 12347, the second below 12347 and becomes 12348.
				int id = 12346;

				for (int i = 0; i < cardNumber.length; i++) {
					try {
						LinearLayout ll = new LinearLayout(context);
						RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						rlp.addRule(RelativeLayout.BELOW, id);
						ll.setLayoutParams(rlp);
						rlp.setMargins(0, 10, 0, 0);

						ll.setId(++id);
						cardNumberLayout.addView(ll);

						cardNumberVal[count] = new TextView(context);
						LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.40f);
						cardNumberVal[count].setLayoutParams(llp);
						cardNumberVal[count].setId(id + 1);
						if (cardNumber != null)
							cardNumberVal[count].setText(cardNumber[i]);
						cardNumberVal[count].setTypeface(AppState.boldFont);
						cardNumberVal[count].setTextSize(13);
						cardNumberVal[count].setTextColor(Color.rgb(0, 0, 0));
						ll.addView(cardNumberVal[count]);
					} catch (Exception e) {
					}

					count = count + 1;

					// This check repeats on every pass with the same result; VD shows visa, MD
					// master, RD rupay, and any other code leaves the layout's own visibility.
					if (item.get("CTYPE").equalsIgnoreCase("VD")) {
						visa.setVisibility(View.VISIBLE);
						rupay.setVisibility(View.GONE);
						master.setVisibility(View.GONE);
					} else if (item.get("CTYPE").equalsIgnoreCase("MD")) {
						visa.setVisibility(View.GONE);
						rupay.setVisibility(View.GONE);
						master.setVisibility(View.VISIBLE);
					} else if (item.get("CTYPE").equalsIgnoreCase("RD")) {
						visa.setVisibility(View.GONE);
						rupay.setVisibility(View.VISIBLE);
						master.setVisibility(View.GONE);
					}
				}

				lblaccountNumber.setTypeface(AppState.boldFont);
				accountNumber.setTypeface(AppState.boldFont);
				lblcardNumber.setTypeface(AppState.boldFont);
				select.setTypeface(AppState.mediumFont);
				

				// The tag carries the row position, which the click listener parses back to find
				// its item.
				select.setTag(position);
				// Set a click listener for the button widget
				select.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						try {
							// Sends account number, card number, card name, masked card number and
							// CTYPE in that order, joined with "@@@"; context must be a
							// BobCardHotlistingList, as a failed cast is swallowed by the catch.
							int position = Integer.parseInt(view.getTag().toString());

							((BobCardHotlistingList) context).performAction("HOTLIST", items.get(position).get("ACCOUNT_NUMBER")
									+ "@@@" + items.get(position).get("CARD_NUMBER") + "@@@" + items.get(position).get("CARD_NAME")
									+ "@@@" + items.get(position).get("MASK_CARD_NUMBER") + "@@@" + items.get(position).get("CTYPE"));

						} catch (Exception p) {
						}
					}
				});
			}
		}
		catch (Exception e) { }
		
		return vi;
	}
}
