/*
 * Lists AppConfig.notifications through AlertNotificationAdapter. onCreate stores this instance in
 * the static activity field and then calls loadNotifications, which sets the list adapter on the
 * UI thread. onResume re-checks the session every time the screen returns and asks the user to log
 * in again once it has expired.
 */
package com.ixrelor.mconnectuk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.ixrelor.mconnectuk.common.ActionListener;
import com.ixrelor.mconnectuk.common.MConnectBaseActivity;

import org.json.simple.JSONObject;

/**
 * Shows the notifications held in AppConfig.notifications as a list, and closes itself when
 * there are none.
 */
public class AlertActivity extends MConnectBaseActivity implements ActionListener {

    /**
     * Static handle to the most recently created instance, set in onCreate. onResume and
     * onActivityResult copy it into appContext, and loadNotifications builds its adapter from it.
     */
    public static Activity activity;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        appContext = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {

            activity = this;
            Intent intent = getIntent();
            Bundle bundle = intent.getExtras();
            loadNotifications();

        } catch (Exception e) {
        }
    }

    @Override
    public void onActionRequested(final String action, String arg) {


    }

    @Override
    protected void onResume() {
        super.onResume();
        appContext = activity;
        if (!isSessionValid()) {
            showErrorAndRestart("Session Expired! Please LOGIN again");
        }


    }

    @Override
    public JSONObject buildParams(final String action, JSONObject params) {
        return null;
    }

    @Override
    public void handleResult(final String action, JSONObject result) {


    }

    public void loadNotifications() {
        try {
            // A null list throws here and lands in the catch below, so it ends the screen the same
            // way an empty list does.
            if (AppConfig.notifications.size() > 0) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ListView listView = (ListView) findViewById(android.R.id.list);
                        listView.setAdapter(new AlertNotificationAdapter(activity, AppConfig.notifications));
                    }
                });
            } else {
                showErrorAndFinish("You have no Notifications");
            }
        } catch (Exception e) {
            showErrorAndFinish("You have no Notifications");
        }
    }
}
