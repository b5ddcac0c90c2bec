/*
 * Runs the app's launch sequence: it loads fonts, records the version code and an SMS hash, and
 * refuses to go on for a rooted device or one with no network. From there it either jumps straight
 * to the home screen or asks for phone-state permission. Once that permission is held,
 * proceedToHome stores the device id and calls requestServer("INIT"). buildParams and handleResult
 * receive the same method strings that requestServer passes to callService. A good INIT reply
 * stores a data key and session id and chains checkIMEI, whose reply picks the update dialog, the
 * silent SMS screen or the login screen. The sessionKey, smsHash, regSms and topicName fields
 * carry state between these steps, and results go into static AppConfig fields for later screens.
 */
package com.ixrelor.mconnectuk;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ixrelor.mconnectuk.common.MConnectBaseActivity;
import com.ixrelor.mconnectuk.signing.AppSignatures;
import com.google.firebase.iid.FirebaseInstanceId;
import com.scottyab.rootbeer.RootBeer;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class BobSplashActivity extends MConnectBaseActivity {
    Activity activity;
    Context context;
    /**
     * Random string made for each INIT request. handleResult reuses it to decrypt DATARESP, so it
     * must not change between building the INIT request and handling its reply.
     */
    String sessionKey;
    /**
     * Codes returned by getNetworkType: 1 for Wi-Fi, 2 for mobile and 0 otherwise.
     * isNetworkConnected compares against these same fields, so changing one value changes both
     * sides.
     */
    public static int wifiType = 1;
    public static int mobileType = 2;
    public static int noNetworkType = 0;
    /**
     * Pipe-separated value from the checkIMEI reply. Element 0 is sent as PROVIDER_NUM and element
     * 1 as SMS_KEY, both here and in UpdateLaterListener.
     */
    String regSms;
    private SharedPreferences permissionPrefs;
    /**
     * Static, so the first manager looked up is shared by every instance and by any caller of
     * getNetworkType.
     */
    public static ConnectivityManager connectivityManager;
    /**
     * First entry from AppSignatures, sent as SMS_HASH with checkIMEI. It stays empty below API 19
     * or if the lookup throws.
     */
    String smsHash = "";
    /**
     * Holds the server's TOPIC_NAME only when it differs from the stored FCM topic, otherwise
     * empty. It is passed to the login screen as TOPIC.
     */
    String topicName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception during setup is swallowed, so the splash stays open with no error shown.
        try {
            activity = this;
            context = this;

            // Fonts go into static AppConfig fields. BobTermsCondition, for one, reads
            // AppConfig.mediumFont for its buttons.
            AppConfig.regularFont = Typeface.createFromAsset(getAssets(), "Roboto-Medium.ttf");
            AppConfig.boldFont = Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");
            AppConfig.mediumFont = Typeface.createFromAsset(getAssets(), "Roboto-Bold.ttf");

            // Clears any earlier session id before a new one is read from the Set-Cookie header in
            // handleResult.
            AppConfig.sessionId = "";
            try {
                // Failures here, in the version code or the signature lookup, fall into the empty
                // catch and leave smsHash empty rather than stopping the launch.
                AppConfig.versionCode = String.valueOf(getPackageManager()
                        .getPackageInfo(getPackageName(), 0).versionCode);
                if (Build.VERSION.SDK_INT >= 19) {
                    AppSignatures receiver = new AppSignatures(context);
                    ArrayList<String> appHashCodes = receiver.getAppSignatures();
                    // Only the first hash is used. An empty list throws, and that is swallowed
                    // below.
                    smsHash = String.valueOf(appHashCodes.get(0));
                }
            } catch (Exception e) {}

            // The root check runs before the network check. Either failure goes to
            // showErrorAndFinish, and no server request is made.
            if (new RootBeer(context).isRooted() || isRootAppInstalled()) {
                showErrorAndFinish(getResources().getString(R.string.app_name) + " will not run on Rooted Devices");
            } else {
                if (isNetworkConnected()) {
                    // The token arrives asynchronously into AppConfig.pushToken. Nothing here
                    // waits for it, so it may not be set yet when the requests below go out.
                    FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(activity, result -> AppConfig.pushToken = result.getToken());
                    // A non-empty ACTION extra with a known loginToken skips the whole splash flow
                    // and goes straight to the home screen, clearing the task.
                    if (getIntent().hasExtra("ACTION")) {
                        if (!getIntent().getStringExtra("ACTION").equalsIgnoreCase("")) {
                            if (AppConfig.loginToken != null && !AppConfig.loginToken.equalsIgnoreCase("")) {
                                Intent homeIntent = new Intent(this, BobHomeMenuPage.class);
                                homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                homeIntent.putExtra("ACTION", getIntent().getStringExtra("ACTION"));
                                startActivity(homeIntent);
                                finish();
                                return;
                            }
                        }
                    }

                    // The permission answer comes back asynchronously, so clearSession below runs
                    // right after the request starts, before the user responds.
                    requestPhonePermission();

                    clearSession();
                } else {
                    showErrorAndFinish("Please check your Internet Connection.");
                }
            }
        } catch (Exception e) {}
    }

    /**
     * Needs a non-empty device id, which is stored in AppConfig.deviceId and later sent to the
     * server. The API level must be at least 21, or the splash ends with an error.
     */
    private void proceedToHome() {
        // getDeviceImei is called up to three times. A null or empty result ends the splash with
        // the no-SIM message.
        if (getDeviceImei() == null || getDeviceImei().equalsIgnoreCase("")) {
            showErrorAndFinish("There is no SIM present in your device. Please insert a valid SIM in your device to proceed");
        } else {
            AppConfig.deviceId = getDeviceImei();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (getIntent().hasExtra("ACTION")) {
                    if (!getIntent().getStringExtra("ACTION").equalsIgnoreCase("")) {
                        if (AppConfig.loginToken != null && !AppConfig.loginToken.equalsIgnoreCase("")) {
                            // Unlike the shortcut in onCreate, this one also needs
                            // AppConfig.getFromAccounts() to be non-null before it skips the
                            // server calls.
                            if (AppConfig.getFromAccounts() != null) {
                                Intent homeIntent = new Intent(this, BobHomeMenuPage.class);
                                homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                homeIntent.putExtra("ACTION", getIntent().getStringExtra("ACTION"));
                                startActivity(homeIntent);
                                finish();
                                return;
                            }
                        }
                    }
                }

                // Starts the server chain. requestServer maps INIT to the getCustData service.
                requestServer("INIT");
            } else {
                showErrorAndFinish("Your Device does not the protocol that is required to Mconnectplus server. Please upgrade the Device");
            }
        }
    }


    private void requestPhonePermission() {
        // This preference records whether READ_PHONE_STATE has been asked for before. That lets a
        // blocked permission be told apart from a first request when no rationale may be shown.
        permissionPrefs = getSharedPreferences("permissionStatus",
                Context.MODE_PRIVATE);

        if (ContextCompat.checkSelfPermission(activity,
                android.Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            // There are three not-granted cases. If a rationale may be shown, a dialog
            // re-requests. On a first request, the permission is asked for directly. If it was
            // asked before and no rationale is allowed (for example after "don't ask again"), the
            // user is sent to the app settings.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    android.Manifest.permission.READ_PHONE_STATE)) {

                AlertDialog.Builder phoneDetailsDialogBuilder = new AlertDialog.Builder(activity);
                phoneDetailsDialogBuilder.setTitle("Need Telephone Permission");
                phoneDetailsDialogBuilder.setMessage("This app needs telephone permission to continue.");
                phoneDetailsDialogBuilder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.READ_PHONE_STATE}, 100);
                    }
                });
                phoneDetailsDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        finish();
                    }
                });
                phoneDetailsDialogBuilder.show();
            } else {
                if (!permissionPrefs.getBoolean(Manifest.permission.READ_PHONE_STATE, false)) {
                    ActivityCompat.requestPermissions(activity,
                            new String[]{android.Manifest.permission.READ_PHONE_STATE}, 100);
                } else {
                    AlertDialog.Builder phoneDetailsDialogBuilder = new AlertDialog.Builder(activity);
                    phoneDetailsDialogBuilder.setTitle("Need Telephone Permission");
                    phoneDetailsDialogBuilder.setMessage("This app needs telephone permission to continue.");
                    phoneDetailsDialogBuilder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            // The settings screen reports back through onActivityResult with code
                            // 101, where the permission is checked again.
                            startActivityForResult(intent, 101);
                        }
                    });
                    phoneDetailsDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            finish();
                        }
                    });
                    phoneDetailsDialogBuilder.show();
                }
            }

            // The asked-before flag is written on every not-granted pass, after the dialog or
            // request has started. The next denial without a rationale therefore takes the
            // settings route.
            SharedPreferences.Editor phoneEditor = permissionPrefs.edit();
            phoneEditor.putBoolean(Manifest.permission.READ_PHONE_STATE, true);
            phoneEditor.commit();
        } else {
            // Already granted, so the flow continues with no prompt.
            proceedToHome();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        appContext = activity;
        // Only the settings round trip (101) is handled here. If the user comes back without
        // granting, nothing further happens.
        if (requestCode == 101) {
            if (ContextCompat.checkSelfPermission(appContext, android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                proceedToHome();
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 100 matches every requestPermissions call in this class. An empty grantResults array
        // counts as denied.
        if (requestCode == 100) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                proceedToHome();
            } else {
                // If a rationale may still be shown, a dialog asks again. Otherwise the permission
                // is blocked and the splash ends with an error.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                        android.Manifest.permission.READ_PHONE_STATE)) {
                    AlertDialog.Builder phoneDetailsDialogBuilder = new AlertDialog.Builder(activity);
                    phoneDetailsDialogBuilder.setTitle("Need Telephone Permission");
                    phoneDetailsDialogBuilder.setMessage("This app needs telephone permission to continue.");
                    phoneDetailsDialogBuilder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.READ_PHONE_STATE}, 100);
                        }
                    });
                    phoneDetailsDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            finish();
                        }
                    });
                    phoneDetailsDialogBuilder.show();
                } else {
                    showErrorAndFinish("Sorry, We need Telephone Permission to continue. Please enable this permission for this app.");
                }
            }
        }
    }

    // Checks whether the device is connected to any network
    public boolean isNetworkConnected() {
        // Only Wi-Fi or mobile count as connected. Other active types, such as Ethernet, and no
        // network both give false.
        int networkStatus = getNetworkType(context);
        try {
            if (networkStatus == wifiType || networkStatus == mobileType) {
                return true;
            } else if (networkStatus == noNetworkType) {
                return false;
            }
        } catch (final Exception ex) {
            return false;
        }
        return false;
    }

    // Helper for finding the network connection type
    public static int getNetworkType(Context context) {
        try {
            // The manager is looked up once, with the first context passed in, and reused by later
            // calls.
            if (connectivityManager == null)
                connectivityManager =
                        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            // getActiveNetworkInfo returns null when there is no active network, which falls
            // through to noNetworkType. Any exception does too.
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

            if (networkInfo != null) {
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    return wifiType;
                } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    return mobileType;
                }
            }
        } catch (Exception e) {
        }
        return noNetworkType;
    }


    @Override
    public JSONObject buildParams(String method, JSONObject response) {
        try {
            // The progress view is hidden on the UI thread, whatever thread builds the request.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideProgress();
                }
            });
            // A method other than INIT or checkIMEI gets the response object back unchanged. After
            // an exception, it is returned with whatever was added before the throw.
            if (method.equals("INIT")) {
                response.put("METHOD_NAME", "INIT");
                CryptoHelper helper = new CryptoHelper();
                // A fresh key for each INIT. It is sent encrypted, joined with the device id (key
                // "abc" and id "123" give "abc123"), and kept in sessionKey to decrypt the
                // DATARESP reply.
                sessionKey = helper.generateRandomString();
                response.put("DATA", helper.encrypt(sessionKey + AppConfig.deviceId));
            }
            else if (method.equals("checkIMEI")) {
                // Sends the stored device id and the SMS hash, which is empty if the signature
                // lookup failed.
                response.put("METHOD_NAME", "checkIMEI");
                response.put("IMEI", AppConfig.deviceId);
                response.put("SMS_HASH", smsHash);
                response.put("efields", "IMEI");
            }
        } catch (Exception e) {}
        return response;
    }


    /**
     * INIT calls the getCustData service and checkIMEI calls checkIMEI, both matched ignoring
     * case. Any other value sends nothing.
     */
    public void requestServer(String reqFor) {
        String URL_METHOD = null;

        if (reqFor.equalsIgnoreCase("INIT")) {
            URL_METHOD = "getCustData";
            callService(URL_METHOD, reqFor);
        } else if (reqFor.equalsIgnoreCase("checkIMEI")) {
            URL_METHOD = "checkIMEI";
            callService(URL_METHOD, reqFor);
        }
    }


    @Override
    public void handleResult(String responseFor, JSONObject response) {
        try {
            // INIT is matched ignoring case, but checkIMEI must match exactly. Any other
            // responseFor goes to the last branch, which calls checkIMEI directly on success.
            if (responseFor.equalsIgnoreCase("INIT")) {
                if (!hasError()) {
                    if (response.containsKey("DATARESP")) {
                        // The data key is stored only when DATARESP exists. If it is
                        // missing, checkIMEI is never requested.
                        AppConfig.setDataKey(CryptoHelper.decryptAes(
                                sessionKey, (String) response.get("DATARESP")));
                        // The session id is the value of the first cookie's leading name=value
                        // pair. For "SID=ab12; Path=/", splitting on ";" gives "SID=ab12", and
                        // splitting that on "=" gives "ab12".
                        JSONObject headers = (JSONObject) response.get("responseHeaders");
                        JSONArray cookies = (JSONArray) headers.get("Set-Cookie");

                        AppConfig.sessionId = ((String) cookies.get(0)).split(";")[0].split("=")[1];
                        // The second request of the chain is sent through the UI thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                requestServer("checkIMEI");
                            }
                        });
                    }
                } else {
                    // On an INIT error, certVariant steps from 1 to 2 to 3, pinning again and
                    // retrying INIT each time. At 3 or any other value, the error is shown and the
                    // splash ends. The counter lives in GlobalClass, so it is not reset by this
                    // activity.
                    if (GlobalClass.certVariant == 1) {
                        GlobalClass.certVariant = 2;
                        GlobalClass.pinCertificate(this, GlobalClass.certVariant);
                        requestServer("INIT");
                    } else if (GlobalClass.certVariant == 2) {
                        GlobalClass.certVariant = 3;
                        GlobalClass.pinCertificate(this, GlobalClass.certVariant);
                        requestServer("INIT");
                    } else {
                        showErrorAndFinish(getMessage());
                    }
                }
            } else if (responseFor.equals("checkIMEI")) {
                if (!hasError()) {
                    JSONObject headers = (JSONObject) response.get("responseHeaders");
                    JSONArray cookies = (JSONArray) headers.get("Set-Cookie");
                    AppConfig.sessionId = ((String) cookies.get(0)).split(";")[0].split("=")[1];
                    // Reset for each reply, so a topic from an earlier reply is not reused.
                    topicName = "";
                    // The topic stays empty when the server's topic equals the stored one,
                    // ignoring case. It is set when no topic is stored or when the two differ.
                    if (response.containsKey("TOPIC_NAME")) {
                        if (getFcmTopic(context) == null) {
                            topicName = String.valueOf(response.get("TOPIC_NAME"));
                        } else if (!getFcmTopic(context).equalsIgnoreCase(String.valueOf(response.get("TOPIC_NAME")))) {
                            topicName = String.valueOf(response.get("TOPIC_NAME"));
                        }
                    }

                    // There are three outcomes. A non-empty UPD_FLG shows the update dialog and
                    // returns without finishing. Otherwise AVL of 1 leads to login and any other
                    // AVL leads to the silent SMS screen, and both then finish.
                    if (response.containsKey("UPD_FLG")) {
                        String updateFlag = (String) response.get("UPD_FLG");
                        if (updateFlag != null && !updateFlag.equalsIgnoreCase("")) {
                            String appUrl = (String) response.get("APP_URL");
                            AppConfig.appUpdateAvailable = updateFlag;
                            AppConfig.appUpdateMessage = appUrl;
                            // AVL and PL must be JSON numbers (Long). A missing key or another
                            // type throws, and the empty catch drops the whole reply.
                            long availableFlag = (long) response.get("AVL");
                            AppConfig.pinLength = String.valueOf((long) response.get("PL"));

                            if (availableFlag == 1) {
                                AppConfig.randomSalt = (String) response.get("RANDOM_SALT");
                                AppConfig.passwordSalt = (String) response.get("PASSWORD_SALT");
                                AppConfig.customerId = (String) response.get("USER_ID");
                                AppConfig.customerName = (String) response.get("USER_NAME");
                            } else {
                                regSms = (String) response.get("REGSMS");
                            }
                            // appUrl is shown as the dialog message. The dialog's listeners later
                            // choose login or SMS from availableFlag, and they read topicName and
                            // regSms from this activity.
                            showUpdateDialog(appUrl, availableFlag , "");
                            return;
                        } else {
                            long availableFlag = (long) response.get("AVL");
                            AppConfig.pinLength = String.valueOf((long) response.get("PL"));

                            if (availableFlag != 1) {
                                regSms = (String) response.get("REGSMS");
                                // REGSMS needs at least two pipe-separated parts: "A|B" gives
                                // PROVIDER_NUM "A" and SMS_KEY "B". Fewer parts throw, and the
                                // throw is swallowed.
                                String[] params = regSms.split("\\|");
                                Intent smsIntent = new Intent(activity, BobSilentSMS.class);
                                smsIntent.putExtra("PROVIDER_NUM", params[0]);
                                smsIntent.putExtra("SMS_KEY", params[1]);
                                startActivity(smsIntent);
                            } else {
                                AppConfig.randomSalt = (String) response.get("RANDOM_SALT");
                                AppConfig.passwordSalt = (String) response.get("PASSWORD_SALT");
                                AppConfig.customerId = (String) response.get("USER_ID");
                                AppConfig.customerName = (String) response.get("USER_NAME");

                                // Unlike the branch without UPD_FLG, this login start neither
                                // forwards ACTION nor clears the task.
                                Intent loginIntent = new Intent(activity, BobLoginActivity.class);
                                loginIntent.putExtra("TOPIC", topicName);
                                startActivity(loginIntent);
                            }
                            finish();
                        }
                    } else {
                        long availableFlag = (long) response.get("AVL");
                        AppConfig.pinLength = String.valueOf((long) response.get("PL"));

                        if (availableFlag != 1) {
                            regSms = (String) response.get("REGSMS");
                            String[] params = regSms.split("\\|");
                            Intent smsIntent = new Intent(activity, BobSilentSMS.class);
                            smsIntent.putExtra("PROVIDER_NUM", params[0]);
                            smsIntent.putExtra("SMS_KEY", params[1]);
                            startActivity(smsIntent);
                        } else {
                            AppConfig.randomSalt = (String) response.get("RANDOM_SALT");
                            AppConfig.passwordSalt = (String) response.get("PASSWORD_SALT");
                            AppConfig.customerId = (String) response.get("USER_ID");
                            AppConfig.customerName = (String) response.get("USER_NAME");

                            Intent loginIntent;
                            // A non-empty ACTION extra is forwarded and the task is cleared.
                            // Otherwise only TOPIC is sent.
                            if (getIntent().hasExtra("ACTION")) {
                                if (!getIntent().getStringExtra("ACTION").equalsIgnoreCase("")) {
                                    loginIntent = new Intent(activity, BobLoginActivity.class);
                                    loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    loginIntent.putExtra("ACTION", getIntent().getStringExtra("ACTION"));
                                    loginIntent.putExtra("TOPIC", topicName);
                                } else {
                                    loginIntent = new Intent(activity, BobLoginActivity.class);
                                    loginIntent.putExtra("TOPIC", topicName);
                                }
                            } else {
                                loginIntent = new Intent(activity, BobLoginActivity.class);
                                loginIntent.putExtra("TOPIC", topicName);
                            }
                            startActivity(loginIntent);
                        }
                        finish();
                    }
                } else {
                    // On a checkIMEI error, a set update flag shows the message as an update
                    // prompt instead of ending the splash.
                    if (getUpdateFlag() != null)
                        showUpdateMessage(getMessage());
                    else
                        showErrorAndFinish(getMessage());
                }
            } else {
                if (!hasError()) {
                    callService("checkIMEI", "checkIMEI");
                } else {
                    showErrorAndFinish(getMessage());
                }
            }
        } catch (final Exception e) {}
    }


    /**
     * Posts UpdateDialogRunnable with this activity as both its splash and its dialog context, so
     * the listeners can reach topicName, regSms and finish().
     */
    public void showUpdateDialog(String message, final long availableFlag, String updateFlag) {
        try {
            runOnUiThread(new UpdateDialogRunnable(this, this, message, availableFlag));
        } catch (Exception e) { }
    }
}
