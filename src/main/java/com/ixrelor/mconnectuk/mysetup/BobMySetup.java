/*
 * Drives a settings screen whose eight tappable rows each open another screen, show a dialog or
 * ask the server for data. Server requests pass through callCustService, which hands the request
 * name to the inherited callService under "getCustData". buildParams adds the fields for each
 * request, and handleResult stores a good reply in AppState and opens the matching screen or
 * dialog. The static currentActivity set in onCreate is the context for the intents and dialogs
 * built in the click listeners. Choosing a language saves it to preferences and relaunches the
 * screen.
 */
package com.ixrelor.mconnectuk.mysetup;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ixrelor.mconnectuk.AppState;
import com.ixrelor.mconnectuk.BobAfterLoginChangeAppPassword;
import com.ixrelor.mconnectuk.BobAfterLoginChangeMpin;
import com.ixrelor.mconnectuk.R;
import com.ixrelor.mconnectuk.common.ActionListener;
import com.ixrelor.mconnectuk.common.MConnectBaseActivity;
import org.json.simple.JSONObject;

public class BobMySetup extends MConnectBaseActivity implements ActionListener {

    /**
     * Set to this screen in onCreate and copied into appContext on each resume. The listeners and
     * dialogs use it as their context.
     */
    public static Activity currentActivity;
    TextView title, setupTitle, txtsetup1, txtsetup2, txtsetup3, txtsetup4,
            txtsetup5, txtsetup6, txtsetup8;
    RelativeLayout setupLayout1, setupLayout2, setupLayout3, setupLayout4,
            setupLayout5, setupLayout6, setupLayout8, setupLayout7;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One try covers every lookup and listener. If an exception occurs part way, for example
        // from a null view, it is swallowed and the rows after that point get no listener.
        try {

            currentActivity = this;
            appContext = this;
            title = findViewById(R.id.title);
            setupTitle = findViewById(R.id.setupTitle);

            txtsetup1 = findViewById(R.id.txtsetup1);
            txtsetup2 = findViewById(R.id.txtsetup2);
            txtsetup3 = findViewById(R.id.txtsetup3);
            txtsetup4 = findViewById(R.id.txtsetup4);
            txtsetup5 = findViewById(R.id.txtsetup5);
            txtsetup6 = findViewById(R.id.txtsetup6);
            txtsetup8 = findViewById(R.id.txtsetup8);

            title.setTypeface(AppState.regularFont);
            setupTitle.setTypeface(AppState.regularFont);
            txtsetup1.setTypeface(AppState.boldFont);
            txtsetup2.setTypeface(AppState.boldFont);
            txtsetup3.setTypeface(AppState.boldFont);
            txtsetup4.setTypeface(AppState.boldFont);
            txtsetup5.setTypeface(AppState.boldFont);
            txtsetup6.setTypeface(AppState.boldFont);
            txtsetup8.setTypeface(AppState.boldFont);

            setupLayout1 = findViewById(R.id.setupLayout1);
            setupLayout2 = findViewById(R.id.setupLayout2);
            setupLayout3 = findViewById(R.id.setupLayout3);
            setupLayout4 = findViewById(R.id.setupLayout4);
            setupLayout5 = findViewById(R.id.setupLayout5);
            setupLayout6 = findViewById(R.id.setupLayout6);
            setupLayout7 = findViewById(R.id.setupLayout7);
            setupLayout8 = findViewById(R.id.setupLayout8);

            setupLayout1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(currentActivity,
                            BobAfterLoginChangeMpin.class);
                    startActivity(intent);
                }
            });
            setupLayout2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    showLanguageDialog();

                }
            });
            setupLayout3.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    String appUpdateAvbl = "";
                    String appUpdnStatus = "";
                    appUpdateAvbl = AppState.appUpdateAvailable;
                    appUpdnStatus = AppState.appUpdateMessage;

                    // A null or empty appUpdateAvailable means no update, so only the current
                    // version from getVersionName is shown. Otherwise AppState.appUpdateMessage
                    // becomes the update dialog's text.
                    if (appUpdateAvbl == null || appUpdateAvbl.equalsIgnoreCase("")) {

                        showErrorDialog("Your App is up to date. \n Current Version is : v"
                                + getVersionName());
                    } else {
                        showUpdateDialog(appUpdnStatus);
                    }

                }
            });
            setupLayout4.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Rows 4 and 6 send the same request. A successful reply opens OperativeAcLink
                    // from handleResult.
                    callCustService("getLinkDelinkedAcList");
                }
            });
            setupLayout5.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(currentActivity,
                            SyncAccountList.class);
                    // Passes this screen's title text on to the account sync screen.
                    intent.putExtra("TITLE", String.valueOf(title.getText()));
                    startActivity(intent);
                }
            });

            setupLayout6.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    callCustService("getLinkDelinkedAcList");
                }
            });

            // Change login Password
            setupLayout7.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(currentActivity,
                            BobAfterLoginChangeAppPassword.class);
                    startActivity(intent);
                }
            });

            setupLayout8.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // for GET List OF ALL LIMITS
                    callCustService("getAllFinLimitServices");
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * The adapter holds one entry, "English", so a pick has index 0 and stores "en". Indexes 1 and
     * 2 map to "hi" and "gu" by the order items are added.
     */
    public void showLanguageDialog() {
        final ArrayAdapter<String> arrayAdapter;
        arrayAdapter = new ArrayAdapter<String>(currentActivity,
                R.layout.dialogbox_selection);

        arrayAdapter.add("English");

        AlertDialog.Builder dialogBuilder;
        dialogBuilder = new AlertDialog.Builder(currentActivity);

        TextView tv = new TextView(this);
        tv.setText(getResources().getString(R.string.lblmysetup_3));
        tv.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        tv.setPadding(10, 30, 10, 30);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(getResources().getColor(R.color.white));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        tv.setTypeface(AppState.regularFont);

        // Setting dialog title
        dialogBuilder.setCustomTitle(tv);

        // Setting cancel button
        dialogBuilder.setNegativeButton("CANCEL",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int id) {
                        dialog.dismiss();
                    }
                });

        // Callback for a selected List
        dialogBuilder.setAdapter(arrayAdapter,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int item) {

                        String seltxt = arrayAdapter.getItem(item);
                        String mLng = "en";
                        if (item == 1) {
                            mLng = "hi";
                        } else if (item == 2) {
                            mLng = "gu";
                        }
                        // The choice is set on the shared base-class field and saved under
                        // LANG_KEY. commit writes synchronously, so the value is stored before the
                        // screen is relaunched.
                        MConnectBaseActivity.language = mLng;
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("LANG_KEY", mLng);
                        editor.commit();
                        // Finishing and starting the same intent rebuilds the screen;
                        // languageChanged is then raised in AppState.
                        finish();
                        startActivity(getIntent());
                        AppState.languageChanged = true;
                    }
                });

        // Creating alert dialog
        AlertDialog alertDialog = dialogBuilder.create();

        alertDialog.show();
        // Styled after show because an AlertDialog creates its views and buttons only when shown;
        // before that, getButton returns null.
        styleAlertDialog(alertDialog);
    }

    /**
     * Built inside runOnUiThread so callers on any thread can use it. The dialog is not
     * cancelable, so only its two buttons close it.
     */
    public void showUpdateDialog(final String message) {

        try {

            final Activity activity = this;
            runOnUiThread(new Runnable() {
                public void run() {

                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            activity);
                    builder.setTitle(getResources().getString(
                            R.string.app_name));

                    builder.setMessage(message);
                    builder.setCancelable(false);
                    builder.setPositiveButton("UPDATE NOW",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // Opens AppState.playStoreUrl with a view intent and then
                                    // finishes this screen.
                                    Intent intent = new Intent(
                                            Intent.ACTION_VIEW, Uri
                                            .parse(AppState.playStoreUrl));
                                    startActivity(intent);
                                    finish();
                                }
                            });
                    // An empty listener is enough, because pressing the button still dismisses the
                    // dialog.
                    builder.setNegativeButton("UPDATE LATER",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                }
                            });

                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();

                    styleDialogButtons(alertDialog, true, true);
                }
            });

        } catch (Exception e) {
        }
    }

    /**
     * Reads versionName from the package manager. If the package lookup fails, "1.0.0" is returned
     * instead.
     */
    public String getVersionName() {
        String version;
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(
                    getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "1.0.0";
        }

        return version;
    }

    /**
     * Each view is null-checked because a list dialog such as the language picker has no message
     * view, and a dialog without a negative button returns null for it.
     */
    public void styleAlertDialog(AlertDialog dialog) {
        TextView view = null;
        view = (TextView) dialog.findViewById(android.R.id.message);
        if (view != null) {
            view.setTypeface(AppState.boldFont);
            view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        }
        Button button1 = null;
        button1 = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (button1 != null) {
            button1.setTextColor(getResources().getColor(
                    R.color.colorPrimary));
            button1.setTypeface(AppState.mediumFont);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // On every return to this screen, appContext points back here before the session is
        // checked. An invalid session shows the expiry message through showErrorAndRestart.
        appContext = currentActivity;
        boolean valid = isSessionValid();
        if (!valid) {
            showErrorAndRestart("Session Expired! Please LOGIN again");
        }
    }

    @Override
    public JSONObject buildParams(String serviceRequest, JSONObject params) {
        // Adds fields to the given params in place and returns the same object. A request name
        // other than these two leaves it unchanged. The account list sends the reference number
        // from AppState, while the limit list sends fixed channel and service type codes.
        if (serviceRequest.equalsIgnoreCase("getLinkDelinkedAcList")) {
            params.put("METHOD_NAME", serviceRequest);
            params.put("REF_NUM", AppState.refNum);
        } else if (serviceRequest.equalsIgnoreCase("getAllFinLimitServices")) {
            params.put("METHOD_NAME", serviceRequest);
            params.put("CHANNEL_CODE", "NATIVE");
            params.put("SERVICE_TYPE_CODE", "RETAILBOUQ");
        }
        return params;
    }

    @Override
    public void handleResult(String serviceRequest, JSONObject result) {

        try {

            // Both replies follow one pattern. When hasError is false, the result goes into
            // AppState and the next screen or dialog opens. Otherwise showErrorAndRestart is
            // called if secureMode is off, and the text from getMessage is shown if it is on.
            if (serviceRequest.equals("getLinkDelinkedAcList")) {
                if (!hasError()) {
                    AppState.setLinkedAccounts(result);
                    Intent intent = new Intent(currentActivity,
                            OperativeAcLink.class);
                    // Tells OperativeAcLink, through the SHOW_INST extra set to "1", that it was
                    // opened from this screen's request.
                    intent.putExtra("SHOW_INST", "1");
                    startActivity(intent);
                } else if (!AppState.secureMode) {
                    showErrorAndRestart("Session Expired! Please LOGIN again");
                } else {
                    showErrorDialog(getMessage());
                }
            } else if (serviceRequest
                    .equals("getAllFinLimitServices")) {
                if (!hasError()) {
                    AppState.setFinLimitServices(result);
                    FragmentManager fragmentManager = getFragmentManager();
                    BobLimitInfoDialog alertlimit = new BobLimitInfoDialog();
                    // Shown with an empty tag, after the limits are stored in AppState just above.
                    alertlimit.show(fragmentManager, "");
                }

                else if (!AppState.secureMode) {
                    showErrorAndRestart("Session Expired! Please LOGIN again");
                } else {
                    showErrorDialog(getMessage());
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onActionRequested(String actionTag, String extra) {
        // Only the "OPENLIMIT" action is handled, opening MyLimits; other tags are ignored.
        if (actionTag.equalsIgnoreCase("OPENLIMIT")) {
            Intent intent = new Intent(currentActivity, MyLimits.class);
            startActivity(intent);
        }
    }

    public void callCustService(String serviceRequest) {

        // Only these two names are sent. Both go to callService as the "getCustData" request, with
        // the name as the second argument; any other name does nothing.
        if (serviceRequest.equals("getLinkDelinkedAcList")
                || serviceRequest.equals("getAllFinLimitServices")) {
            callService("getCustData", serviceRequest);
        }
    }
}
