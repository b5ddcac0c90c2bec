/*
 * Turns a list of favourite entries, each a string map, into rows showing nickname (NN),
 * transaction type (TT) and an amount taken from the "@@@"-separated DB string, where the service
 * code SC decides which DB field holds the amount and which details label appears. The delete and
 * details areas report the tapped entry to the hosting BobFavouriteList through onActionRequested.
 * formatAmount and addThousandsSeparators turn the raw amount into grouped text with up to three
 * decimals.
 */
package com.ixrelor.mconnectuk;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;

public class FavouriteListAdapter extends BaseAdapter {

	private Activity activity; 
	private Context context;
	/**
	 * Static and overwritten by each new adapter, so all instances use the inflater from the
	 * activity of the most recently built one.
	 */
	private static LayoutInflater inflater = null;
	private ArrayList<HashMap<String, String>> items;

	public FavouriteListAdapter(Activity activity,ArrayList<HashMap<String, String>> list,Context context) {
		new ContentValues();
		this.context = context;
		this.activity = activity; 
		this.items = list;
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
	public View getView(int position, View view1, ViewGroup parent) {
		View view = new View(context);
		try {
			HashMap<String, String> item = new HashMap<String, String>();
			item = items.get(position);

			// A fresh row is inflated on every call; the recycled view passed in as view1 is not
			// used.
			view = inflater.inflate(R.layout.favourite_list_sub, null);

			RelativeLayout detailsLayout = (RelativeLayout) view.findViewById(R.id.detailsLayout);
			RelativeLayout deleteLayout = (RelativeLayout) view.findViewById(R.id.deleteLayout);

			TextView details = (TextView) view.findViewById(R.id.details);
			TextView delete = (TextView) view.findViewById(R.id.delete);

			TextView lblnickName = (TextView) view.findViewById(R.id.lblnickName);
			TextView nickName = (TextView) view.findViewById(R.id.nickName);

			TextView lbltrantype = (TextView) view.findViewById(R.id.lbltrantype);
			TextView trantype = (TextView) view.findViewById(R.id.trantype);

			TextView lblamount = (TextView) view.findViewById(R.id.lblamount);
			TextView amtSymb = (TextView) view.findViewById(R.id.amountSymb);
			TextView amt = (TextView) view.findViewById(R.id.amount);

			// Example: "x@@@y@@@150.25@@@z" splits into four fields; the branches below pick the
			// amount by counting from the end, never from the start.
			String[] DB = item.get("DB").split("@@@");

			lblnickName.setText(view.getResources().getString(R.string.lblfavlist1));
			nickName.setText(item.get("NN"));

			lbltrantype.setText(view.getResources().getString(R.string.lblfavlist2));
			trantype.setText(item.get("TT"));

			lblamount.setText(view.getResources().getString(R.string.lblfavlist3));

			String amtstr;

			// Transfer codes and MOBRECHARGE take the second-to-last field (150.25 above), while
			// DTH and every other code take the last; a missing SC, or a one-field DB in the
			// second-to-last cases, throws and ends the bind in the catch.
			if (item.get("SC").equalsIgnoreCase("OWNACTRF") || 
				item.get("SC").equalsIgnoreCase("TRF2RD") || 
				item.get("SC").equalsIgnoreCase("TRF2LOAN") || 
				item.get("SC").equalsIgnoreCase("TRF2PPF") || 
				item.get("SC").equalsIgnoreCase("TPACQTRF") || 
				item.get("SC").equalsIgnoreCase("NEFTTRF") || 
				item.get("SC").equalsIgnoreCase("UAEIBKTRF") || 
				item.get("SC").equalsIgnoreCase("ITTYIBKTRF") ||
				item.get("SC").equalsIgnoreCase("IMPSP2AQTRF") ||
				item.get("SC").equalsIgnoreCase("IMPSP2MQTRF") ||
				item.get("SC").equalsIgnoreCase("IMPSP2PQTRF") ||
				item.get("SC").equalsIgnoreCase("IMPSP2UQTRF")    ) {
				details.setText(view.getResources().getString(R.string.lblfavlist4));
				amtstr = DB[DB.length -2];
			} else if (item.get("SC").equalsIgnoreCase("MOBRECHARGE") || item.get("SC").equalsIgnoreCase("DTH")) {
				if(item.get("SC").equalsIgnoreCase("MOBRECHARGE")) {
					details.setText(view.getResources().getString(R.string.lblfavlist5));
					amtstr = DB[DB.length -2];
				} else {
					details.setText(view.getResources().getString(R.string.lblfavlist5));
					amtstr = DB[DB.length -1];
				}
			} else {
				details.setText(view.getResources().getString(R.string.lblfavlist6));
				amtstr = DB[DB.length -1];
			}
			
			amt.setText(formatAmount(amtstr));
			delete.setText(view.getResources().getString(R.string.lblfavlist7));

			details.setTypeface(AppState.boldFont);
			delete.setTypeface(AppState.boldFont);
			lblnickName.setTypeface(AppState.boldFont);
			nickName.setTypeface(AppState.boldFont);
			lbltrantype.setTypeface(AppState.boldFont);
			trantype.setTypeface(AppState.boldFont);
			lblamount.setTypeface(AppState.boldFont);
			amt.setTypeface(AppState.boldFont);
			
			// Delete reports "DELETE" with the nickname, while details below reports the service
			// code with the whole DB string; each listener parses the position back out of its
			// view's tag.
			deleteLayout.setTag(position);
			deleteLayout.setOnClickListener(new View.OnClickListener() {		
				@Override
				public void onClick(View v) {
					try
					{
						int position = Integer.parseInt(v.getTag().toString());
						
						((BobFavouriteList) context).onActionRequested("DELETE",String.valueOf(items.get(position).get("NN")));	
					} catch(Exception e) {}
				}
			});

			detailsLayout.setTag(position);
			detailsLayout.setOnClickListener(new View.OnClickListener() {		
				@Override
				public void onClick(View v) {
					try
					{
						int position = Integer.parseInt(v.getTag().toString());
						
						((BobFavouriteList) context).onActionRequested(items.get(position).get("SC"),String.valueOf(items.get(position).get("DB")));	
					}
					catch(Exception e){
					}
				}
			});
			
		}
		catch(Exception e){
		}
		
		return view;
	}
	
    /**
     * The default locale's decimal separator, for example ',' in some locales. Stored amounts
     * always use '.', as does the no-fraction path that appends ".000".
     */
    private final char defaultDecimalSeparator =
            DecimalFormatSymbols.getInstance().getDecimalSeparator();
  /**
   * Fixed to '.', so the split and digit filter ignore the locale; it must stay declared before
   * nonDigitPattern, which reads it during initialization and then strips everything but digits
   * and '.'.
   */
  private char decimalSeparator = '.';
  private String nonDigitPattern =
            "[^\\d\\" + decimalSeparator + "]";
  /**
   * Left false, so formatAmount always groups the integer part.
   */
  private boolean skipGrouping = false;
    
    /**
     * Examples: "001234.5" gives "1,234.5", "12.34567" gives "12.345" and "500" gives "500.000"; a
     * short fraction is kept as written, not padded, so "1.5" stays "1.5".
     */
    private String formatAmount(String value) {
        String formatted;

        // The limit of -1 keeps a trailing empty part, so "12." becomes ["12", ""] and is rebuilt
        // as "12."; a null value throws here, which getView's catch absorbs.
        String[] parts = value.split("\\" + decimalSeparator, -1);
        String integerPart = parts[0].replaceAll(nonDigitPattern, "");

        // remove leading zeros, (?!$) means not end of string(so it keeps
        // one zero untouched if all are zeros)
        integerPart = integerPart.replaceFirst("^0+(?!$)", "");

        if (!skipGrouping) {
            // add group separators (e.g. 1,234) to the integer part
           integerPart = addThousandsSeparators(integerPart);
        }

        // rebuild the number with integer and fraction parts
        if (parts.length > 1) {
            // Fractions under four characters pass through unchanged; longer ones are cut to their
            // first three, without rounding.
            if(parts[1].length() < 4) {
                formatted = integerPart +
                        (decimalSeparator) +
                        parts[1];
            } else {
                parts[1] = parts[1].substring(0,3);
                formatted = integerPart +
                       (decimalSeparator) +
                        parts[1];
            }

        } else {
            // no fraction part: append three zero decimals
            formatted = integerPart + ".000";
        }

        return formatted;
    }

    // Inserts a comma between every three digits, counting from the right.
    public static String addThousandsSeparators(String integerPart) {

        // builds the result from right to left
        String currentGroup = "";

        // remove thousand separators, this saves us from having to deal
        // with pre-existing format of the number
        integerPart = integerPart.replace(",","");

        // Walks leftward from the last digit, counting; a comma goes in front after every third
        // digit unless it was the first one, so "1234567" becomes "1,234,567" and "123" stays
        // "123".
        int i = integerPart.length() - 1;
        int groupIndex = 0;

        while (i >= 0) {
            currentGroup = integerPart.charAt(i) + currentGroup;
            groupIndex++;
            if (groupIndex % 3 == 0 && i > 0) {
                currentGroup = "," + currentGroup;
            }
            i--;
        }

        return currentGroup;
    }
}
