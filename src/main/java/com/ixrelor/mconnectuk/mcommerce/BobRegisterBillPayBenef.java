/*
 * Runs a screen where the user picks a category and then a biller from server-supplied lists,
 * fills in input fields built from that biller's field definitions, and submits them with a
 * nickname as a registration request. Choosing a category in showCategoryList sends the
 * first-level request, and handleResult stores its result through AppConfig before showing the
 * biller field. Choosing a biller in showServiceList sends the details request, whose result is
 * parsed into serviceHeaders and serviceFields and turned into views by buildInputFields. The
 * proceed button runs validateAndSubmit, which checks the fixed fields and each typed field
 * against its server regex before sendRequest hands the add request to callService. Picking a
 * different category or biller clears the state that depends on it, so later steps work from the
 * latest selection.
 */
package com.ixrelor.mconnectuk.mcommerce;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ixrelor.mconnectuk.AppConfig;
import com.ixrelor.mconnectuk.R;
import com.ixrelor.mconnectuk.common.MConnectBaseActivity;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Relies on helpers inherited from MConnectBaseActivity (callService, hasServerError, getMessage,
 * validateLength and the show* dialogs); buildParams and handleResult are its callbacks, both
 * keyed by the same view names that sendRequest passes on.
 */
public class BobRegisterBillPayBenef extends MConnectBaseActivity {
    /**
     * Set in onCreate to the newest instance; dialogs and adapters are built on it, and results
     * post their view updates through its runOnUiThread.
     */
    public static Activity activity;

    TextView titleView;
    /**
     * categorySpinner and billerSpinner are EditTexts whose key listeners are removed in onCreate,
     * so they act as tap-to-open pickers; nickNameInput is sent as SHORTNAME.
     */
    EditText nickNameInput, categorySpinner, billerSpinner;
    /**
     * Container that buildInputFields clears and refills with one row per biller field; it is
     * hidden and emptied whenever the category or biller changes.
     */
    RelativeLayout dynamicLayout;
    Button proceedButton, cancelButton;

    /**
     * Static, so shared by every instance of the screen; each list is cleared and refilled when it
     * loads, and billCategories and billServices keep the same order as their dialog adapters, so
     * a dialog position indexes both.
     */
    public static ArrayList<HashMap<String, String>> billCategories = new ArrayList<>();
    public static ArrayList<HashMap<String, String>> billServices = new ArrayList<>();
    public static ArrayList<HashMap<String, String>> serviceHeaders = new ArrayList<>();
    public static ArrayList<HashMap<String, String>> serviceFields = new ArrayList<>();

    String billValue0, billValue1, billValue2, billValue3, billValue4, billValue5, billValue6, billValue7, billValue8, billValue9, billValueCount;
    /**
     * Codes of the current selection, sent by buildParams; the empty string means nothing is
     * chosen yet, so any first pick counts as a change in the picker dialogs.
     */
    String categoryCode = "", serviceCode = "";
    boolean serviceLoaded, proceedClicked;

    /**
     * viewId starts at 12346 and is the id that the next field row is placed below;
     * buildInputFields resets these counters on every build, so a rebuilt form starts the same id
     * chain.
     */
    int serviceCount = 0, inputCount = 0, viewId = 12346, itemIndex = 0, fieldIndex = -1, viewTag = 0, tempViewId = 0;

    /**
     * Parallel arrays sized in buildInputFields: the first five by header count, the rest by field
     * count, where index i describes the i-th entry of serviceFields.
     */
    String[] serviceNames, minAmounts, serviceCodes, nickNames, payAddresses, inputTypes, validRegexes, displayLabels, fieldNames, fieldRemarks;
    static TextView[] labelViews;
    /**
     * inputFields is null until buildInputFields runs and is nulled again when the category or
     * biller changes; its index matches the field's position in serviceFields, and a type outside
     * 1 to 4 leaves its slot null.
     */
    static EditText[] inputFields, hintInputFields;
    static ImageView[] infoIcons;

    /**
     * Rebuilds billServices and the adapter together from each SERVLIST entry, in the same order,
     * then shows them as a pick list; a null or empty array still opens the dialog, with no rows.
     */
    public void showServiceList() {
        billServices.clear();
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(activity, R.layout.dialogbox_selection);
        JSONArray temp_details = (JSONArray) ((JSONObject) AppConfig.getBillerServices()).get("SERVLIST");
        if (temp_details != null) {
            if (temp_details.size() > 0) {
                for (Object entry : temp_details) {
                    JSONObject temp_object = (JSONObject) entry;
                    // The adapter row and the billServices row are added in the same pass, so the
                    // dialog position id used below maps to the matching service code; a missing
                    // name or code key throws here, before the dialog opens.
                    arrayAdapter.add(temp_object.get("BILLS_SERVICE_NAME").toString());
                    HashMap<String, String> tempRow = new HashMap<>();
                    tempRow.clear();
                    tempRow.put("BILLS_SERVICE_NAME", temp_object.get("BILLS_SERVICE_NAME").toString());
                    tempRow.put("BILLS_SERVICE_CODE", temp_object.get("BILLS_SERVICE_CODE").toString());
                    billServices.add(tempRow);
                }
            }
        }
        // The title is built in code so it can use the app font and primary colour; the same block
        // is repeated in each picker dialog.
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        TextView title = new TextView(this);
        title.setText(getResources().getString(R.string.lblBillPayReg_3));
        title.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        title.setPadding(10, 30, 10, 30);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(getResources().getColor(R.color.white));
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        title.setTypeface(AppConfig.regularFont);
        builder.setCustomTitle(title);

        // CANCEL only closes the dialog; no selection state changes.
        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                final String SET_VALUE = arrayAdapter.getItem(id);
                billerSpinner.setText(SET_VALUE);
                // Only a different code, compared case-insensitively, resets the form; picking the
                // biller already shown keeps whatever the user typed.
                if (!serviceCode.equalsIgnoreCase(billServices.get(id).get("BILLS_SERVICE_CODE"))) {
                    dynamicLayout.setVisibility(View.GONE);
                    // Old field views and the static view arrays are dropped before the request,
                    // so validateAndSubmit stops at its null check until the new fields are built.
                    dynamicLayout.removeAllViews();
                    labelViews = null;
                    inputFields = null;
                    hintInputFields = null;
                    infoIcons = null;
                    serviceCode = "";
                    billValue0 = "";
                    billValue1 = "";
                    billValue2 = "";
                    billValue3 = "";
                    billValue4 = "";
                    billValue5 = "";
                    billValue6 = "";
                    billValue7 = "";
                    billValue8 = "";
                    billValue9 = "";
                    billValueCount = "0";
                    serviceCode = billServices.get(id).get("BILLS_SERVICE_CODE");
                    // The details response reaches handleResult, which fills serviceHeaders and
                    // serviceFields and then schedules buildInputFields.
                    sendRequest("billdeskindservicedetails");
                }
            }
        });
        final AlertDialog alert = builder.create();
        alert.show();
        // Styled after show(), when the dialog's button and message views exist to be found.
        styleDialog(alert);
    }

    /**
     * Works like showServiceList, but reads CATLIST from the stored category data and keeps
     * billCategories index-aligned with the dialog rows.
     */
    public void showCategoryList() {
        billCategories.clear();
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(activity, R.layout.dialogbox_selection);
        JSONArray temp_details = (JSONArray) ((JSONObject) AppConfig.getBillerCategories()).get("CATLIST");
        if (temp_details != null) {
            if (temp_details.size() > 0) {
                for (Object entry : temp_details) {
                    JSONObject temp_object = (JSONObject) entry;
                    arrayAdapter.add(temp_object.get("CAT_NAME").toString());
                    HashMap<String, String> tempRow = new HashMap<>();
                    tempRow.clear();
                    tempRow.put("CAT_CODE", temp_object.get("CAT_CODE").toString());
                    tempRow.put("CAT_NAME", temp_object.get("CAT_NAME").toString());
                    billCategories.add(tempRow);
                }
            }
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        TextView title = new TextView(this);
        title.setText(getResources().getString(R.string.lblBillPayReg_2));
        title.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        title.setPadding(10, 30, 10, 30);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(getResources().getColor(R.color.white));
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        title.setTypeface(AppConfig.regularFont);
        builder.setCustomTitle(title);

        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                final String SET_VALUE = arrayAdapter.getItem(id);
                categorySpinner.setText(SET_VALUE);
                // A new category invalidates everything below it: the biller list, the chosen
                // biller, the field values and the built field views are cleared, and the biller
                // picker stays hidden until the first-level request returns.
                if (!categoryCode.equalsIgnoreCase(billCategories.get(id).get("CAT_CODE"))) {
                    billServices.clear();
                    billerSpinner.setText("");
                    billerSpinner.setVisibility(View.GONE);
                    labelViews = null;
                    inputFields = null;
                    hintInputFields = null;
                    infoIcons = null;
                    categoryCode = billCategories.get(id).get("CAT_CODE");
                    serviceCode = "";
                    billValue0 = "";
                    billValue1 = "";
                    billValue2 = "";
                    billValue3 = "";
                    billValue4 = "";
                    billValue5 = "";
                    billValue6 = "";
                    billValue7 = "";
                    billValue8 = "";
                    billValue9 = "";
                    billValueCount = "0";
                    serviceLoaded = false;
                    proceedClicked = false;
                    dynamicLayout.setVisibility(View.GONE);
                    dynamicLayout.removeAllViews();
                    labelViews = null;
                    inputFields = null;
                    hintInputFields = null;
                    infoIcons = null;
                    // handleResult stores this response and makes billerSpinner visible again only
                    // when the server reports no error.
                    sendRequest("billdesk1stlevelServices");
                }
            }
        });
        final AlertDialog alert = builder.create();
        alert.show();
        styleDialog(alert);
    }

    /**
     * Copies the header and field maps into the parallel string arrays, then builds one row per
     * entry of serviceFields inside dynamicLayout. Each row is a LinearLayout placed below the
     * previous row through RelativeLayout.BELOW on chained ids, and for input types 1 to 4 it
     * holds an EditText inside a TextInputLayout. An exception outside the per-field try ends the
     * whole build at that point.
     */
    public void buildInputFields() {
        try {
            serviceCount = serviceHeaders.size();
            itemIndex = 0;
            serviceNames = new String[serviceCount];
            minAmounts = new String[serviceCount];
            serviceCodes = new String[serviceCount];
            nickNames = new String[serviceCount];
            payAddresses = new String[serviceCount];
            for (int i = 0; i < serviceHeaders.size(); i++) {
                serviceNames[itemIndex] = serviceHeaders.get(i).get("BILLS_SERVICE_NAME").toString().trim();
                minAmounts[itemIndex] = serviceHeaders.get(i).get("BILLS_PAY_MIN_AMOUNT").toString().trim();
                serviceCodes[itemIndex] = serviceHeaders.get(i).get("BILLS_SERVICE_CODE").toString().trim();
                nickNames[itemIndex] = serviceHeaders.get(i).get("BILLS_NICK_NAME").toString().trim();
                payAddresses[itemIndex] = serviceHeaders.get(i).get("BILLS_PAY_ADDRESS1").toString().trim();
                itemIndex = itemIndex + 1;
            }
            // The field arrays are reallocated to the new field count on each build, so entries
            // from a previous biller never remain.
            inputCount = serviceFields.size();
            itemIndex = 0;
            inputFields = null;
            inputFields = new EditText[inputCount];
            inputTypes = null;
            validRegexes = null;
            displayLabels = null;
            fieldNames = null;
            fieldRemarks = null;
            inputTypes = new String[inputCount];
            validRegexes = new String[inputCount];
            displayLabels = new String[inputCount];
            fieldNames = new String[inputCount];
            fieldRemarks = new String[inputCount];
            // 40dp converted to pixels with rounding: at density 2.0 this is 80 + 0.5 = 80.5, cast
            // to 80.
            int pixel = (int) ((40 * getResources().getDisplayMetrics().density) + 0.5f);
            dynamicLayout.setVisibility(View.VISIBLE);
            dynamicLayout.removeAllViews();
            // For example, the first row is placed below id 12346 and gets id 12347; viewId then
            // moves to 12347, so the second row goes below it with id 12348.
            viewId = 12346;
            fieldIndex = -1;
            viewTag = 0;
            tempViewId = 0;
            for (int i = 0; i < serviceFields.size(); i++) {
                inputTypes[itemIndex] = serviceFields.get(i).get("BILLS_INPUT_TYPE").toString().trim();
                validRegexes[itemIndex] = serviceFields.get(i).get("BILLS_VALID_REGEX").toString().trim();
                displayLabels[itemIndex] = serviceFields.get(i).get("BILLS_DISPLAY_LABEL").toString().trim();
                fieldNames[itemIndex] = serviceFields.get(i).get("BILLS_FIELD_NAME").toString().trim();
                fieldRemarks[itemIndex] = serviceFields.get(i).get("BILLS_REMARKS").toString().trim();
                // a failure while building one field only skips that field
                try {
                    final LinearLayout layout = new LinearLayout(getApplicationContext());
                    RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    param.addRule(RelativeLayout.BELOW, viewId);
                    layout.setLayoutParams(param);
                    // The margins are set on the params object already handed to the layout, which
                    // keeps that same object, so the 10px top gap still applies.
                    param.setMargins(0, 10, 0, 0);
                    viewTag = viewId + 1;
                    // tempViewId keeps this row's id so that viewId can advance to it at the end
                    // of the iteration, while viewTag is reused as a scratch id for the EditText.
                    tempViewId = viewId + 1;
                    layout.setId(viewTag);
                    dynamicLayout.addView(layout);
                    // fieldIndex advances for every field, including types that get no view, so in
                    // the normal path it equals itemIndex and indexes the same field in every
                    // array.
                    fieldIndex = fieldIndex + 1;
                    viewTag = viewId + 2;

                    // input types 1-3 are typed fields, 4 is a choice list
                    if (inputTypes[itemIndex].equalsIgnoreCase("1") || inputTypes[itemIndex].equalsIgnoreCase("2") ||
                            inputTypes[itemIndex].equalsIgnoreCase("3") || inputTypes[itemIndex].equalsIgnoreCase("4")) {
                        inputFields[fieldIndex] = new EditText(this);
                        // The EditText id is viewId + 3, for example 12349 for the first field.
                        viewTag = viewId + 3;

                        LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        TextInputLayout labelLayout = new TextInputLayout(this);
                        labelLayout.setLayoutParams(param2);
                        inputFields[fieldIndex].setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                        inputFields[fieldIndex].setId(viewTag);
                        // Only the first field asks for focus.
                        if ((fieldIndex == 0)) {
                            inputFields[fieldIndex].requestFocus();
                        }

                        inputFields[fieldIndex].setHeight(pixel);
                        // Type 1 sets the raw input type from Configuration.KEYBOARD_12KEY, type 2
                        // a decimal number keyboard, and types 3 and 4 plain text; setRawInputType
                        // changes only the content type, while setInputType also updates the key
                        // listener.
                        if (inputTypes[fieldIndex].equalsIgnoreCase("1")) {
                            inputFields[fieldIndex].setRawInputType(Configuration.KEYBOARD_12KEY);
                        } else if (inputTypes[fieldIndex].equalsIgnoreCase("2")) {
                            inputFields[fieldIndex].setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                        } else {
                            inputFields[fieldIndex].setInputType(InputType.TYPE_CLASS_TEXT);
                        }
                        inputFields[fieldIndex].setHint(displayLabels[itemIndex]);
                        inputFields[fieldIndex].setTypeface(AppConfig.boldFont);
                        inputFields[fieldIndex].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                        // Types 1 to 3 are typed in and carry an info icon on the right; the tag
                        // stores fieldIndex, so the listener can find this field's arrays.
                        if (inputTypes[itemIndex].equalsIgnoreCase("1") || inputTypes[itemIndex].equalsIgnoreCase("2") || inputTypes[itemIndex].equalsIgnoreCase("3")) {
                            inputFields[fieldIndex].setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_info_primary, 0);
                            inputFields[fieldIndex].setTag(fieldIndex);
                            inputFields[fieldIndex].setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    try {
                                        int pos = 0;
                                        // The tag is always an Integer set before the listener is
                                        // attached, so parsing it yields the field position; any
                                        // exception is swallowed and the touch is passed on.
                                        String tag = v.getTag().toString();
                                        if (tag != null) {
                                            pos = Integer.parseInt(tag);
                                        }
                                        // a tap on the info icon shows the field's remarks
                                        if (event.getAction() == MotionEvent.ACTION_UP
                                                && event.getRawX() >= (inputFields[pos].getRight() - inputFields[pos].getCompoundDrawables()[2].getBounds().width())) {
                                            // Index 2 of getCompoundDrawables is the right-hand
                                            // drawable, so the tap zone is the icon's width
                                            // measured in from the field's right edge; the remarks
                                            // are an empty string when the server sent none, and
                                            // returning true consumes the release.
                                            showErrorDialog(fieldRemarks[pos]);
                                            return true;
                                        }
                                    } catch (Exception ignored) {
                                    }
                                    // Any other touch returns false, so normal editing still gets
                                    // the event.
                                    return false;
                                }
                            });
                        } else {
                            // Type 4 is made read-only by removing its key listener and shows a
                            // drop-down arrow; a release anywhere on it opens showInputOptions for
                            // its position.
                            inputFields[fieldIndex].setKeyListener(null);
                            inputFields[fieldIndex].setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_expand_more_black_18dp, 0);
                            inputFields[fieldIndex].setTag(fieldIndex);
                            inputFields[fieldIndex].setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    try {
                                        int pos = 0;
                                        String tag = v.getTag().toString();
                                        if (tag != null) {
                                            pos = Integer.parseInt(tag);
                                        }
                                        if (event.getAction() == MotionEvent.ACTION_UP) {
                                            showInputOptions(pos);
                                            return true;
                                        }
                                    } catch (Exception ignored) {
                                    }
                                    return false;
                                }
                            });
                        }
                        // The EditText sits inside a TextInputLayout, so its hint is shown as a
                        // floating label.
                        labelLayout.addView(inputFields[fieldIndex]);
                        layout.addView(labelLayout);

                    }
                    // The chain advances even when the field type built no view, so the next row
                    // is placed below this empty row.
                    viewId = tempViewId;
                } catch (Exception ignored) {
                }
                // itemIndex advances even when the inner try fails, which keeps the arrays aligned
                // with serviceFields.
                itemIndex = itemIndex + 1;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * The checks run in order and stop at the first failure: first the three fixed fields through
     * the inherited validateLength, then each typed field against its regex; the add request is
     * sent only when all of them pass.
     */
    public void validateAndSubmit() {
        if (!validateLength(R.id.nickName, getResources().getString(R.string.lblBillPayReg_1), false, 1)) return;
        if (!validateLength(R.id.categorySpinner, getResources().getString(R.string.lblBillPayReg_2), false, 1)) return;
        if (!validateLength(R.id.billerSpinner, getResources().getString(R.string.lblBillPayReg_3), false, 1)) return;
        // The biller's fields are built when its details arrive; until then nothing is sent.
        if (inputFields == null) return;
        for (int i = 0; i < inputCount; i++) {
            // Only types 1 to 3 are pattern-checked; a type 4 value is picked from its own option
            // list.
            if (inputTypes[i].equalsIgnoreCase("1") || inputTypes[i].equalsIgnoreCase("2") || inputTypes[i].equalsIgnoreCase("3")) {
                // Each doubled backslash in the stored regex becomes one, so the text ^\\d{10}$
                // becomes ^\d{10}$; matches() then needs the whole value to fit, so 0123456789
                // passes and 01234 or an empty field fails.
                String fieldRegex = validRegexes[i].replace("\\\\", "\\");
                String fieldValue = inputFields[i].getText().toString();
                Pattern fieldPattern = Pattern.compile(fieldRegex);
                boolean isValidFields = fieldPattern.matcher(fieldValue).matches();
                if (!isValidFields) {
                    showErrorDialog("Please check " + displayLabels[i]);
                    // Focus moves to the failing field, so the user lands on it after closing the
                    // message.
                    inputFields[i].requestFocus();
                    return;
                }
            }
        }
        sendRequest("billdeskAddServices");
    }

    /**
     * The two lookup requests pass straight through, the add request runs the regex checks again
     * without moving focus, and any other name returns without calling the server.
     */
    public void sendRequest(final String viewName) {
        if (viewName.equals("billdesk1stlevelServices")) {
        } else if (viewName.equals("billdeskindservicedetails")) {
        } else if (viewName.equals("billdeskAddServices")) {
            for (int i = 0; i < inputCount; i++) {
                if (inputTypes[i].equalsIgnoreCase("1") || inputTypes[i].equalsIgnoreCase("2") || inputTypes[i].equalsIgnoreCase("3")) {
                    String fieldRegex = validRegexes[i].replace("\\\\", "\\");
                    String fieldValue = inputFields[i].getText().toString();
                    Pattern fieldPattern = Pattern.compile(fieldRegex);
                    boolean isValidFields = fieldPattern.matcher(fieldValue).matches();
                    if (!isValidFields) {
                        showErrorDialog("Please check " + displayLabels[i]);
                        return;
                    }
                }
            }
        } else return;
        // All three requests go through the same getCustData call; only the view name tells them
        // apart in buildParams and handleResult.
        callService("getCustData", viewName);
    }

    /**
     * Applies the app fonts and primary colour to a dialog that is already shown; the null checks
     * skip a message or negative button that the dialog does not have.
     */
    public void styleDialog(AlertDialog alert) {
        TextView textView = alert.findViewById(android.R.id.message);
        if (textView != null) {
            textView.setTypeface(AppConfig.boldFont);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        }

        Button b1 = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (b1 != null) {
            b1.setTextColor(getResources().getColor(R.color.colorPrimary));
            b1.setTypeface(AppConfig.mediumFont);
        }
    }

    /**
     * Adds the fields for the given request to params and returns the same object; view names
     * match case-insensitively here, and an unknown name leaves params untouched. Both lookups
     * send CUST_ID and name it in efields, while the add request sends the biller code as BILLID
     * under the fixed SERVCODE BILLREG.
     */
    @Override
    public JSONObject buildParams(String viewName, JSONObject params) {
        if (viewName.equalsIgnoreCase("billdesk1stlevelServices")) {
            params.put("METHOD_NAME", viewName);
            params.put("CUST_ID", AppConfig.customerId);
            params.put("CATCODE", categoryCode);
            params.put("BILLS_TYPE", "1");
            params.put("efields", "CUST_ID");
        } else if (viewName.equalsIgnoreCase("billdeskindservicedetails")) {
            params.put("METHOD_NAME", viewName);
            params.put("CUST_ID", AppConfig.customerId);
            params.put("SERVCODE", serviceCode);
            params.put("SERVICEMODE", "1");
            params.put("efields", "CUST_ID");
        } else if (viewName.equalsIgnoreCase("billdeskAddServices")) {
            params.put("METHOD_NAME", viewName);
            params.put("SERVCODE", "BILLREG");
            params.put("BILLID", serviceCode);
            // SHORTNAME is the untrimmed nickname text, and categoryCode is sent again under
            // CATECODE.
            params.put("SHORTNAME", String.valueOf(nickNameInput.getText()));
            params.put("CATECODE", categoryCode);
            params.put("INPUTCOUNT", String.valueOf(inputCount));
            // Each biller field goes under the server's own field name with its text trimmed, so a
            // field named ACCOUNT holding " 123 " is sent as ACCOUNT = "123"; if two fields share
            // a name, the later value overwrites the earlier one.
            for (int n = 0; n < inputCount; n++) {
                params.put(fieldNames[n], String.valueOf(inputFields[n].getText()).trim());
            }
        }
        return params;
    }

    /**
     * Dispatches a server response by view name, matched case-sensitively here. Each success
     * branch returns early; on a server error it calls showErrorAndRestart when
     * AppConfig.secureMode is false, and otherwise falls through to show getMessage(). An unknown
     * view name returns without a message, and any exception is swallowed.
     */
    @Override
    public void handleResult(final String viewName, JSONObject result) {
        try {
            // Cleared first, so the flag is reset on every path, including the early returns.
            requestInProgress = false;
            // The first-level result is kept through AppConfig.setBillerServices. showServiceList
            // later reads its SERVLIST entry from there, so the biller list always reflects the
            // last category loaded.
            if (viewName.equals("billdesk1stlevelServices")) {
                if (!hasServerError()) {
                    AppConfig.setBillerServices(result);
                    // runOnUiThread applies the change whichever thread delivers the result.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            billerSpinner.setVisibility(View.VISIBLE);
                        }
                    });
                    return;
                } else {
                    if (!AppConfig.secureMode) {
                        showErrorAndRestart("Session Expired! Please LOGIN again");
                        return;
                    }
                }
            } else if (viewName.equals("billdeskindservicedetails")) {
                if (!hasServerError()) {
                    // Both lists are cleared before parsing, so a response for a new biller
                    // replaces the old definitions instead of adding to them.
                    serviceHeaders.clear();
                    serviceFields.clear();
                    // If SERVICEHEADER or SERVICEREG is absent, the size check throws into the
                    // outer catch, so no form is built and no message is shown.
                    JSONArray temp_serviceheader = (JSONArray) result.get("SERVICEHEADER");
                    if (temp_serviceheader.size() > 0) {
                        for (Object headerEntry : temp_serviceheader) {
                            JSONObject temp_headerobject = (JSONObject) headerEntry;
                            HashMap<String, String> tempRow = new HashMap<>();
                            tempRow.clear();
                            // Each of these header keys must be present; a missing one throws and
                            // stops parsing before buildInputFields is scheduled.
                            tempRow.put("BILLS_PAY_ADDRESS1", temp_headerobject.get("BILLS_PAY_ADDRESS1").toString());
                            tempRow.put("BILLS_DUE_DAYS_BEFORE", temp_headerobject.get("BILLS_DUE_DAYS_BEFORE").toString());
                            tempRow.put("BILLS_PAY_MIN_AMOUNT", temp_headerobject.get("BILLS_PAY_MIN_AMOUNT").toString());
                            tempRow.put("BILLS_NICK_NAME", temp_headerobject.get("BILLS_NICK_NAME").toString());
                            tempRow.put("BILLS_TYPE", temp_headerobject.get("BILLS_TYPE").toString());
                            tempRow.put("BILLS_SERVICE_NAME", temp_headerobject.get("BILLS_SERVICE_NAME").toString());
                            tempRow.put("BILLS_PAY_TO", temp_headerobject.get("BILLS_PAY_TO").toString());
                            tempRow.put("BILLS_SERVICE_CODE", temp_headerobject.get("BILLS_SERVICE_CODE").toString());
                            serviceHeaders.add(tempRow);
                        }
                    }
                    JSONArray temp_serviceregister = (JSONArray) result.get("SERVICEREG");
                    if (temp_serviceregister.size() > 0) {
                        for (Object regEntry : temp_serviceregister) {
                            JSONObject temp_regobject = (JSONObject) regEntry;
                            HashMap<String, String> tempRow = new HashMap<>();
                            tempRow.clear();
                            tempRow.put("BILLS_FIELD_NAME", temp_regobject.get("BILLS_FIELD_NAME").toString());
                            tempRow.put("BILLS_DISPLAY_LABEL", temp_regobject.get("BILLS_DISPLAY_LABEL").toString());
                            tempRow.put("BILLS_VALID_REGEX", temp_regobject.get("BILLS_VALID_REGEX").toString());
                            tempRow.put("BILLS_INPUT_TYPE", temp_regobject.get("BILLS_INPUT_TYPE").toString());
                            // BILLS_REMARKS is the only optional field key and becomes an empty
                            // string when absent; the other four must be present.
                            tempRow.put("BILLS_REMARKS", (!temp_regobject.containsKey("BILLS_REMARKS") ? "" : temp_regobject.get("BILLS_REMARKS").toString()));
                            serviceFields.add(tempRow);
                        }
                    }
                    // buildInputFields creates and attaches views, so it is run on the UI thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            buildInputFields();
                        }
                    });
                    return;
                } else {
                    if (!AppConfig.secureMode) {
                        showErrorAndRestart("Session Expired! Please LOGIN again");
                        return;
                    }
                }
            } else if (viewName.equals("billdeskAddServices")) {
                if (!hasServerError()) {
                    // On success, the server's MESSAGE is shown through the inherited
                    // showErrorAndFinish helper.
                    showErrorAndFinish(result.get("MESSAGE").toString());
                    return;
                } else {
                    if (!AppConfig.secureMode) {
                        showErrorAndRestart("Session Expired! Please LOGIN again");
                        return;
                    }
                }
            } else return;
            // Reached only on a server error while AppConfig.secureMode is true.
            showErrorDialog(getMessage());
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Points the shared appContext back at this screen before handling the result, as onResume
        // does.
        appContext = activity;
        // Request code 2 clears AppConfig.confirmationRows for both OK and cancel results, but only OK
        // also closes this screen.
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                AppConfig.confirmationRows.clear();
                finish();
            }
            if (resultCode == RESULT_CANCELED) {
                AppConfig.confirmationRows.clear();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Both static references are set first, because the pickers and dialogs are built on
            // activity.
            activity = this;
            appContext = this;
            final Bundle extras = getIntent().getExtras();
            titleView = findViewById(R.id.title);
            dynamicLayout = findViewById(R.id.dynamicLayout);
            nickNameInput = findViewById(R.id.nickName);
            categorySpinner = findViewById(R.id.categorySpinner);
            billerSpinner = findViewById(R.id.billerSpinner);

            // With no key listener the keyboard cannot edit the field, so it serves only as a tap
            // target that opens the category list.
            categorySpinner.setKeyListener(null);
            categorySpinner.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_expand_more_black_18dp, 0);
            categorySpinner.setTag(fieldIndex);
            categorySpinner.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        // Acting only on ACTION_UP opens the list once per tap, and returning true
                        // consumes that release.
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            showCategoryList();
                            return true;
                        }
                    } catch (Exception ignored) {
                    }
                    return false;
                }
            });

            // The biller picker stays hidden until a category's first-level request succeeds.
            billerSpinner.setVisibility(View.GONE);
            billerSpinner.setKeyListener(null);
            billerSpinner.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_expand_more_black_18dp, 0);
            billerSpinner.setTag(fieldIndex);
            billerSpinner.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            showServiceList();
                            return true;
                        }
                    } catch (Exception ignored) {
                    }
                    return false;
                }
            });

            proceedButton = findViewById(R.id.proceed);
            cancelButton = findViewById(R.id.cancel);

            titleView.setTypeface(AppConfig.regularFont);
            categorySpinner.setTypeface(AppConfig.boldFont);
            billerSpinner.setTypeface(AppConfig.boldFont);
            proceedButton.setTypeface(AppConfig.mediumFont);
            cancelButton.setTypeface(AppConfig.mediumFont);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            proceedButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    proceedClicked = true;
                    validateAndSubmit();
                }
            });
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        appContext = activity;
        // Each return to the screen rechecks the session through the inherited isSessionValid and
        // shows the expiry message through showErrorAndRestart when it fails.
        if (!isSessionValid()) {
            showErrorAndRestart("Session Expired! Please LOGIN again");
        }
    }

    /**
     * Opens a pick list for the type 4 field at position pos, titled with that field's display
     * label; the chosen option replaces the field's text.
     */
    public void showInputOptions(int pos) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        TextView title = new TextView(this);
        title.setText(displayLabels[pos]);
        title.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        title.setPadding(10, 30, 10, 30);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(getResources().getColor(R.color.white));
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        title.setTypeface(AppConfig.regularFont);
        builder.setCustomTitle(title);
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(activity, R.layout.dialogbox_selection);
        // choice fields carry their options in the regex column, separated by '~'
        String[] validArray = validRegexes[pos].split("~");
        // A value such as Monthly~Quarterly gives two rows, a value with no '~' gives one row
        // holding the whole string, and split drops trailing empty strings.
        for (int i = 0; i < validArray.length; i++) {
            arrayAdapter.add(validArray[i]);
        }
        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                final String SET_VALUE = arrayAdapter.getItem(id);
                // pos is captured from the method parameter, so each dialog writes back to the
                // field that opened it.
                inputFields[pos].setText(SET_VALUE);
            }
        });
        final AlertDialog alert = builder.create();
        alert.show();
        // Styling is applied after show(), as in the other pickers.
        styleDialog(alert);
    }


}
