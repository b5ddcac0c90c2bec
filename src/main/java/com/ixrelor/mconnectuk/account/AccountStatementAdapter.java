/*
 * Renders an account statement list where each row is a string map and its "KEY" value picks one
 * of three layouts: an account header for ACC_DTLS, a bar chart of recent transaction amounts for
 * GRAPH_DTLS, and a transaction line for everything else. getView inflates a fresh layout on every
 * call and fills it from the row map, applying the bold or regular typefaces held in AppConfig.
 * The chart draws up to ten bars from numbered TRAN_AMOUNTn and COLORn keys, with COUNT sizing its
 * color array. Rows are read from the list handed to the constructor.
 */
package com.ixrelor.mconnectuk.account;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrelor.mconnectuk.AppConfig;
import com.ixrelor.mconnectuk.R;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;

public class AccountStatementAdapter extends BaseAdapter{
	 private Context context;
	 private Activity activity;
	 /**
	  * Row maps in display order; getCount reports their number and getView reads them by
	  * position.
	  */
	 private ArrayList<HashMap<String, String>> items;
	 /**
	  * Static, so it is shared by every instance and each new adapter's constructor replaces it.
	  */
	 private static LayoutInflater inflater = null;
	 private final char decimalSeparator = DecimalFormatSymbols.getInstance().getDecimalSeparator();
	 private final String pattern = "[^\\d\\" + decimalSeparator + "]";
	 private ContentValues cValues=new ContentValues();
  public AccountStatementAdapter(Activity a, ArrayList<HashMap<String, String>> d,Context con) {
        context=con;
	    activity = a;
        items = d;
	    inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the row map, so callers needing row data must read the
        // list they passed in.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Starts as an empty view so a failure before inflation still hands a non-null view to the
        // list.
        View v = new View(context);
		try{
			HashMap<String, String> data = new HashMap<String, String>();
            data = items.get(position);
            // KEY is compared case-insensitively; a row with no KEY falls through to the
            // transaction layout at the end.
            if(data.containsKey("KEY") &&  data.get("KEY").equalsIgnoreCase("ACC_DTLS"))
            {
                View linf = null;
                linf = inflater.inflate(R.layout.account_stmt_sub1, null);
                v = linf;
                TextView lblaccNum=(TextView)linf.findViewById(R.id.lblaccNum);
                TextView accNum=(TextView)linf.findViewById(R.id.accNum);
                TextView lblavlBalance=(TextView)linf.findViewById(R.id.lblavlBalance);
                TextView avlBalance=(TextView)linf.findViewById(R.id.avlBalance);
                TextView avlBalanceSymb=(TextView)linf.findViewById(R.id.avlBalanceSymb);
                // A value missing from the map comes back as null, which TextView shows as empty
                // text.
                lblaccNum.setText(data.get("ACC_NUM_DESC"));
                accNum.setText(data.get("ACC_NUM_VALUE"));
                lblavlBalance.setText(data.get("ACC_BAL_DESC"));
                avlBalance.setText(data.get("AVL_BAL_VALUE"));
                avlBalanceSymb.setText(data.get("CURR_CODE"));
                lblaccNum.setTypeface(AppConfig.boldFont);
                accNum.setTypeface(AppConfig.boldFont);
                lblavlBalance.setTypeface(AppConfig.boldFont);
                avlBalance.setTypeface(AppConfig.boldFont);
                avlBalanceSymb.setTypeface(AppConfig.boldFont);
            }
            else if(data.containsKey("KEY") &&  data.get("KEY").equalsIgnoreCase("GRAPH_DTLS"))
            {
                View linf = null;
                linf = inflater.inflate(R.layout.account_stmt_sub2, null);
                v = linf;
                BarChart chart = (BarChart) linf.findViewById(R.id.chart1);
                ArrayList<BarEntry> entries = new ArrayList<BarEntry>();
                ArrayList<String> labels = new ArrayList<String>();
                // COUNT must parse as a whole number at least as large as the highest n among the
                // TRAN_AMOUNTn keys present; otherwise the parse or a color write throws and the
                // partly built chart layout is returned.
                int[] colors = new int[Integer.parseInt(data.get("COUNT"))];
                // Each TRAN_AMOUNTn becomes a bar at x index n-1 labelled "n", and its COLORn must
                // be present: "RED" in any case gives pure red, any other value gives green. For
                // example COUNT "3" with amounts 1 to 3 and COLOR2 "RED" yields colors green, red,
                // green and the title "Last 3 Transaction".
                if(data.containsKey("TRAN_AMOUNT1"))
                {
                    // Float.parseFloat expects a dot as decimal separator whatever the device
                    // locale.
                    float amount = Float.parseFloat(data.get("TRAN_AMOUNT1"));
                    entries.add(new BarEntry(amount, 0));
                    labels.add("1");
                    if(data.get("COLOR1").equalsIgnoreCase("RED"))
                    {
                        colors[0] =Color.rgb(255,0,0);
                    }
                    else
                    {
                        colors[0] =Color.rgb(146,208,80);
                    }
                }
                if(data.containsKey("TRAN_AMOUNT2"))
                {
                    float amount = Float.parseFloat(data.get("TRAN_AMOUNT2"));
                    entries.add(new BarEntry(amount, 1));
                    labels.add("2");
                    if(data.get("COLOR2").equalsIgnoreCase("RED"))
                    {
                        colors[1] =Color.rgb(255,0,0);
                    }
                    else
                    {
                        colors[1] =Color.rgb(146,208,80);
                    }
                }
                if(data.containsKey("TRAN_AMOUNT3"))
                {
                    float amount = Float.parseFloat(data.get("TRAN_AMOUNT3"));
                    entries.add(new BarEntry(amount, 2));
                    labels.add("3");
                    if(data.get("COLOR3").equalsIgnoreCase("RED"))
                    {
                        colors[2] =Color.rgb(255,0,0);
                    }
                    else
                    {
                        colors[2] =Color.rgb(146,208,80);
                    }
                }
                if(data.containsKey("TRAN_AMOUNT4"))
                {
                    float amount = Float.parseFloat(data.get("TRAN_AMOUNT4"));
                    entries.add(new BarEntry(amount, 3));
                    labels.add("4");
                    if(data.get("COLOR4").equalsIgnoreCase("RED"))
                    {
                        colors[3] =Color.rgb(255,0,0);
                    }
                    else
                    {
                        colors[3] =Color.rgb(146,208,80);
                    }
                }
                if(data.containsKey("TRAN_AMOUNT5"))
                {
                    float amount = Float.parseFloat(data.get("TRAN_AMOUNT5"));
                    entries.add(new BarEntry(amount, 4));
                    labels.add("5");
                    if(data.get("COLOR5").equalsIgnoreCase("RED"))
                    {
                        colors[4] =Color.rgb(255,0,0);
                    }
                    else
                    {
                        colors[4] =Color.rgb(146,208,80);
                    }
                }
                if(data.containsKey("TRAN_AMOUNT6"))
                {
                    float amount = Float.parseFloat(data.get("TRAN_AMOUNT6"));
                    entries.add(new BarEntry(amount, 5));
                    labels.add("6");
                    if(data.get("COLOR6").equalsIgnoreCase("RED"))
                    {
                        colors[5] =Color.rgb(255,0,0);
                    }
                    else
                    {
                        colors[5] =Color.rgb(146,208,80);
                    }
                }
                if(data.containsKey("TRAN_AMOUNT7"))
                {
                    float amount = Float.parseFloat(data.get("TRAN_AMOUNT7"));
                    entries.add(new BarEntry(amount, 6));
                    labels.add("7");
                    if(data.get("COLOR7").equalsIgnoreCase("RED"))
                    {
                        colors[6] =Color.rgb(255,0,0);
                    }
                    else
                    {
                        colors[6] =Color.rgb(146,208,80);
                    }
                }
                if(data.containsKey("TRAN_AMOUNT8"))
                {
                    float amount = Float.parseFloat(data.get("TRAN_AMOUNT8"));
                    entries.add(new BarEntry(amount, 7));
                    labels.add("8");
                    if(data.get("COLOR8").equalsIgnoreCase("RED"))
                    {
                        colors[7] =Color.rgb(255,0,0);
                    }
                    else
                    {
                        colors[7] =Color.rgb(146,208,80);
                    }
                }
                if(data.containsKey("TRAN_AMOUNT9"))
                {
                    float amount = Float.parseFloat(data.get("TRAN_AMOUNT9"));
                    entries.add(new BarEntry(amount, 8));
                    labels.add("9");
                    if(data.get("COLOR9").equalsIgnoreCase("RED"))
                    {
                        colors[8] =Color.rgb(255,0,0);
                    }
                    else
                    {
                        colors[8] =Color.rgb(146,208,80);
                    }
                }
                // Ten numbered keys is the limit; a TRAN_AMOUNT11 or higher is never read.
                if(data.containsKey("TRAN_AMOUNT10"))
                {
                    float amount = Float.parseFloat(data.get("TRAN_AMOUNT10"));
                    entries.add(new BarEntry(amount, 9));
                    labels.add("10");
                    if(data.get("COLOR10").equalsIgnoreCase("RED"))
                    {
                        colors[9] =Color.rgb(255,0,0);
                    }
                    else
                    {
                        colors[9] =Color.rgb(146,208,80);
                    }
                }
                // The dataset label repeats COUNT exactly as it appears in the map.
                BarDataSet dataset = new BarDataSet(entries, "Last "+data.get("COUNT")+" Transaction");
                BarData barData = new BarData(labels, dataset);
                // Slots in the color array for absent amount keys stay 0, which as a color int is
                // fully transparent.
                dataset.setColors(colors);
                chart.setData(barData);
                chart.setDescription("");
                chart.getLegend().setEnabled(false);
                // The bars animate upward over 3000 ms each time this row is bound, because the
                // view is rebuilt on every call.
                chart.animateY(3000);
                // These legend texts and the zoom hint only receive typefaces here; their wording
                // comes from the layout.
                TextView creditsym=(TextView)linf.findViewById(R.id.debit);
                creditsym.setTypeface(AppConfig.boldFont);
                TextView debitsym=(TextView)linf.findViewById(R.id.credit);
                debitsym.setTypeface(AppConfig.boldFont);
                TextView zoom=(TextView)linf.findViewById(R.id.zoom);
                zoom.setTypeface(AppConfig.regularFont);
            }
            else
            {
                View linf = null;
                linf = inflater.inflate(R.layout.account_stmt_sub3, null);
                v = linf;
                RelativeLayout Mainlayout=(RelativeLayout)linf.findViewById(R.id.mainLayout);
                // Hidden by default and shown only for TRAN_DTLS rows, which carry a title in
                // DESC; other rows show just the transaction line.
                Mainlayout.setVisibility(View.GONE);
                if(data.containsKey("KEY") &&  data.get("KEY").equalsIgnoreCase("TRAN_DTLS"))
                {
                    Mainlayout.setVisibility(View.VISIBLE);
                    TextView tranTile=(TextView)linf.findViewById(R.id.tranTile);
                    tranTile.setText(data.get("DESC"));
                    tranTile.setTypeface(AppConfig.regularFont);
                    tranTile.setTextColor(Color.rgb(202,66,66));
                }
                TextView tranNaration=(TextView)linf.findViewById(R.id.tranNaration);
                TextView tranAmount=(TextView)linf.findViewById(R.id.tranAmount);
                TextView tranDate=(TextView)linf.findViewById(R.id.tranDate);
                TextView tranAmountSymb=(TextView)linf.findViewById(R.id.tranAmountSymb);
                tranNaration.setText(data.get("TRAN_NARR"));
                tranAmount.setText(data.get("TRAN_AMOUNT"));
                tranDate.setText(data.get("TRAN_DATE"));
                tranAmountSymb.setText(data.get("CURR_CODE"));
                tranNaration.setTextColor(Color.rgb(0,0,0));

                // TRAN_TYPE must be present; "DR" in any case marks a debit shown in red, and
                // every other value is shown in green.
                if(data.get("TRAN_TYPE").toString().toUpperCase().equalsIgnoreCase("DR"))
                {
                    tranAmount.setTextColor(Color.rgb(202,66,66));
                }
                else
                {
                    tranAmount.setTextColor(Color.rgb(0,171,88));
                }

                tranNaration.setTypeface(AppConfig.boldFont);
                tranAmount.setTypeface(AppConfig.regularFont);
                tranDate.setTypeface(AppConfig.boldFont);
                tranAmountSymb.setTypeface(AppConfig.boldFont);
            }
		}
		catch(Exception ex)
		{
		}
		// Returns the last view assigned, so an exception after inflation returns that layout
		// partly filled.
		return v;
    }
}
