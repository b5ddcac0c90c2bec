/*
 * Gives every screen one request pipeline and a set of shared helpers. callService builds a
 * parameter map from the static AppConfig session fields and lets the screen add to it through
 * buildParams. It then sends the map through a Worklight resource request with this activity as
 * the listener. onSuccess or onFailure turn the reply into a status, a last message and an update
 * flag before passing it to handleResult. Only one request runs at a time per screen, guarded by
 * requestInProgress. The rest covers progress and error dialogs, field and amount checks, and
 * small device and preference lookups.
 */
package com.ixrelor.mconnectuk.common;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.ixrelor.mconnectuk.AppConfig;
import com.ixrelor.mconnectuk.BobSplashActivity;
import com.ixrelor.mconnectuk.R;
import com.worklight.wlclient.api.WLFailResponse;
import com.worklight.wlclient.api.WLResourceRequest;
import com.worklight.wlclient.api.WLResponse;
import com.worklight.wlclient.api.WLResponseListener;

import org.apache.http.message.BasicHeader;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import java.io.File;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The screens' base: the Activity twin of {@link BaseHostFragment}. It sends each request in the
 * same envelope (INIT in clear, the rest AES-encrypted with the session key), reads the reply the
 * same way, and hands it to the screen's {@link #handleResult}. It also sets each screen's layout,
 * the one named after the screen's class.
 */
@SuppressWarnings("unchecked")
public abstract class MConnectBaseActivity extends AppCompatActivity implements WLResponseListener {

    /** The screen in front, so that dialogs attach to it. */
    public static Context appContext;
    /**
     * Shared by all screens. It starts as "en" and onCreate replaces it with the LANG_KEY
     * preference, so it holds the language of the last created screen.
     */
    public static String language = "en";
    /** The app's settings; LANG_KEY holds the language the user picked. */
    public SharedPreferences prefs;
    /** True while a request is in flight. */
    public boolean requestInProgress = false;
    /**
     * Created on the first showProgress and reused afterwards; null until then.
     */
    public Dialog progressDialog;

    /**
     * Empty means the last request had no error.
     */
    private String lastMessage = "";
    /**
     * Cleared at the start of every reply and set only when an error reply carries both APP_URL
     * and UPD_FLG.
     */
    private Object updateFlag;
    /**
     * True when the status came from the server's own responseCode, meaning the host answered and
     * refused.
     */
    private boolean serverDeclined;
    /**
     * The listener callbacks are not told which request they answer, so the type is kept here. One
     * field is enough because requestInProgress allows only one request at a time.
     */
    private String lastRequestType = "";
    /**
     * Sent as REQ_ID and compared, ignoring case, with RESP_FOR_REQ_ID in an encrypted reply; a
     * mismatch is treated as Invalid Request.
     */
    private String requestId = "";

    /**
     * Lets the screen add or change fields before sending; returning null keeps the map it was
     * given. For encrypted requests, the efields entry of the returned map is removed before
     * encryption.
     */
    public abstract JSONObject buildParams(String requestType, JSONObject params);

    /**
     * Called once for each request that callService accepts, including local failures. The reply
     * is the decoded map, an object holding ERROR, or an empty object, so screens should check
     * hasError and getMessage rather than the map alone.
     */
    public abstract void handleResult(String requestType, JSONObject response);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first so that dialogs raised from now on attach to this screen.
        appContext = this;
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        language = prefs.getString("LANG_KEY", language);
        // The chosen locale is applied to the resources before the layout is inflated, so the
        // layout's strings come out in that language.
        Configuration config = getResources().getConfiguration();
        config.setLocale(new Locale(language));
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        getWindow().setFlags(8192, 8192);
        // The layout name is the simple class name in lower case; for example, AccountTran gives
        // accounttran. getIdentifier returns 0 when no such layout exists, and the subclass must
        // then set its own content view.
        int layout = getResources().getIdentifier(getClass().getSimpleName().toLowerCase(), "layout", getPackageName());
        if (layout != 0) {
            setContentView(layout);
        }
    }

    public void callService(final String serviceName, final String requestType) {
        // A second call while one is running only shows a toast. It is never queued and never
        // reaches handleResult.
        if (requestInProgress) {
            runOnUiThread(() -> Toast.makeText(this, "Previous Request is processing..", Toast.LENGTH_SHORT).show());
            return;
        }
        // The wheel is shown before the airplane check, which is why failWithoutReply hides it
        // again.
        runOnUiThread(this::showProgress);
        if (BaseHostFragment.isAirplaneModeOn(this)) {
            failWithoutReply(requestType, "Please switch off Aeroplane mode and try again.");
            return;
        }
        try {
            // serviceName picks the procedure on the AuthAdapterUK adapter. requestType picks how
            // the body is built and is what handleResult later receives.
            WLResourceRequest request = new WLResourceRequest(new URI("/adapters/AuthAdapterUK/" + serviceName),
                    WLResourceRequest.POST, 45000);
            JSONObject params = new JSONObject();
            params.put("JSESSIONID", AppConfig.sessionId);
            params.put("FRM_OS", AppConfig.platformName);
            params.put("BUILD_VERSION", AppConfig.versionCode);
            params.put("UNO", AppConfig.loginToken);
            // tss is a 12-digit yyMMddHHmmss stamp. The request id below uses the 14-digit form
            // plus six random alphanumerics, 20 characters in all.
            params.put("tss", new SimpleDateFormat("yyMMddHHmmss").format(new Date()));
            requestId = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
                    + BaseHostFragment.randomAlphanumeric(6);
            params.put("REQ_ID", requestId);
            // Stored before sending so the callback can report which request it answers.
            lastRequestType = requestType;
            String payload;
            // INIT gets neither the login fields below nor encryption: the screen's map itself
            // becomes the payload.
            if (requestType.equalsIgnoreCase("INIT")) {
                payload = buildOrSame(requestType, params).toString();
            } else {
                // The three tokens go out empty. The user, device, mobile number and PIN come from
                // the current login held in AppConfig.
                params.put("EXECUTOR_TOKEN", "");
                params.put("PACKAGE_TOKEN", "");
                params.put("SYNC_TOKEN", "");
                params.put("USER_ID", AppConfig.customerId);
                params.put("IMEI_NUMBER", AppConfig.deviceId);
                params.put("MOBILE_NUMBER", AppConfig.mobileNo);
                params.put("MOBILE_PIN", AppConfig.mobilePin);
                params.put("INIT_DEPLOYMENT_ENTITY", "1");
                params.put("INIT_ACCESS_TYPE", "E");
                params.put("INIT_ADMIN_TYPE", "C");
                params.put("CHANNEL_CODE", "NATIVE");
                JSONObject loadMap = buildOrSame(requestType, params);
                // efields is dropped from whatever the screen returned, so it never travels inside
                // the encrypted data.
                loadMap.remove("efields");
                JSONObject map = new JSONObject();
                map.put("DATANUM", AppConfig.deviceId);
                // Only the encrypted map, the device id in clear as DATANUM and the session id
                // leave the device. onSuccess decrypts the reply's DATA with the same key.
                map.put("DATA", BaseHostFragment.encrypt(String.valueOf(loadMap), AppConfig.getDataKey().getBytes()));
                map.put("JSESSIONID", AppConfig.sessionId);
                // Only the getPassbookData service carries atoken. Only normalizeWMSSession sends
                // the session and route ids as a Cookie header.
                if (serviceName.equalsIgnoreCase("getPassbookData")) {
                    map.put("atoken", AppConfig.atoken);
                }
                if (requestType.equalsIgnoreCase("normalizeWMSSession")) {
                    request.setHeader(new BasicHeader("Cookie", "JSESSIONID=" + AppConfig.sessionId
                            + ";ROUTEID=" + AppConfig.routeId));
                }
                payload = map.toString();
            }
            // Set just before sending, after every step that can throw; the catch clears it
            // anyway.
            requestInProgress = true;
            // The payload is wrapped as a one-element array literal in the params query parameter;
            // for example, {"A":"1"} becomes ['{"A":"1"}'].
            request.setQueryParameter("params", "['" + payload + "']");
            request.send(this);
        } catch (Exception e) {
            requestInProgress = false;
            // Any exception while building or sending ends as a local error reply with the generic
            // text.
            failWithoutReply(requestType, "Unable to process the request,Please try again.");
        }
    }

    /** Hands the screen an error reply for a request that never reached the server. */
    private void failWithoutReply(String requestType, String message) {
        JSONObject res = new JSONObject();
        setLastMessage(message);
        res.put("ERROR", message);
        runOnUiThread(this::hideProgress);
        // requestInProgress is not touched here. On the airplane path it was never set, and the
        // catch in callService clears it first.
        handleResult(requestType, res);
    }

    private JSONObject buildOrSame(String requestType, JSONObject params) {
        JSONObject built = buildParams(requestType, params);
        return built == null ? params : built;
    }

    @Override
    public void onFailure(WLFailResponse response) {
        JSONObject res = new JSONObject();
        serverDeclined = false;
        updateFlag = null;
        // A 405 status reaches handleResult as an empty object and leaves the previous last
        // message unchanged. Any other failure sets the host message and copies it into ERROR.
        if (response.getStatus() != 405) {
            setLastMessage("Host Failed to Respond. Please try again after some time or contact MConnect Support.");
            res.put("ERROR", getMessage());
        }
        // Cleared before handleResult so the screen may send its next request from inside it.
        requestInProgress = false;
        runOnUiThread(this::hideProgress);
        handleResult(lastRequestType, res);
    }

    @Override
    public void onSuccess(WLResponse response) {
        JSONObject res = null;
        String status;
        String message = "Unable to process the request,Please try again.";
        String resultMessage = "";
        serverDeclined = false;
        updateFlag = null;
        try {
            res = (JSONObject) new JSONParser().parse(response.getResponseText());
            // There are four reply shapes. DATARESP counts as a success as it is, DATA is an
            // encrypted reply, and a bare responseCode is a server refusal. Anything else fails.
            if (res.containsKey("DATARESP")) {
                status = "S";
            } else if (res.containsKey("DATA")) {
                String plainData = BaseHostFragment.decrypt(AppConfig.getDataKey().getBytes(),
                        String.valueOf(res.get("DATA")));
                // responseHeaders sits on the outer envelope, so it is saved and copied onto the
                // decrypted map.
                Object responseHeaders = res.get("responseHeaders");
                res = (JSONObject) new JSONParser().parse(plainData);
                res.put("responseHeaders", responseHeaders);
                // String.valueOf turns a missing RESP_FOR_REQ_ID into the text "null", so a reply
                // without it fails the match.
                if (requestId.equalsIgnoreCase(String.valueOf(res.get("RESP_FOR_REQ_ID")))) {
                    if (res.containsKey("responseCode")) {
                        // The server's responseCode is used as given, so a responseCode of S also
                        // counts as a success.
                        status = (String) res.get("responseCode");
                        serverDeclined = true;
                        message = "";
                    } else if ("N".equalsIgnoreCase(String.valueOf(res.get("AADHAR_SEED_FLG")))) {
                        // Without a responseCode, a matched reply succeeds only when
                        // AADHAR_SEED_FLG is N. Any other value, or none, fails with the generic
                        // message.
                        status = "S";
                        message = "";
                    } else {
                        status = "F";
                    }
                } else {
                    status = "F";
                    message = "Invalid Request";
                }
            } else if (res.containsKey("responseCode")) {
                status = (String) res.get("responseCode");
                serverDeclined = true;
                message = "";
            } else {
                status = "F";
            }
            // For a failure, the text is taken from errorMessage, then error, then the local
            // message. A server refusal that names no text stays empty here and falls through to
            // the host message below.
            if (!status.equalsIgnoreCase("S")) {
                if (res.containsKey("errorMessage")) {
                    resultMessage = (String) res.get("errorMessage");
                } else if (res.containsKey("error")) {
                    resultMessage = (String) res.get("error");
                } else if (!message.equals("")) {
                    resultMessage = message;
                }
                // ERROR_VALUE fills the {0} placeholder; for example, "Limit is {0}" with
                // ERROR_VALUE 500 becomes "Limit is 500".
                if (res.containsKey("ERROR_VALUE")) {
                    resultMessage = resultMessage.replace("{0}", String.valueOf(res.get("ERROR_VALUE")));
                }
                // A session-expired text, in any letter case, replaces the message and wipes the
                // login fields, so later requests go out without them.
                if (resultMessage != null && resultMessage.toUpperCase().contains("SESSION EXPIRED")) {
                    resultMessage = "Session Expired! Please LOGIN again";
                    clearLogin();
                } else if (res.containsKey("APP_URL") && res.containsKey("UPD_FLG")) {
                    // With both keys present, the message becomes the store URL and getUpdateFlag
                    // turns non-null.
                    resultMessage = String.valueOf(res.get("APP_URL"));
                    updateFlag = res.get("UPD_FLG");
                } else if (resultMessage == null || resultMessage.equals("")) {
                    resultMessage = "Host Failed to Respond. Please try again after some time or contact MConnect Support.";
                }
            } else {
                serverDeclined = false;
            }
            // On success, resultMessage is still empty, so this clears any earlier error and
            // hasError turns false.
            setLastMessage(resultMessage);
        } catch (Exception e) {
            setLastMessage("Unable to process the request,Please try again.");
            // A parse or decrypt failure gives handleResult an empty object with the generic
            // message set.
            res = new JSONObject();
        } finally {
            // finally runs before handleResult, so the wheel is dismissed and the guard released
            // even when parsing throws.
            runOnUiThread(this::hideProgress);
            requestInProgress = false;
        }
        handleResult(lastRequestType, res);
    }

    /**
     * Nulls the login fields. clearSession instead only empties the token and PIN and keeps the
     * session and device ids.
     */
    private static void clearLogin() {
        AppConfig.secureMode = false;
        AppConfig.sessionId = null;
        AppConfig.customerId = null;
        AppConfig.loginToken = null;
        AppConfig.deviceId = null;
        AppConfig.mobileNo = null;
        AppConfig.mobilePin = null;
    }

    public void setLastMessage(String message) {
        lastMessage = message;
    }

    /** The text of the last error; empty after a success. */
    public String getMessage() {
        return lastMessage;
    }

    /** True when the last reply was an error. */
    public boolean hasError() {
        return !BaseHostFragment.isBlank(lastMessage);
    }

    /** True when the bank answered and declined the request, as opposed to a transport error. */
    public boolean hasServerError() {
        return serverDeclined && hasError();
    }

    /** UPD_FLG of the last error reply; not null when an update is required. */
    public Object getUpdateFlag() {
        return updateFlag;
    }

    public boolean isSessionValid() {
        // The stored calendar itself is moved forward by sessionMinutes before the comparison,
        // then replaced by now when the session is still valid. The limit therefore counts from
        // the last check, not from login. For example, with 5 minutes and a last check 6 minutes
        // ago, now is after the moved calendar, so the login is cleared.
        Calendar now = Calendar.getInstance();
        Calendar session = AppConfig.calendar;
        if (session != null) {
            session.add(Calendar.MINUTE, AppConfig.sessionMinutes);
            if (now.compareTo(session) == 1) {
                clearLogin();
                AppConfig.calendar = null;
                return false;
            }
        }
        // A null calendar, as before the first check or after a logout, also counts as valid and
        // starts the timer.
        AppConfig.calendar = Calendar.getInstance();
        return true;
    }

    /** Logged out on this device: the session fields that the last login filled are emptied. */
    public void clearSession() {
        AppConfig.secureMode = false;
        AppConfig.loginToken = "";
        AppConfig.mobilePin = "";
        AppConfig.calendar = null;
        AppConfig.setFromAccounts(null);
    }

    public static String formatAmount(String amount) {
        return BaseHostFragment.formatAmount(amount);
    }

    public void showProgress() {
        try {
            // Built once per screen. Its message text is hidden so only the wheel shows, and back
            // cannot cancel it.
            if (progressDialog == null) {
                progressDialog = new Dialog(this);
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                progressDialog.setContentView(R.layout.progress_wheel);
                progressDialog.setCancelable(false);
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                progressDialog.findViewById(R.id.progress_msg).setVisibility(View.GONE);
            }
            // Any failure to show is ignored, and the request goes on without the wheel.
            progressDialog.show();
        } catch (Exception e) {
        }
    }

    public void hideProgress() {
        try {
            // Before any showProgress the dialog is null; the resulting exception is absorbed, so
            // hiding is always allowed.
            progressDialog.dismiss();
        } catch (Exception e) {
        }
    }

    public void styleDialogButtons(AlertDialog alert, boolean positive, boolean negative) {
        // Call after show, since the title, message and buttons are looked up among the dialog's
        // views. A true flag needs that button to exist, because getButton's result is used
        // without a check.
        TextView title = (TextView) alert.findViewById(R.id.alertTitle);
        TextView msg = (TextView) alert.findViewById(android.R.id.message);
        if (title != null) {
            title.setTypeface(AppConfig.boldFont);
            title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        }
        if (msg != null) {
            msg.setTypeface(AppConfig.boldFont);
            msg.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        }
        if (positive) {
            Button b = alert.getButton(DialogInterface.BUTTON_POSITIVE);
            b.setTextColor(getResources().getColor(R.color.colorPrimary));
            b.setTypeface(AppConfig.mediumFont);
        }
        if (negative) {
            Button b = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
            b.setTextColor(getResources().getColor(R.color.unselected));
            b.setTypeface(AppConfig.mediumFont);
        }
    }

    private void showDialog(final String message, final DialogInterface.OnClickListener onOk) {
        // The dialog attaches to the screen in front when appContext is an Activity, otherwise to
        // this one. The OK handlers still act on this activity, so showErrorAndFinish closes the
        // screen that called it.
        final Activity activity = appContext instanceof Activity ? (Activity) appContext : this;
        activity.runOnUiThread(() -> {
            // Not cancelable, so OK is the only way out and its handler always runs.
            AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setTitle(getResources().getString(R.string.app_name))
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton("OK", onOk)
                    .create();
            dialog.show();
            styleDialogButtons(dialog, true, false);
        });
    }

    /** Shows the message; the screen stays. */
    public void showErrorDialog(String message) {
        showDialog(message, (dialog, which) -> {
        });
    }

    /** Shows the message, then closes the screen. */
    public void showErrorAndFinish(String message) {
        showDialog(message, (dialog, which) -> finish());
    }

    /** Shows the message, then starts the app again from the splash. */
    public void showErrorAndRestart(String message) {
        showDialog(message, (dialog, which) -> {
            // CLEAR_TASK with NEW_TASK drops every screen in the task before the splash starts.
            Intent i = new Intent(this, BobSplashActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();
        });
    }

    /** The update the server requires: the store page, then the app closes. */
    public void showUpdateMessage(String message) {
        runOnUiThread(() -> {
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.app_name))
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton("UPDATE NOW", (d, which) -> {
                        // The store URL opens in whichever app handles viewing it, and this screen
                        // then finishes.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.playStoreUrl)));
                        finish();
                    })
                    .create();
            dialog.show();
            styleDialogButtons(dialog, true, false);
        });
    }

    /**
     * Checks the text of a field: not empty and, with checkLength, at least len characters long
     * (amounts pass 1; fixed-length numbers such as the 12-digit Aadhaar cap their length in the
     * layout). Otherwise shows an error that names the field.
     */
    public boolean validateLength(int viewId, String label, boolean checkLength, int len) {
        String text = ((TextView) findViewById(viewId)).getText().toString().trim();
        // A lone dot counts as empty, as in an amount field. The text is trimmed first, so "  12 "
        // has length 2.
        if (text.length() == 0 || text.equals(".")) {
            showErrorDialog("Please enter " + label);
            return false;
        }
        if (checkLength && text.length() < len) {
            showErrorDialog(label + " must be at least " + len + " characters long");
            return false;
        }
        return true;
    }

    public boolean validateSpinner(int viewId, String label) {
        // The selection is read as the view's text; empty text means nothing was picked.
        if (((TextView) findViewById(viewId)).getText().toString().trim().length() == 0) {
            showErrorDialog("Please select " + label);
            return false;
        }
        return true;
    }

    private static double amountOf(String text) {
        // Everything but digits, dots and minus signs is dropped: "GBP 1,234.00" gives "1234.00",
        // which is 1234.0. Text without any digit counts as 0. What remains must parse as one
        // number, so "1.2.3" throws.
        String digits = text.replaceAll("[^0-9.-]", "");
        return digits.matches(".*\\d.*") ? Double.parseDouble(digits) : 0;
    }

    /** The balance as shown ("GBP 1,234.00") covers the amount. */
    public boolean isAmountAtLeast(String balanceText, String amount) {
        // For example, balance "GBP 1,234.00" and amount "1234" compare 1234.0 >= 1234.0, which is
        // true.
        return amountOf(balanceText) >= amountOf(amount);
    }

    public boolean isGreaterThan(String a, String b) {
        return amountOf(a) > amountOf(b);
    }

    public boolean isLessThan(String a, String b) {
        return amountOf(a) < amountOf(b);
    }

    public void requestFocus(EditText field) {
        // Focus comes first so the keyboard opens for this field.
        field.requestFocus();
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(field, InputMethodManager.SHOW_IMPLICIT);
    }

    /** Remarks take letters, digits and spaces only. */
    public void applyAlphanumericFilter(EditText field) {
        // setFilters replaces any filters already on the field, such as a maximum length from the
        // layout. Returning null keeps the typed text unchanged; otherwise the kept characters
        // replace it, so pasting "a#b 1" enters "ab 1".
        field.setFilters(new InputFilter[]{(source, start, end, dest, dstart, dend) -> {
            String kept = source.subSequence(start, end).toString().replaceAll("[^A-Za-z0-9 ]", "");
            return kept.length() == end - start ? null : kept;
        }});
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public String getDeviceImei() {
        // Returns null when READ_PHONE_STATE is not granted, or when the platform refuses with a
        // SecurityException.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        try {
            return ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (SecurityException e) {
            return null;
        }
    }

    /** A su binary in one of the usual places. */
    public boolean isRootAppInstalled() {
        for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/", "/data/local/xbin/", "/data/local/bin/"}) {
            // Only the presence of a file named su is checked, not whether it runs.
            if (new File(dir + "su").exists()) {
                return true;
            }
        }
        return false;
    }

    /** The push topic this device is subscribed to; null if none. */
    public String getFcmTopic(Context context) {
        // The preferences file and its key are both named FCM_TOPIC.
        return context.getSharedPreferences("FCM_TOPIC", Context.MODE_PRIVATE).getString("FCM_TOPIC", null);
    }

    /** Keeps the SIM slot that the SMS retriever reported. */
    public static void saveSlot(Context context, String simSubscriptionId) {
        SharedPreferences.Editor editor = context.getSharedPreferences("SIM_SLOT", Context.MODE_PRIVATE).edit();
        editor.putString("SIM_SLOT", simSubscriptionId);
        // apply writes in the background, so the value is readable at once but may not be on disk
        // yet.
        editor.apply();
    }

    public String getCurrentDateTime() {
        // Same 14-digit form as the first part of the request id.
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    }

    /** dd-MM-yyyy to its month, as "MMM yyyy". */
    public String formatMonthYear(String date) {
        try {
            // Input that does not parse as dd-MM-yyyy is returned unchanged.
            return new SimpleDateFormat("MMM yyyy").format(new SimpleDateFormat("dd-MM-yyyy").parse(date));
        } catch (java.text.ParseException e) {
            return date;
        }
    }
}
