/*
 * Contact-us screen: it fills the contact details into the layout, gives every label the bold app
 * font, and wires taps on the rows to outside actions. A tap on the customer-care row places a
 * phone call only when the call permission is already granted, and otherwise shows an error
 * dialog. The website row and the three social rows open their links with a view intent. The two
 * request hooks do no real work here.
 */
package com.ixrelor.mconnectuk.common;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ixrelor.mconnectuk.AppConfig;
import com.ixrelor.mconnectuk.R;
import org.json.simple.JSONObject;

public class BobContact extends MConnectBaseActivity {
    /**
     * Holds this activity so the anonymous click listeners below can pass it as a Context; inside
     * them, this would refer to the listener instead.
     */
    Activity activity;

    @Override
    public JSONObject buildParams(String title, JSONObject map) {
        // Returns the passed map as it is and adds no parameters.
        return map;
    }

    /**
     * Left empty, so any result delivered to this screen is ignored.
     */
    @Override
    public void handleResult(String title, JSONObject map) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or those lookups would find
        // no views.
        setContentView(R.layout.contactus);
        activity = this;
        ((TextView) findViewById(R.id.title)).setTypeface(AppConfig.boldFont);
        TextView tv = (TextView) findViewById(R.id.contactUsTitle);
        TextView tvcustomercare = (TextView) findViewById(R.id.lblcustomerCare);
        TextView tvcontact = (TextView) findViewById(R.id.txtcustomerCare);
        TextView tvemail = (TextView) findViewById(R.id.lblemail);
        TextView tvemailid = (TextView) findViewById(R.id.txtemail);
        TextView tvwebsite = (TextView) findViewById(R.id.lblwebsite);
        TextView tvwebite = (TextView) findViewById(R.id.txtwebsite);
        TextView tvstayConnected = (TextView) findViewById(R.id.stayConnetTitle);
        TextView tvfacebook = (TextView) findViewById(R.id.txtfacebook);
        TextView tvtweeter = (TextView) findViewById(R.id.txttwitter);
        TextView tvyoutube = (TextView) findViewById(R.id.txtyoutube);
        // The displayed phone number, address and site are literals kept apart from the URIs used
        // by the click handlers further down, so a change to one must be repeated in the other.
        tvcontact.setText("+44 20 0000 0000");
        tvemailid.setText("support@mobileapp.example");
        tvwebite.setText("www.mobileapp.example");
        // Every label and value gets the same bold font from AppConfig, including the section
        // titles.
        tv.setTypeface(AppConfig.boldFont);
        tvcustomercare.setTypeface(AppConfig.boldFont);
        tvcontact.setTypeface(AppConfig.boldFont);
        tvemail.setTypeface(AppConfig.boldFont);
        tvemailid.setTypeface(AppConfig.boldFont);
        tvwebsite.setTypeface(AppConfig.boldFont);
        tvwebite.setTypeface(AppConfig.boldFont);
        tvfacebook.setTypeface(AppConfig.boldFont);
        tvstayConnected.setTypeface(AppConfig.boldFont);
        tvtweeter.setTypeface(AppConfig.boldFont);
        tvyoutube.setTypeface(AppConfig.boldFont);

        // Each row container takes the tap for its whole row, not just for the text inside it.
        LinearLayout layoutcustomercare = (LinearLayout) findViewById(R.id.customerCareLayout);
        LinearLayout layoutemail = (LinearLayout) findViewById(R.id.emailLayout);
        LinearLayout layoutwebite = (LinearLayout) findViewById(R.id.websiteLayout);
        layoutcustomercare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The permission is checked on each tap rather than requested. ACTION_CALL dials
                // at once and throws a SecurityException when CALL_PHONE is not granted, so the
                // check must come first.
                if (ContextCompat.checkSelfPermission(activity,
                        Manifest.permission.CALL_PHONE)
                        != PackageManager.PERMISSION_GRANTED) {
                    showErrorDialog("Please enable Telephone in App permission settings");
                } else {
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    // The tel: URI carries the number in digits only, with no plus sign or spaces.
                    callIntent.setData(Uri.parse("tel:442000000000"));
                    startActivity(callIntent);
                }
            }
        });
        layoutwebite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any failure to start a viewer, such as no app able to handle the link, is caught
                // and ignored, so the tap then does nothing.
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("http://www.mobileapp.example"));
                    startActivity(i);
                } catch (Exception e) {
                }
            }
        });
        RelativeLayout webiteface = (RelativeLayout) findViewById(R.id.layoutfacebook);
        RelativeLayout webiteTweeter = (RelativeLayout) findViewById(R.id.layouttwitter);
        RelativeLayout websiteyoutube = (RelativeLayout) findViewById(R.id.layoutyoutube);
        // Each social row opens its page with a plain view intent, and the system picks the
        // browser or matching app.
        webiteface.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://www.facebook.com/example"));
                startActivity(i);
            }
        });
        webiteTweeter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://twitter.com/example"));
                startActivity(i);
            }
        });
        websiteyoutube.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID"));
                startActivity(i);
            }
        });
    }
}
