/*
 * Shows a menu of four IMPS transfer options and a manage-MMID button, where tapping a row or the
 * button starts its own screen through an Intent. The static activity field holds this instance
 * and serves as the Intent context for every click listener, and onResume also uses it to point
 * appContext back at this screen. Each time the screen resumes it checks the session and, if the
 * check fails, shows an error and restarts. buildParams passes its input straight back and
 * handleResult does nothing, so this screen sends no requests of its own.
 */
package com.ixrelor.mconnectuk.fundtransfer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrelor.mconnectuk.AppState;
import com.ixrelor.mconnectuk.R;
import com.ixrelor.mconnectuk.common.MConnectBaseActivity;
import org.json.simple.JSONObject;

public class BobIMPSTransfer extends MConnectBaseActivity {

    /**
     * Static reference to the most recently created instance, read later by the click listeners
     * and onResume; a newer instance overwrites it.
     */
    public static Activity activity;
    TextView otherBankTitleView;
    TextView otherBankView1;
    TextView otherBankView2;
    TextView otherBankView3;
    TextView otherBankView4;
    TextView titleView;
    Button manageMmidButton;
    RelativeLayout otherBankLayout1;
    RelativeLayout otherBankLayout2;
    RelativeLayout otherBankLayout3;
    RelativeLayout otherBankLayout4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Both are set before any listener is attached, so every Intent built below has a
            // non-null context; appContext is a field inherited from the base activity.
            activity = BobIMPSTransfer.this;
            appContext = BobIMPSTransfer.this;
            titleView = (TextView) findViewById(R.id.title);
            otherBankTitleView = (TextView) findViewById(R.id.otherBankTitle);
            otherBankView1 = (TextView) findViewById(R.id.txtotherBank1);
            otherBankView2 = (TextView) findViewById(R.id.txtotherBank2);
            otherBankView3 = (TextView) findViewById(R.id.txtotherBank3);
            otherBankView4 = (TextView) findViewById(R.id.txtotherBank4);
            // The title and header use AppState's regular font, while the four option labels use
            // its bold font.
            titleView.setTypeface(AppState.regularFont);
            otherBankTitleView.setTypeface(AppState.regularFont);
            otherBankView1.setTypeface(AppState.boldFont);
            otherBankView2.setTypeface(AppState.boldFont);
            otherBankView3.setTypeface(AppState.boldFont);
            otherBankView4.setTypeface(AppState.boldFont);
            otherBankLayout1 = (RelativeLayout) findViewById(R.id.otherBankLayout1);
            // Each row layout is made clickable so that taps on the whole row reach the listener
            // attached to it.
            otherBankLayout1.setClickable(true);
            otherBankLayout2 = (RelativeLayout) findViewById(R.id.otherBankLayout2);
            otherBankLayout2.setClickable(true);
            otherBankLayout3 = (RelativeLayout) findViewById(R.id.otherBankLayout3);
            otherBankLayout3.setClickable(true);
            otherBankLayout4 = (RelativeLayout) findViewById(R.id.otherBankLayout4);
            otherBankLayout4.setClickable(true);

            // Rows map one to one onto screens: row 1 opens BobImpsP2A, row 2 BobImpsP2P, row 3
            // BobImpsP2M and row 4 BobImpsP2U.
            otherBankLayout1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Intent impsP2aScreen = new Intent(activity,
                            BobImpsP2A.class);
                    startActivity(impsP2aScreen);
                }
            });
            otherBankLayout2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Intent impsP2PScreen = new Intent(activity,
                            BobImpsP2P.class);
                    startActivity(impsP2PScreen);
                }
            });
            otherBankLayout3.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Intent impsP2MScreen = new Intent(activity,
                            BobImpsP2M.class);
                    startActivity(impsP2MScreen);
                }
            });
            otherBankLayout4.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Intent impsP2UScreen = new Intent(activity,
                            BobImpsP2U.class);
                    startActivity(impsP2UScreen);
                }
            });

            // A separate button, outside the four rows, opens ManageMMID.
            manageMmidButton = (Button) findViewById(R.id.manageMMID);
            manageMmidButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent manageMMIDScreen = new Intent(activity, ManageMMID.class);
                    startActivity(manageMMIDScreen);
                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set again on every resume so appContext refers to this screen after the user returns
        // from one it started.
        appContext = activity;
        // Runs on every resume, including the first display, so an invalid session is caught
        // before the menu is used.
        if (!isSessionValid()) {
            showErrorAndRestart("Session Expired! Please LOGIN again");
        }
    }

    @Override
    public JSONObject buildParams(String txnType, JSONObject params) {
        return params;
    }

    @Override
    public void handleResult(String txnType, JSONObject params) {
    }
}
