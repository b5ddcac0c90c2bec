/*
 * Shows a favourites menu with three tappable rows; each row opens BobFavouriteList with a TYPE
 * extra of FAV1, FAV2 or FAV3. The screen sends no service requests itself: buildParams returns
 * null and handleResult does nothing. Each onResume points the shared appContext back at this
 * screen and checks the session before the user can act.
 */
package com.ixrelor.mconnectuk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrelor.mconnectuk.common.MConnectBaseActivity;

import org.json.simple.JSONObject;

/**
 * Application Favourite Fund Transfer
 */
public class BobFavourite extends MConnectBaseActivity {
    /**
     * Static and assigned in onCreate; the anonymous click listeners and onResume use it as the
     * current instance.
     */
    public static Activity activity = null;

    TextView titleText;
    TextView favouriteTitleText;
    TextView favourite1Text;
    TextView favourite2Text;
    TextView favourite3Text;
    RelativeLayout favourite1Layout;
    RelativeLayout favourite2Layout;
    RelativeLayout favourite3Layout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            activity = this;
            appContext = this;

            titleText = findViewById(R.id.title);
            favouriteTitleText = findViewById(R.id.favouriteTitle);
            favourite1Text = findViewById(R.id.txtfavourite1);
            favourite2Text = findViewById(R.id.txtfavourite2);
            favourite3Text = findViewById(R.id.txtfavourite3);

            titleText.setTypeface(AppState.regularFont);
            favouriteTitleText.setTypeface(AppState.regularFont);
            favourite1Text.setTypeface(AppState.boldFont);
            favourite2Text.setTypeface(AppState.boldFont);
            favourite3Text.setTypeface(AppState.boldFont);

            favourite1Layout = findViewById(R.id.favouriteLayout1);
            favourite1Layout.setClickable(true);
            favourite2Layout = findViewById(R.id.favouriteLayout2);
            favourite2Layout.setClickable(true);
            favourite3Layout = findViewById(R.id.favouriteLayout3);
            favourite3Layout.setClickable(true);

            // FAV1 leads BobFavouriteList to keep only fund transfer favourites.
            favourite1Layout.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent listIntent = new Intent(activity, BobFavouriteList.class);
                            listIntent.putExtra("TYPE", "FAV1");
                            startActivity(listIntent);
                        }
                    }
            );

            // FAV2 leads BobFavouriteList to keep only MOBRECHARGE and DTH favourites.
            favourite2Layout.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent listIntent = new Intent(activity, BobFavouriteList.class);
                            listIntent.putExtra("TYPE", "FAV2");
                            startActivity(listIntent);
                        }
                    }
            );

            // BobFavouriteList filters only FAV1 and FAV2, so with FAV3 it keeps no rows and
            // finishes with its no-favourites message.
            favourite3Layout.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent listIntent = new Intent(activity, BobFavouriteList.class);
                            listIntent.putExtra("TYPE", "FAV3");
                            startActivity(listIntent);
                        }
                    }
            );


        } catch (Exception e) {
        }

    }

    /**
     * Returns null: the code here never calls callService, so it has no parameters to build.
     */
    @Override
    public JSONObject buildParams(String key, JSONObject params) {
        return null;
    }

    @Override
    public void handleResult(String key, JSONObject result) {

    }

    /**
     * appContext is reset on every resume because other screens, such as BobFavouriteList, point
     * it at themselves. An expired session shows the message and restarts, instead of leaving this
     * menu usable.
     */
    @Override
    protected void onResume() {
        super.onResume();
        appContext = activity;
        if (!isSessionValid())
            showErrorAndRestart("Session Expired! Please LOGIN again");

    }

}
