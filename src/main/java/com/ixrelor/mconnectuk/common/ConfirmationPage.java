/*
 * Confirmation screen activity whose request hooks do no work. On creation it records itself in a
 * static field, puts the upper-cased title extra into the title view, and binds the list view to a
 * ConfirmationAdapter built from the shared AppConfig rows.
 */
package com.ixrelor.mconnectuk.common;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrelor.mconnectuk.AppConfig;
import com.ixrelor.mconnectuk.R;
import org.json.simple.JSONObject;

/**
 * Confirmation screen: shows the title passed in the intent and lists the entries held in
 * AppConfig.confirmationRows.
 */
public class ConfirmationPage extends MConnectBaseActivity
{
    Bundle extras = null;
    TextView tv;
	/**
	 * Because it is static, it holds whichever instance ran onCreate last and lives on after that
	 * screen closes. It is passed both as the adapter's context and as its third argument.
	 */
	public static Activity currentActivity;
    @Override
    public JSONObject buildParams(String title, JSONObject map)
    {
        // Returns null rather than a map.
        return null;
    }

    @Override
    public void handleResult(String title, JSONObject map)
    {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        try
        {
			currentActivity = this;
            extras = getIntent().getExtras();
            tv=(TextView)findViewById(R.id.title);
            // A missing TITLE extra, or no extras at all, makes this line throw. The catch below
            // then swallows the exception and the list is never bound.
            tv.setText(extras.getString("TITLE").toUpperCase());
            ListView listView=(ListView)findViewById(android.R.id.list);
            listView.setAdapter(new ConfirmationAdapter(currentActivity, AppConfig.confirmationRows,currentActivity));
        }
        catch (Exception e)
        {
        }
    }
}
