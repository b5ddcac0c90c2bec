/*
 * Base fragment for screens that call the server adapter and show the results. callService fills a
 * JSON parameter object, lets the subclass extend it through buildRequestParams, and encrypts it
 * unless the request type is INIT. It then posts it to /adapters/AuthAdapterUK/<serviceName> with
 * this fragment as the Worklight response listener. onSuccess and onFailure turn the reply into a
 * JSONObject, set lastMessage, clear requestInProgress, hide the progress wheel and pass the
 * result to handleResponse under lastRequestType. Because requestInProgress, lastRequestType and
 * requestId are single fields, only one request may be outstanding per instance. Session
 * identifiers live in static AppConfig fields and are cleared on expiry.
 */
package com.ixrelor.mconnectuk.common;

import org.json.simple.parser.ParseException;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrelor.mconnectuk.AppConfig;
import com.ixrelor.mconnectuk.BobSplashActivity;
import com.ixrelor.mconnectuk.R;
import com.worklight.wlclient.api.WLFailResponse;
import com.worklight.wlclient.api.WLResourceRequest;
import com.worklight.wlclient.api.WLResponse;
import com.worklight.wlclient.api.WLResponseListener;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import org.apache.commons.codec.binary.Base64;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.message.BasicHeader;

/**
 * Subclasses must implement buildRequestParams and handleResponse; onAppUrlReceived and
 * onUpdateFlagReceived are optional hooks that do nothing here.
 */
@SuppressWarnings("rawtypes")

public abstract class BaseHostFragment extends Fragment implements
        WLResponseListener {

    /**
     * Used both as the SharedPreferences file name and as the key of the single entry stored in
     * it.
     */
    public static String prefKeyName = "PREF_HELPREQ";
    /**
     * Static cache of the last session key read or written, shared by every instance; the two
     * accessors update it under the class lock.
     */
    private static String prefSessionKey;
    /**
     * Reassigned from getActivity() each time an instance is constructed; the methods shown here
     * call getActivity() directly instead of reading this field.
     */
    public static Context context;
    /**
     * Created lazily by showProgress and reused for every later request of this instance.
     */
    public Dialog progressDialog;
    /**
     * Set when getPassbookData is requested and never cleared in this class, so every later
     * encrypted request from the instance also carries AppConfig.atoken.
     */
    private boolean passbookRequested = false;

    public TextView progressMessage;

    private String lastMessage;
    /**
     * Replaced with a fresh object at the start of every network call, so values from an earlier
     * request never leak into the next one.
     */
    JSONObject requestParams = new JSONObject();

    /**
     * True from just before request.send until a callback runs; while it is true, callService only
     * shows a toast and sends nothing.
     */
    private boolean requestInProgress = false;

    /**
     * Recorded when a request is sent and handed back to handleResponse by both callbacks, because
     * the Worklight callbacks do not say which request they answer.
     */
    private String lastRequestType = "";
    /**
     * Latest id from generateRequestId; onSuccess accepts an encrypted reply only if its
     * RESP_FOR_REQ_ID equals this value.
     */
    String requestId = "";

    @SuppressWarnings("unchecked")
    public BaseHostFragment() {
        context = getActivity();
    }

    /**
     * Reverses encrypt: decodes the Base64 text, then decrypts with AES/ECB/PKCS5 using the raw
     * key bytes. The key must be 16, 24 or 32 bytes for AES. Any failure, such as bad Base64,
     * wrong key or bad padding, is swallowed and yields null, which onSuccess replaces with "{}".
     */
    public static String decrypt(byte[] key, String strBase64) {
        // Decode base64 to get bytes
        String secretKey = null;
        Cipher cipher = null;
        try {
            cipher = Cipher.getInstance("AES/ECB/PKCS5PADDING");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            secretKey = new String(cipher.doFinal(Base64
                    .decodeBase64(strBase64.getBytes())));
        } catch (Exception e) {
        }
        return secretKey;
    }

    /**
     * Only the last grouping interval of a DecimalFormat pattern is used, so digits are grouped in
     * threes with exactly two decimals: "1234567.5" gives "1,234,567.50". Non-numeric input throws
     * NumberFormatException and null throws NullPointerException.
     */
    public static String formatAmount(String amt) {
        DecimalFormat form = new DecimalFormat("##,##,##,##,##,##,##0.00");
        return form.format(Double.parseDouble(amt));

    }

    /**
     * Returns null when no key has been saved yet; the static cache is refreshed as a side effect.
     */
    public synchronized static String getStoredSessionKey(Context context) {
        SharedPreferences sharedPrefs;
        sharedPrefs = context.getSharedPreferences(prefKeyName,
                Context.MODE_PRIVATE);
        prefSessionKey = sharedPrefs.getString(prefKeyName, null);
        return prefSessionKey;

    }

    /**
     * Each of the count characters is drawn independently from the table with java.util.Random; a
     * count of 0 returns "".
     */
    static String randomAlphanumeric(int count) {
        Random generator = new Random();
        StringBuilder randStr = new StringBuilder(count);
        char[] tab = "0123456789qwertyuiopasdGHJKLZXCVBNMfghjklzxcvbnmQWERTYUIOPASDF"
                .toCharArray();
        for (int a = 0; a < count; a++) {
            randStr.append(tab[generator.nextInt(tab.length)]);
        }
        return randStr.toString();
    }

    /**
     * Below API 17 the flag is read from Settings.System, from 17 on from Settings.Global; a
     * missing setting defaults to 0 and counts as off.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static boolean isAirplaneModeOn(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 ? Settings.System
                .getInt(context.getContentResolver(),
                        Settings.Global.AIRPLANE_MODE_ON, 0) != 0
                : Settings.Global
                .getInt(context.getContentResolver(),
                        Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    /**
     * Whitespace-only strings count as blank as well as null and "".
     */
    public static final boolean isBlank(String string) {
        return string == null || string.trim().length() == 0;
    }

    /**
     * Updates the cache before writing; commit() writes synchronously, so the value is on disk
     * when this returns.
     */
    public synchronized static void saveSessionKey(Context context,
                                                   String sessionKey) {
        SharedPreferences sharedPrefs;
        sharedPrefs = context.getSharedPreferences(prefKeyName,
                Context.MODE_PRIVATE);
        prefSessionKey = sessionKey;
        SharedPreferences.Editor prefsPrivateEditor = sharedPrefs.edit();
        prefsPrivateEditor.putString(prefKeyName, prefSessionKey);
        prefsPrivateEditor.commit();
    }

    /**
     * Touches views, so callers post it with runOnUiThread. The dialog cannot be cancelled by back
     * or outside touches and must be closed with hideProgress. The message label is hidden so only
     * the wheel shows; exceptions, for example with no attached activity, are ignored.
     */
    public void showProgress() {
        try {
            if (progressDialog == null) {
                progressDialog = new Dialog(getActivity());
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            }
            progressDialog.setContentView(R.layout.progress_wheel);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(0));
            progressDialog.show();

            progressMessage = (TextView) progressDialog
                    .findViewById(R.id.progress_msg);
            if (progressMessage != null) {
                progressMessage.setVisibility(View.GONE);
            }

        } catch (Exception e) {
        }
    }

    /**
     * If showProgress never ran, progressDialog is null and the resulting exception is swallowed,
     * so calling this extra times does no harm.
     */
    public void hideProgress() {
        try {
            progressDialog.dismiss();
        } catch (Exception e) {
        }
    }

    /**
     * Sends one request to the adapter method serviceName. A requestType of INIT sends plain
     * session fields; any other type sends the full identity set, encrypted with the data key,
     * inside a DATA envelope. The result always arrives through handleResponse, never as a return
     * value.
     */
    public void callService(final String serviceName, final String requestType) {
        if (requestInProgress) {
            try {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(),
                                "Previous Request is processing..",
                                Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (Exception e) {
            }
        } else {
            // The wheel is shown asynchronously on the UI thread while the rest of this method
            // continues on the calling thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showProgress();
                }
            });
            // In airplane mode no request is made: handleResponse is called at once, on the
            // calling thread, with {"ERROR": text}, and lastMessage holds the same text.
            if (isAirplaneModeOn(getActivity())) {
                JSONObject res = new JSONObject();
                try {

                    setLastMessage("Please switch off Aeroplane mode and try again.");
                    res.put("ERROR",
                            "Please switch off Aeroplane mode and try again.");

                } catch (Exception e) {
                } finally {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();
                        }
                    });
                    // requestInProgress was never set on this path; this only keeps the flag
                    // false.
                    requestInProgress = false;
                }

                handleResponse(requestType, res);
            } else {

                requestParams = new JSONObject();

                try {

                    if (serviceName.equalsIgnoreCase("getPassbookData")) {
                        passbookRequested = true;
                    }

                    // If serviceName cannot form a valid URI, the exception is caught below and
                    // neither callback nor handleResponse runs.
                    URI adapterPath = new URI("/adapters/AuthAdapterUK/"
                            + serviceName);
                    // The third argument is the request timeout in milliseconds (45 seconds).
                    WLResourceRequest request = new WLResourceRequest(
                            adapterPath, WLResourceRequest.POST, 45000);
                    // The adapter takes its arguments as a one-element array literal in the
                    // "params" query parameter, e.g. ['{"JSESSIONID":...}'].
                    String paramArray = "";
                    // INIT sends only the session fields, unencrypted, as whatever JSON
                    // buildRequestParams returns.
                    if (requestType.equalsIgnoreCase("INIT")) {
                        requestParams.put("JSESSIONID", AppConfig.sessionId);
                        requestParams.put("FRM_OS", AppConfig.platformName);
                        requestParams.put("BUILD_VERSION",
                                AppConfig.versionCode);
                        requestParams.put("UNO", AppConfig.loginToken);
                        requestParams.put("tss", getShortTimestamp());
                        // generateRequestId also stores the id in requestId, which onSuccess later
                        // compares against RESP_FOR_REQ_ID.
                        requestParams.put("REQ_ID", generateRequestId());
                        // Set before send so the callbacks report the right request type.
                        lastRequestType = requestType;
                        paramArray = "['"
                                + (buildRequestParams(requestType,
                                requestParams)).toString() + "']";
                    } else {

                        // Defaults for every non-INIT request; buildRequestParams receives this
                        // object and may add to or overwrite any of these keys.
                        requestParams.put("EXECUTOR_TOKEN", "");
                        requestParams.put("PACKAGE_TOKEN", "");
                        requestParams.put("SYNC_TOKEN", "");
                        requestParams.put("USER_ID", AppConfig.customerId);
                        requestParams.put("IMEI_NUMBER",
                                AppConfig.deviceId);
                        requestParams.put("MOBILE_NUMBER",
                                AppConfig.mobileNo);
                        requestParams.put("MOBILE_PIN", AppConfig.mobilePin);
                        requestParams.put("FRM_OS", AppConfig.platformName);
                        requestParams.put("BUILD_VERSION",
                                AppConfig.versionCode);
                        requestParams.put("INIT_DEPLOYMENT_ENTITY", "1");
                        requestParams.put("INIT_ACCESS_TYPE", "E");
                        requestParams.put("INIT_ADMIN_TYPE", "C");
                        requestParams.put("CHANNEL_CODE", "NATIVE");
                        requestParams.put("JSESSIONID", AppConfig.sessionId);
                        requestParams.put("UNO", AppConfig.loginToken);
                        requestParams.put("tss", getShortTimestamp());
                        requestParams.put("REQ_ID", generateRequestId());
                        lastRequestType = requestType;

                        // The returned object, not necessarily requestParams itself, is what gets
                        // encrypted.
                        JSONObject loadMap = buildRequestParams(requestType,
                                requestParams);
                        // "efields" is stripped here so it is never sent, whatever the subclass
                        // put in it.
                        if (loadMap.containsKey("efields")) {
                            loadMap.remove("efields");
                        }

                        // String.getBytes uses the platform default charset, and the resulting
                        // bytes must form a valid AES key length, or encrypt returns null.
                        String dataKey = AppConfig.getDataKey();
                        String dataValue = encrypt(String.valueOf(loadMap),
                                dataKey.getBytes());

                        // Outer envelope: the device id and session id travel in clear next to the
                        // encrypted payload.
                        JSONObject map = new JSONObject();
                        map.put("DATANUM", AppConfig.deviceId);
                        map.put("DATA", dataValue);
                        map.put("JSESSIONID", AppConfig.sessionId);

                        if (passbookRequested) {
                            map.put("atoken", AppConfig.atoken);
                        }
                        // Only normalizeWMSSession gets an explicit Cookie header built from the
                        // stored session and route ids.
                        if (requestType
                                .equalsIgnoreCase("normalizeWMSSession")) {
                            request.setHeader(new BasicHeader("Cookie",
                                    "JSESSIONID=" + AppConfig.sessionId
                                            + ";ROUTEID="
                                            + AppConfig.routeId));
                        }

                        paramArray = ("['" + map.toString() + "']");

                    }
                    request.setQueryParameter("params", paramArray);
                    // Set immediately before send, so a failure while building parameters does not
                    // leave the fragment locked.
                    requestInProgress = true;
                    // Passing this routes the outcome to onSuccess or onFailure below.
                    request.send(this);

                } catch (URISyntaxException e1) {

                }
            }
        }

    }

    /**
     * Receives the pre-filled parameter object and returns the object to send; for INIT its
     * toString() goes out as is, otherwise it is encrypted.
     */
    public abstract JSONObject buildRequestParams(String requestType,
                                           JSONObject params);

    /**
     * Sliding timeout: AppConfig.calendar holds the last activity time, and sessionMinutes is
     * added to that Calendar object in place. Example with sessionMinutes 5 and last activity at
     * 10:00: at 10:06 the current time is later than 10:05, so all session fields are cleared and
     * false is returned; at 10:04 the timer restarts from now and true is returned. A null
     * calendar counts as valid and starts the timer.
     */
    public boolean isSessionValid() {
        Calendar currentTimeCalendar = Calendar.getInstance();
        Calendar sessionCalendar = AppConfig.calendar;

        if (sessionCalendar != null) {
            sessionCalendar.add(Calendar.MINUTE, AppConfig.sessionMinutes);
            // Calendar.compareTo returns 1 only when the current time is strictly later; an
            // exactly equal time still counts as valid.
            if (currentTimeCalendar.compareTo(sessionCalendar) == 1) {
                AppConfig.secureMode = false;
                AppConfig.sessionId = null;
                AppConfig.customerId = null;
                AppConfig.loginToken = null;
                AppConfig.deviceId = null;
                AppConfig.mobileNo = null;
                AppConfig.mobilePin = null;
                AppConfig.calendar = null;
                return false;
            }
        }
        AppConfig.calendar = Calendar.getInstance();
        return true;
    }

    /**
     * Mirror of decrypt: AES/ECB/PKCS5 over the platform-default bytes of value, returned as
     * unchunked Base64; any failure returns null.
     */
    public static String encrypt(String value, byte[] dataKey) {
        Cipher cipher = null;
        try {
            cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            SecretKey key = new SecretKeySpec(dataKey, "AES");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            value = new String(Base64.encodeBase64(cipher.doFinal(value
                    .getBytes())));
            return value;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Twelve digits of local time, two each for year, month, day, hour, minute and second, sent as
     * "tss".
     */
    public String getShortTimestamp() {
        Calendar now = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
        return sdf.format(now.getTime());
    }

    public String getLastMessage() {
        return lastMessage;
    }

    /**
     * 14 digits of local time to the second plus 6 random table characters, 20 characters in all.
     * Only the latest id is kept, so a reply to an older request fails the id check in onSuccess.
     */
    public String generateRequestId() {
        Calendar now = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        requestId = sdf.format(now.getTime()) + randomAlphanumeric(6);
        return requestId;
    }

    /**
     * False after a successful reply, because onSuccess then sets lastMessage to "".
     */
    public boolean hasLastMessage() {
        return !isBlank(getLastMessage());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A recreated fragment starts unlocked even if an earlier instance was waiting for a
            // reply.
            requestInProgress = false;
            // Secure window flag: blocks screenshots and recording
            getActivity().getWindow().setFlags(8192, 8192);

        } catch (Exception e) {
        }
    }

    /**
     * Any status except 405 gives handleResponse {"ERROR": text} and sets lastMessage. For 405 it
     * gets an empty object and lastMessage keeps its previous value. The flag is cleared before
     * handleResponse so the handler may start another request, and the wheel is hidden afterwards
     * via the UI thread.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void onFailure(WLFailResponse response) {

        try {
            int errorCode = response.getStatus();
            JSONObject res = new JSONObject();

            if (errorCode != 405) {
                setLastMessage("Host Failed to Respond. Please try again after some time or contact MConnect Support.");
                res.put("ERROR",
                        "Host Failed to Respond. Please try again after some time or contact MConnect Support.");
            }

            requestInProgress = false;
            handleResponse(lastRequestType, res);

        } catch (Exception e) {
        } finally {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideProgress();
                }
            });
        }
    }

    /**
     * Decides a status code ERROR ("S" means success) from one of three reply shapes. DATARESP
     * means success. An encrypted DATA reply must echo the current requestId. A plain reply with
     * responseCode uses that code. Then the error text is chosen, special messages are handled,
     * and the object is passed to handleResponse.
     */
    @Override
    public void onSuccess(WLResponse response) {

        JSONObject res = null;
        // message is the fallback text for failures that carry no errorMessage or error field;
        // branches that trust the server's code blank it.
        String ERROR = "", message = "Unable to process the request,Please try again.";
        String resultMessage = "";

        String rspString = response.getResponseText();

        try {
            res = (JSONObject) new JSONParser().parse(rspString);

            if (res.containsKey("DATARESP")) {
                ERROR = "S";
            } else if (res.containsKey("DATA")) {
                String dataKey = AppConfig.getDataKey();
                String plainData = decrypt(dataKey.getBytes(), String.valueOf(res.get("DATA")));
                if (plainData == null) {
                    plainData = "{}";
                }
                // The outer envelope's responseHeaders are copied into the decrypted object so
                // handlers still see them.
                JSONObject responseHeaders = (JSONObject) res.get("responseHeaders");

                res = (JSONObject) new JSONParser().parse(plainData);
                res.put("responseHeaders", responseHeaders);

                // The id check is case-insensitive; a reply to any request other than the latest
                // one is rejected.
                if (res.containsKey("RESP_FOR_REQ_ID")
                        && String.valueOf(res.get("RESP_FOR_REQ_ID"))
                        .equalsIgnoreCase(requestId)) {
                    if (res.containsKey("responseCode")) {
                        ERROR = (String) res.get("responseCode");
                        message = "";
                    } else if (res.containsKey("AADHAR_SEED_FLG") && String.valueOf(res.get("AADHAR_SEED_FLG")).equalsIgnoreCase("N")) {
                        ERROR = "S";
                        message = "";
                    } else {
                        ERROR = "F";
                    }
                } else {
                    ERROR = "F";
                    message = "Invalid Request";
                }
            } else if (res != null && res.containsKey("responseCode")) {
                ERROR = (String) res.get("responseCode");
                message = "";
            } else {
                ERROR = "F";
            }

            // Error text precedence: errorMessage, then error, then the fallback message; if all
            // are absent and message is "", resultMessage stays "".
            if (!ERROR.equalsIgnoreCase("S")) {

                if (res.containsKey("errorMessage")) {

                    resultMessage = (String) res.get("errorMessage");

                } else if (res.containsKey("error")) {

                    resultMessage = (String) res.get("error");
                } else if (!message.equalsIgnoreCase("")) {

                    resultMessage = message;
                }

                // Fills the {0} placeholder: "Limit {0} exceeded" with ERROR_VALUE "500" becomes
                // "Limit 500 exceeded".
                if (res.containsKey("ERROR_VALUE")) {
                    resultMessage = resultMessage.replace("{0}",
                            (String) res.get("ERROR_VALUE"));

                }

                // Matches "session expired" anywhere in the text, ignoring case, and clears the
                // session fields; unlike isSessionValid, AppConfig.calendar is left unchanged
                // here.
                if (resultMessage != null
                        && resultMessage.toUpperCase().contains("SESSION EXPIRED")) {
                    resultMessage = "Session Expired! Please LOGIN again";

                    AppConfig.secureMode = false;
                    AppConfig.sessionId = null;
                    AppConfig.customerId = null;
                    AppConfig.loginToken = null;
                    AppConfig.deviceId = null;
                    AppConfig.mobileNo = null;
                    AppConfig.mobilePin = null;

                } else if (res.containsKey("APP_URL")
                        && res.containsKey("UPD_FLG")) {
                    resultMessage = res.get("APP_URL").toString();

                    onAppUrlReceived(res.get("APP_URL").toString());
                    onUpdateFlagReceived(res.get("UPD_FLG").toString());

                } else if (resultMessage == null) {
                    resultMessage = "Host Failed to Respond. Please try again after some time or contact MConnect Support.";
                }
            }

            // On success resultMessage is still "", so hasLastMessage() returns false in the
            // handler.
            setLastMessage(resultMessage);

        } catch (ParseException e) {
            // res stays null on this path, so handleResponse receives null and must check
            // hasLastMessage or null before reading it.
            setLastMessage(e.getLocalizedMessage());
        } finally {

            // The wheel is dismissed and the flag cleared before handleResponse, so the handler
            // can show dialogs or start the next request.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideProgress();
                }
            });
            requestInProgress = false;
        }

        // Runs on whatever thread delivered the callback, so UI work inside handleResponse has to
        // be posted to the UI thread.
        handleResponse(lastRequestType, res);
    }

    /**
     * res may be null after a parse error, empty after a 405 failure, or hold an ERROR key for
     * local failures; lastMessage carries the user-facing text.
     */
    public abstract void handleResponse(
            final String currentRequest, JSONObject res);

    public void onAppUrlReceived(String appUrl) {
    }

    public void onUpdateFlagReceived(String updFlg) {
    }

    public void setLastMessage(String message) {
        lastMessage = message;
    }

    /**
     * Call only after show(): before that, the dialog's views and buttons do not exist yet. Title
     * and message views missing from the layout are skipped.
     */
    public void styleDialogButtons(AlertDialog alert, boolean positive,
                                   boolean negative) {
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

    /**
     * Posts a non-cancellable alert to the UI thread; OK only dismisses it. Without an attached
     * activity the exception is swallowed and nothing shows.
     */
    public void showMessage(final String message) {
        final Activity activity = getActivity();
        try {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
                            activity);
                    dialogBuilder.setTitle(getResources().getString(R.string.app_name));
                    dialogBuilder.setMessage(message);
                    dialogBuilder.setCancelable(false);
                    dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

                    AlertDialog dialog = dialogBuilder.create();

                    dialog.show();
                    styleDialogButtons(dialog, true, false);
                }
            });
        } catch (Exception ex) {

        }
    }

    /**
     * Same alert, but OK finishes the host activity.
     */
    public void showMessageAndExit(final String message) {
        final Activity activity = getActivity();

        try {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
                            activity);
                    dialogBuilder.setTitle(getResources().getString(R.string.app_name));
                    dialogBuilder.setMessage(message);
                    dialogBuilder.setCancelable(false);
                    dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            activity.finish();
                        }
                    });

                    AlertDialog dialog = dialogBuilder.create();

                    dialog.show();
                    styleDialogButtons(dialog, true, false);
                }
            });
        } catch (Exception ex) {

        }

    }

    /**
     * OK clears the whole task and starts BobSplashActivity as its new root, then finishes the
     * current activity.
     */
    public void showMessageAndRestart(final String message) {
        final Activity activity = getActivity();
        try {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
                            activity);
                    dialogBuilder.setTitle(getResources().getString(R.string.app_name));
                    dialogBuilder.setMessage(message);
                    dialogBuilder.setCancelable(false);
                    dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            Intent i = new Intent(activity,
                                    BobSplashActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                                    | Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(i);
                            activity.finish();
                        }
                    });

                    AlertDialog dialog = dialogBuilder.create();

                    dialog.show();
                    styleDialogButtons(dialog, true, false);
                }
            });
        } catch (Exception ex) {

        }
    }

    /**
     * Yes sends service getCustData with request type "doLogout" through the encrypted path, so
     * the subclass's buildRequestParams and handleResponse must recognise "doLogout"; No just
     * closes the dialog.
     */
    public void showLogoutDialog(final String message) {
        final Activity activity = getActivity();
        try {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
                            activity);
                    dialogBuilder.setTitle(getResources().getString(R.string.app_name));
                    dialogBuilder.setMessage(message);
                    dialogBuilder.setCancelable(false);
                    dialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            callService("getCustData", "doLogout");
                        }
                    });
                    dialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

                    AlertDialog dialog = dialogBuilder.create();

                    dialog.show();
                    styleDialogButtons(dialog, true, true);
                }
            });
        } catch (Exception ex) {

        }
    }
}
