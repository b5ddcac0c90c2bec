package com.ixrelor.mconnectuk.mysetup;

import org.json.simple.JSONArray;

import org.json.simple.JSONObject;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import com.ixrelor.mconnectuk.AppConfig;
import com.ixrelor.mconnectuk.R;
import com.ixrelor.mconnectuk.common.MConnectBaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Screen for viewing and changing a customer's per-service transaction limits. A service is picked
 * from a dialog, and its limits are fetched. Two sliders set the per-transaction and per-day
 * maximums, and the values are then passed to MyLimitsConfirmation.
 */
public class MyLimits extends MConnectBaseActivity {

    EditText serviceSpinner,minAmountEdit,maxAmountEdit,maxAmountDayEdit,maxAmountWeekEdit,maxAmountMonthEdit;

    TextView  titleView,minAmountLabel,maxAmountLabel,maxAmountDayLabel,maxAmountWeekLabel,maxAmountMonthLabel;
    TextView  minLimitTitle1,actualAmountLabel1,maxLimitTitle1,minLimitTitle2,actualAmountLabel2,maxLimitTitle2;
    TextView minLimitValue1,maxLimitValue1,minLimitValue2,maxLimitValue2;

    CardView limitsCard;

    SeekBar maxAmountBar,maxAmountDayBar;
    ImageView infoIcon;
    Button proceedButton,cancelButton;

    /**
     * Rebuilt from scratch on every picker open. Row order matches the adapter entries, so both
     * hold the same services in the same order.
     */
    public static ArrayList<HashMap<String, String>> serviceList = new ArrayList<>();
    JSONArray finLimitServices;
    String serviceCode = "";

    public static Activity activity;

    /**
     * These start at "0" so the Integer.parseInt calls in onCreate and the slider listeners have
     * integer text before any service is picked.
     */
    String minLimit="0", maxLimit="0",maxDayLimit = "0", maxWeekLimit = "0";
    String maxMonthLimit = "0", limitMessageHtml ="";
    /**
     * The last snapped value from each slider's release. AmountTextWatcher compares these against
     * minLimit.
     */
    int maxAmountBarProgress=0,maxAmountDayBarProgress=0;
    String limitAlertDescription = "";
    String serviceName = "";


    /**
     * Fills the edit fields from the fetched limits stored by handleResult, then rebuilds both
     * sliders and the info-dialog text.
     */
    public void showServiceLimits()
    {
        limitsCard.setVisibility(View.VISIBLE);
        JSONObject responseMap = (JSONObject) AppConfig.getUserLimits();
        JSONArray  limitServices = (JSONArray) responseMap.get("FINLIMITSERVICES_LIST");

        // An empty or absent list leaves the card visible but the fields unchanged.
        if(limitServices != null && limitServices.size() > 0)
        {
            for (Object oSrvc : limitServices.toArray()) {
                JSONObject service = (JSONObject) oSrvc;

                if (service.containsKey("MIN_AMOUNT"))
                    minAmountEdit.setText(service.get("MIN_AMOUNT").toString());
                if (service.containsKey("MAX_AMOUNT"))
                    maxAmountEdit.setText(service.get("MAX_AMOUNT").toString());
                if (service.containsKey("MAX_AMT_FOR_DAY"))
                    maxAmountDayEdit.setText(service.get("MAX_AMT_FOR_DAY").toString());
                if (service.containsKey("MAX_AMT_FOR_WEEK"))
                    maxAmountWeekEdit.setText(service.get("MAX_AMT_FOR_WEEK").toString());
                if (service.containsKey("MAX_AMT_FOR_MON"))
                    maxAmountMonthEdit.setText(service.get("MAX_AMT_FOR_MON").toString());

                minLimitValue1.setText(minLimit);
                maxLimitValue1.setText(maxLimit);

                minLimitValue2.setText(minLimit);
                maxLimitValue2.setText(maxDayLimit);

                // The max must be set before setProgress, because SeekBar clamps progress to the
                // current max. For example, restoring 5000 on a bar still capped at 100 would end
                // up at 100.
                maxAmountBar.setMax(Integer.parseInt(maxLimit));

                maxAmountDayBar.setMax(Integer.parseInt(maxDayLimit));

                // With no stored amount, the slider falls back to minLimit. Integer.parseInt needs
                // these strings to be integer text.
                if(!String.valueOf(maxAmountEdit.getText()).equalsIgnoreCase(""))
                {
                    actualAmountLabel1.setText(String.valueOf(maxAmountEdit.getText()));
                    maxAmountBar.setProgress(Integer.parseInt(String.valueOf(maxAmountEdit.getText())));
                }
                else
                {
                    actualAmountLabel1.setText(String.valueOf(minLimit));
                    maxAmountBar.setProgress(Integer.parseInt(minLimit));
                }

                if(!String.valueOf(maxAmountDayEdit.getText()).equalsIgnoreCase(""))
                {
                    actualAmountLabel2.setText(String.valueOf(maxAmountDayEdit.getText()));
                    maxAmountDayBar.setProgress(Integer.parseInt(String.valueOf(maxAmountDayEdit.getText())));
                }
                else
                {
                    actualAmountLabel2.setText(String.valueOf(minLimit));
                    maxAmountDayBar.setProgress(Integer.parseInt(minLimit));
                }

                // Built here, and read only when the info icon is tapped.
                limitMessageHtml =  "<font color=#000000><small> " + limitAlertDescription+"</small> </font>" +
                        " <br> <br><font color=#ff5d3e ><small> Your current maximum limit set for "+serviceName+" is : </small> </font>" +
                        " <br><font color=#ff5d3e ><small> Per Transaction :  GBP"+maxAmountEdit.getText()+" </small> </font>" +
                        " <br><font color=#ff5d3e ><small> Per Day : GBP"+maxAmountDayEdit.getText()+" </small> </font>" +
                        " <br> <br><font color=#000000 ><small> Please move the slider left/right to decrease/increase maximum limits </small> </font>" ;

                // Only the first entry of the list is shown
                break;
            }

        }

    }

    /**
     * Checks run in a fixed order, and the first failure shows one error and stops. Every field
     * must be non-empty. Each amount is then checked against minLimit and against its own ceiling
     * for the selected service.
     */
    public void validateAndSubmit()
    {
        if (!validateLength(R.id.serviceListSpinner, getResources().getString(R.string.lblmyLimits2), false,0))
            return;

        if (!validateLength(R.id.minAmount, getResources().getString(R.string.lblmyLimits9), false, 0))
            return;

        if (!validateLength(R.id.maxAmount, getResources().getString(R.string.lblmyLimits10), false, 0))
            return;

        if (!validateLength(R.id.maxAmountDay, getResources().getString(R.string.lblmyLimits11), false, 0))
            return;

        if (!validateLength(R.id.maxAmountWeek, getResources().getString(R.string.lblmyLimits12), false, 0))
            return;

        if (!validateLength(R.id.maxAmountMonth, getResources().getString(R.string.lblmyLimits13), false, 0))
            return;

        // isGreaterThan(a, b) is used here to reject an entered amount below minLimit, as the
        // message states.
        if(isGreaterThan(minLimit,minAmountEdit.getText().toString())) {
            showErrorDialog("The Min Amount should not be less than " + minLimit);
            return;
        }

        if(isGreaterThan(minLimit,maxAmountEdit.getText().toString())) {
            showErrorDialog("The Max Amount should not be less than " + minLimit);
            return;
        }

        if(isLessThan(maxLimit,maxAmountEdit.getText().toString())) {
            showErrorDialog("The Max Amount should not be greater than " + maxLimit);
            return;
        }

        if(isGreaterThan(minLimit,maxAmountDayEdit.getText().toString())) {
            showErrorDialog("The Max Amount for Day should not be less than " + minLimit);
            return;
        }

        if(isLessThan(maxDayLimit,maxAmountDayEdit.getText().toString())) {
            showErrorDialog("The Max Amount for Day should not be greater than " + maxDayLimit);
            return;
        }

        if(isGreaterThan(minLimit,maxAmountWeekEdit.getText().toString())) {
            showErrorDialog("The Max Amount for Week should not be less than " + minLimit);
            return;
        }

        if(isLessThan(maxWeekLimit,maxAmountWeekEdit.getText().toString())) {
            showErrorDialog("The Max Amount for Week should not be greater than " + maxWeekLimit);
            return;
        }


        if(isGreaterThan(minLimit,maxAmountMonthEdit.getText().toString())) {
            showErrorDialog("The Max Amount for Month should not be less than " + minLimit);
            return;
        }

        if(isLessThan(maxMonthLimit,maxAmountMonthEdit.getText().toString())) {
            showErrorDialog("The Max Amount for Month should not be greater than " + maxMonthLimit);
            return;
        }

        // A cross-field rule: the per-transaction maximum may not exceed the per-day maximum. For
        // example, 6000 per transaction with 5000 per day is rejected.
        if(isLessThan(maxAmountDayEdit.getText().toString(),maxAmountEdit.getText().toString())) {
            showErrorDialog("The Max Amount per Transaction cannot be greater than Max Amount for Day");
            return;
        }

        // Cleared before building, so the confirmation screen shows only the three rows added by
        // buildConfirmationData.
        AppConfig.confirmationRows.clear();

        buildConfirmationData();

        Intent intent = new Intent(activity, MyLimitsConfirmation.class);
        intent.putExtra("TITLE",String.valueOf(titleView.getText()));
        intent.putExtra("SERVICE_CODE",serviceCode);
        intent.putExtra("MIN_AMOUNT",String.valueOf(minAmountEdit.getText()));
        intent.putExtra("MAX_AMOUNT",String.valueOf(maxAmountEdit.getText()));
        intent.putExtra("MAX_AMT_FOR_DAY",String.valueOf(maxAmountDayEdit.getText()));
        intent.putExtra("MAX_AMT_FOR_WEEK",String.valueOf(maxAmountWeekEdit.getText()));
        intent.putExtra("MAX_AMT_FOR_MON",String.valueOf(maxAmountMonthEdit.getText()));
        // Request code 1 is the one onActivityResult handles.
        startActivityForResult(intent, 1);

    }

    /**
     * Only "getUserAllSrvcLimits" triggers a call. Any other method name does nothing.
     */
    public void requestCustomerData(String method) {
        if (method.equals("getUserAllSrvcLimits")) {
            callService("getCustData", method);
        }
    }

    /**
     * Rebuilds serviceList from the stored service list and shows it in a selection dialog. Any
     * exception thrown while building or showing it is swallowed, so no dialog appears.
     */
    public void showServicePicker() {
        try
        {
            serviceList.clear();
            final ArrayAdapter<String> serviceAdapter = new ArrayAdapter<>(activity, R.layout.dialogbox_selection);


            JSONObject responseMap = (JSONObject) AppConfig.getFinLimitServices();

            finLimitServices = (JSONArray) responseMap.get("FINLIMITSERVICES_LIST");

            if(finLimitServices != null && finLimitServices.size() > 0)
            {
                for (Object oSrvc : finLimitServices.toArray()) {
                    JSONObject service = (JSONObject) oSrvc;

                    // The adapter entry is added even when the other keys are missing, so adapter
                    // row i and serviceList row i stay in step.
                    serviceAdapter.add(service.get("SERVICE_NAME").toString());

                    HashMap<String, String> serviceItem = new HashMap<>();
                    serviceItem.clear();
                    // A missing key is stored as "". A later Integer.parseInt of an empty limit
                    // would throw.
                    if (service.containsKey("SERVICE_CODE"))
                        serviceItem.put("SERVICE_CODE", service.get("SERVICE_CODE").toString());
                    else
                        serviceItem.put("SERVICE_CODE","");

                    if (service.containsKey("SERVICE_NAME"))
                        serviceItem.put("SERVICE_NAME", service.get("SERVICE_NAME").toString());
                    else
                        serviceItem.put("SERVICE_NAME","");

                    if (service.containsKey("MIN_AMOUNT"))
                        serviceItem.put("MIN_AMOUNT", service.get("MIN_AMOUNT").toString());
                    else
                        serviceItem.put("MIN_AMOUNT","");

                    if (service.containsKey("MAX_AMOUNT"))
                        serviceItem.put("MAX_AMOUNT", service.get("MAX_AMOUNT").toString());
                    else
                        serviceItem.put("MAX_AMOUNT","");

                    if (service.containsKey("MAX_AMT_FOR_DAY"))
                        serviceItem.put("MAX_AMT_FOR_DAY", service.get("MAX_AMT_FOR_DAY").toString());
                    else
                        serviceItem.put("MAX_AMT_FOR_DAY","");

                    if (service.containsKey("MAX_AMT_FOR_WEEK"))
                        serviceItem.put("MAX_AMT_FOR_WEEK", service.get("MAX_AMT_FOR_WEEK").toString());
                    else
                        serviceItem.put("MAX_AMT_FOR_WEEK","");

                    if (service.containsKey("MAX_AMT_FOR_MON"))
                        serviceItem.put("MAX_AMT_FOR_MON", service.get("MAX_AMT_FOR_MON").toString());
                    else
                        serviceItem.put("MAX_AMT_FOR_MON","");

                    if (service.containsKey("LIMIT_ALERT_DESCN"))
                        serviceItem.put("LIMIT_ALERT_DESCN", service.get("LIMIT_ALERT_DESCN").toString());
                    else
                        serviceItem.put("LIMIT_ALERT_DESCN","");

                    serviceList.add(serviceItem);
                }
            }

            final AlertDialog.Builder alert = new AlertDialog.Builder(activity);

            final TextView myMsg = new TextView(this);
            myMsg.setText(getResources().getString(R.string.lblopenRd_3));
            myMsg.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            myMsg.setPadding(10, 30, 10, 30);
            myMsg.setGravity(Gravity.CENTER);
            myMsg.setTextColor(getResources().getColor(R.color.white));
            myMsg.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            myMsg.setTypeface(AppConfig.regularFont);
            alert.setCustomTitle(myMsg);
            alert.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            alert.setAdapter(serviceAdapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    String str = serviceAdapter.getItem(which);
                    serviceSpinner.setText(str);

                    // The lookup is by display name, ignoring case, and the first match wins.
                    // Services with duplicate names resolve to the first one.
                    for (int i = 0; i < serviceList.size(); i++) {
                        if (serviceList.get(i).get("SERVICE_NAME").equalsIgnoreCase(str))
                        {
                            if (serviceList.get(i).containsKey("SERVICE_CODE"))
                                serviceCode = serviceList.get(i).get("SERVICE_CODE");

                            if (serviceList.get(i).containsKey("MIN_AMOUNT"))
                                minLimit = serviceList.get(i).get("MIN_AMOUNT");

                            if (serviceList.get(i).containsKey("MAX_AMOUNT"))
                                maxLimit = serviceList.get(i).get("MAX_AMOUNT");

                            if (serviceList.get(i).containsKey("MAX_AMT_FOR_DAY"))
                                maxDayLimit = serviceList.get(i).get("MAX_AMT_FOR_DAY");

                            if (serviceList.get(i).containsKey("MAX_AMT_FOR_WEEK"))
                                maxWeekLimit = serviceList.get(i).get("MAX_AMT_FOR_WEEK");

                            if (serviceList.get(i).containsKey("MAX_AMT_FOR_MON"))
                                maxMonthLimit = serviceList.get(i).get("MAX_AMT_FOR_MON");

                            if (serviceList.get(i).containsKey("LIMIT_ALERT_DESCN"))
                                limitAlertDescription = serviceList.get(i).get("LIMIT_ALERT_DESCN");

                            serviceName = serviceList.get(i).get("SERVICE_NAME");

                            minLimitValue1.setText(minLimit);
                            maxLimitValue1.setText(maxLimit);

                            minLimitValue2.setText(minLimit);
                            maxLimitValue2.setText(maxDayLimit);

                            // Max is set before progress for the same clamping reason as in
                            // showServiceLimits.
                            maxAmountBar.setMax(Integer.parseInt(maxLimit));

                            maxAmountDayBar.setMax(Integer.parseInt(maxDayLimit));
                            if(!String.valueOf(maxAmountEdit.getText()).equalsIgnoreCase(""))
                            {
                                actualAmountLabel1.setText(String.valueOf(maxAmountEdit.getText()));
                                maxAmountBar.setProgress(Integer.parseInt(String.valueOf(maxAmountEdit.getText())));
                            }
                            else
                            {

                                actualAmountLabel1.setText(String.valueOf(minLimit));
                                maxAmountBar.setProgress(Integer.parseInt(minLimit));
                            }

                            if(!String.valueOf(maxAmountDayEdit.getText()).equalsIgnoreCase(""))
                            {
                                actualAmountLabel2.setText(String.valueOf(maxAmountDayEdit.getText()));
                                maxAmountDayBar.setProgress(Integer.parseInt(String.valueOf(maxAmountDayEdit.getText())));
                            }
                            else
                            {
                                actualAmountLabel2.setText(String.valueOf(minLimit));
                                maxAmountDayBar.setProgress(Integer.parseInt(minLimit));
                            }
                            break;
                        }
                    }

                    // The slider's keyboard step becomes minLimit, matching the snapping in the
                    // listeners.
                    maxAmountBar.incrementProgressBy(Integer.parseInt(minLimit));
                    maxAmountDayBar.incrementProgressBy(Integer.parseInt(minLimit));

                    // The saved user limits for the chosen serviceCode are fetched next.
                    // handleResult fills the fields when the response arrives.
                    requestCustomerData("getUserAllSrvcLimits");

                }
            });

            final AlertDialog dialog = alert.create();
            dialog.show();
            styleDialog(dialog);
        }
        catch(Exception ex) {}
    }

    public void styleDialog(AlertDialog dialog) {
        final TextView message = dialog.findViewById(android.R.id.message);
        if (message != null) {
            message.setTypeface(AppConfig.boldFont);
            message.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        }

        final Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (negativeButton != null) {
            negativeButton.setTextColor(getResources().getColor(R.color.colorPrimary));
            negativeButton.setTypeface(AppConfig.mediumFont);
        }
    }

    /**
     * Adds the request fields for the limits fetch. ROLE_CODE is sent as a single space, not
     * empty.
     */
    @Override
    public JSONObject buildParams(String method, JSONObject params) {

        if (method.equalsIgnoreCase("getUserAllSrvcLimits")) {
            params.put("METHOD_NAME", method);
            params.put("SERVICE_CODE", serviceCode);
            params.put("ROLE_CODE", " ");
        }

        return params;
    }

    /**
     * Handles the limits fetch. "NO_RECORD" means the user has no saved limits, so the service's
     * own ceilings are shown. Any other error clears the fields, hides the card and shows the
     * message.
     */
    @Override
    public void handleResult(String serviceUsed, JSONObject result) {

        // requestInProgress is cleared at the start of result handling.
        requestInProgress = false;

        if (serviceUsed.equals("getUserAllSrvcLimits")) {
            if (hasError()) {
                // Outside secureMode, any error is treated as an expired session.
                if (!AppConfig.secureMode)
                    showErrorAndRestart("Session Expired! Please LOGIN again");
                else
                {
                    if(getMessage().equalsIgnoreCase("NO_RECORD"))
                    {
                        // UI changes are posted with runOnUiThread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                limitsCard.setVisibility(View.VISIBLE);

                                // With no saved limits, each field defaults to the service
                                // ceiling, with minLimit as the minimum.
                                minAmountEdit.setText(minLimit);
                                maxAmountEdit.setText(maxLimit);
                                maxAmountDayEdit.setText(maxDayLimit);
                                maxAmountWeekEdit.setText(maxWeekLimit);
                                maxAmountMonthEdit.setText(maxMonthLimit);

                                maxAmountEdit.setText(maxLimit);
                                maxAmountDayEdit.setText(maxDayLimit);

                                minLimitValue1.setText(minLimit);
                                maxLimitValue1.setText(maxLimit);

                                minLimitValue2.setText(minLimit);
                                maxLimitValue2.setText(maxDayLimit);

                                maxAmountBar.setMax(Integer.parseInt(maxLimit));

                                maxAmountDayBar.setMax(Integer.parseInt(maxDayLimit));

                                if(!String.valueOf(maxAmountEdit.getText()).equalsIgnoreCase(""))
                                {
                                    actualAmountLabel1.setText(String.valueOf(maxAmountEdit.getText()));
                                    maxAmountBar.setProgress(Integer.parseInt(String.valueOf(maxAmountEdit.getText())));
                                }
                                else
                                {
                                    actualAmountLabel1.setText(String.valueOf(minLimit));
                                    maxAmountBar.setProgress(Integer.parseInt(minLimit));
                                }

                                if(!String.valueOf(maxAmountDayEdit.getText()).equalsIgnoreCase(""))
                                {
                                    actualAmountLabel2.setText(String.valueOf(maxAmountDayEdit.getText()));
                                    maxAmountDayBar.setProgress(Integer.parseInt(String.valueOf(maxAmountDayEdit.getText())));
                                }
                                else
                                {
                                    actualAmountLabel2.setText(String.valueOf(minLimit));
                                    maxAmountDayBar.setProgress(Integer.parseInt(minLimit));
                                }

                                limitMessageHtml =  "<font color=#000000><small> " + limitAlertDescription+"</small> </font>" +
                                        " <br> <br><font color=#ff5d3e ><small> Your current maximum limit set for "+serviceName+" is : </small> </font>" +
                                        " <br><font color=#ff5d3e ><small> Per Transaction :  GBP"+maxAmountEdit.getText()+" </small> </font>" +
                                        " <br><font color=#ff5d3e ><small> Per Day : GBP"+maxAmountDayEdit.getText()+" </small> </font>" +
                                        " <br> <br><font color=#000000 ><small> Please move the slider left/right to decrease/increase maximum limits </small> </font>" ;
                            }
                        });
                    }
                    else
                    {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                limitsCard.setVisibility(View.GONE);
                                minAmountEdit.setText("");
                                maxAmountEdit.setText("");
                                maxAmountDayEdit.setText("");
                                maxAmountWeekEdit.setText("");
                                maxAmountMonthEdit.setText("");
                            }
                        });
                        showErrorDialog(getMessage());
                    }
                }
            } else {

                try
                {
                    // The response is stored first, because showServiceLimits reads it back from
                    // AppConfig.
                    AppConfig.setUserLimits(result);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showServiceLimits();
                        }
                    });
                }
                catch(Exception ignored){}
            }
        }
    }

    /**
     * Handles the return from MyLimitsConfirmation. Success closes this screen too, and cancel
     * keeps it open. Both clear the shared confirmationRows so no stale rows remain.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        appContext = activity;
        if (requestCode == 1) {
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

        try
        {
            activity = this;

            appContext = this;

            titleView = findViewById(R.id.title);
            serviceSpinner = findViewById(R.id.serviceListSpinner);
            minAmountEdit = findViewById(R.id.minAmount);
            maxAmountEdit = findViewById(R.id.maxAmount);
            maxAmountDayEdit = findViewById(R.id.maxAmountDay);
            maxAmountWeekEdit = findViewById(R.id.maxAmountWeek);
            maxAmountMonthEdit = findViewById(R.id.maxAmountMonth);

            minAmountLabel = findViewById(R.id.lblMinAmount);
            maxAmountLabel = findViewById(R.id.lblMaxAmount);
            maxAmountDayLabel = findViewById(R.id.lblMaxAmountDay);
            maxAmountWeekLabel = findViewById(R.id.lblMaxAmountWeek);
            maxAmountMonthLabel = findViewById(R.id.lblMaxAmountMonth);

            serviceSpinner.setTypeface(AppConfig.boldFont);
            minAmountEdit.setTypeface(AppConfig.boldFont);
            maxAmountEdit.setTypeface(AppConfig.boldFont);
            maxAmountDayEdit.setTypeface(AppConfig.boldFont);
            maxAmountWeekEdit.setTypeface(AppConfig.boldFont);
            maxAmountMonthEdit.setTypeface(AppConfig.boldFont);

            minAmountLabel.setTypeface(AppConfig.boldFont);
            maxAmountLabel.setTypeface(AppConfig.boldFont);
            maxAmountDayLabel.setTypeface(AppConfig.boldFont);
            maxAmountWeekLabel.setTypeface(AppConfig.boldFont);
            maxAmountMonthLabel.setTypeface(AppConfig.boldFont);

            maxAmountBar = findViewById(R.id.maxAmountBar);
            maxAmountDayBar = findViewById(R.id.maxAmountDayBar);


            minLimitTitle1 = findViewById(R.id.lblminamt1);
            actualAmountLabel1 = findViewById(R.id.lblactualamt1);
            maxLimitTitle1 = findViewById(R.id.lblmaxamt1);

            minLimitTitle2 = findViewById(R.id.lblminamt2);
            actualAmountLabel2 = findViewById(R.id.lblactualamt2);
            maxLimitTitle2 = findViewById(R.id.lblmaxamt2);

            minLimitValue1 = findViewById(R.id.minamt1);
            maxLimitValue1 = findViewById(R.id.maxamt1);

            minLimitValue2 = findViewById(R.id.minamt2);
            maxLimitValue2 = findViewById(R.id.maxamt2);

            minLimitTitle1.setTypeface(AppConfig.boldFont);
            actualAmountLabel1.setTypeface(AppConfig.boldFont);
            maxLimitTitle1.setTypeface(AppConfig.boldFont);
            minLimitTitle2.setTypeface(AppConfig.boldFont);
            actualAmountLabel2.setTypeface(AppConfig.boldFont);
            maxLimitTitle2.setTypeface(AppConfig.boldFont);
            minLimitValue1.setTypeface(AppConfig.boldFont);
            maxLimitValue1.setTypeface(AppConfig.boldFont);
            minLimitValue2.setTypeface(AppConfig.boldFont);
            maxLimitValue2.setTypeface(AppConfig.boldFont);

            maxAmountEdit.addTextChangedListener(new MyLimits.AmountTextWatcher(maxAmountEdit));
            maxAmountDayEdit.addTextChangedListener(new MyLimits.AmountTextWatcher(maxAmountDayEdit));

            // The step is set from the initial "0", and it is reset to minLimit when a service is
            // picked.
            maxAmountBar.incrementProgressBy(Integer.parseInt(minLimit));

            maxAmountBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                int snappedValue = 0;
                @Override
                public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {

                    // Snap the progress down to a multiple of the minimum amount
                    int progress = 0;
                    // A minLimit of zero or less skips snapping, which avoids a division by zero.
                    if(Integer.parseInt(minLimit) <= 0)
                    {
                        progress = progressValue / 1 * 1;
                    }
                    else
                    {
                        // Integer division rounds down to a multiple of minLimit. For example,
                        // minLimit 500 and progress 1730 give 1730 / 500 * 500 = 1500.
                        progress = progressValue / Integer.parseInt(minLimit) * Integer.parseInt(minLimit);
                    }
                    snappedValue = progress;
                    actualAmountLabel1.setText(String.valueOf(progress));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                    // Only a finished drag writes to the edit field. While dragging, only the
                    // label changes.
                    maxAmountBarProgress = snappedValue;
                    // A snapped value below minLimit (0 when the thumb is near the left) is raised
                    // to minLimit. For example, minLimit 500 and progress 300 snap to 0, and the
                    // field is set to 500.
                    if(maxAmountBarProgress >= Integer.parseInt(minLimit))
                    {
                        actualAmountLabel1.setText(String.valueOf(snappedValue));
                        maxAmountEdit.setText(String.valueOf(snappedValue));
                    }
                    else
                    {
                        actualAmountLabel1.setText(String.valueOf(minLimit));
                        maxAmountEdit.setText(minLimit);
                    }
                }
            });

            maxAmountDayBar.incrementProgressBy(Integer.parseInt(minLimit));

            maxAmountDayBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                int snappedValue = 0;
                @Override
                public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {

                    // Snap the progress down to a multiple of the minimum amount
                    int progress = 0;
                    // The same snapping as the per-transaction slider, applied to the per-day
                    // amount.
                    if(Integer.parseInt(minLimit) <= 0)
                    {
                        progress = progressValue / 1 * 1;
                    }
                    else
                        {
                        progress = progressValue / Integer.parseInt(minLimit) * Integer.parseInt(minLimit);
                    }
                    snappedValue = progress;
                    actualAmountLabel2.setText(String.valueOf(progress));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                    maxAmountDayBarProgress = snappedValue;
                    if(maxAmountDayBarProgress >= Integer.parseInt(minLimit))
                    {
                        actualAmountLabel2.setText(String.valueOf(snappedValue));
                        maxAmountDayEdit.setText(String.valueOf(snappedValue));
                    }
                    else
                    {
                        actualAmountLabel2.setText(String.valueOf(minLimit));
                        maxAmountDayEdit.setText(minLimit);
                    }

                }
            });

            infoIcon = findViewById(R.id.info);
            limitsCard = findViewById(R.id.card_view2);
            proceedButton = findViewById(R.id.proceed);
            cancelButton = findViewById(R.id.cancel);

            infoIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        DialogFragment dialog = new MyLimitsInstructionDialog();

                        android.app.FragmentManager fragmentManager = getFragmentManager();

                        // The message travels on this activity's intent under "MESSAGE". It is set
                        // before show() so the dialog can read it.
                        getIntent().putExtra("MESSAGE",limitMessageHtml);
                        dialog.show(fragmentManager, "");

                    } catch (Exception ex1) {

                    }
                }
            });

            // With no key listener the field cannot be typed into. It only opens the picker.
            serviceSpinner.setKeyListener(null);

            serviceSpinner.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_expand_more_black_18dp, 0);

            serviceSpinner.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    try
                    {
                        // The picker opens on finger release. Returning true consumes the event,
                        // so no cursor or keyboard appears.
                        if (event.getAction() == MotionEvent.ACTION_UP)
                        {
                            showServicePicker();
                            return true;
                        }
                    }
                    catch(Exception ex){

                    }
                    return false;
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            proceedButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    validateAndSubmit();
                }
            });

        }
        catch(Exception ex){}
    }

    /**
     * Adds the service, per-transaction and per-day rows to AppConfig.confirmationRows for the
     * confirmation screen. The min, week and month amounts are passed only as intent extras.
     */
    public void buildConfirmationData()
    {
        HashMap<String, String> serviceMap = new HashMap<>();
        serviceMap.put("KEY", getResources().getString(R.string.lblmyLimits8));
        serviceMap.put("DESC", String.valueOf(serviceSpinner.getText()).trim());
        AppConfig.confirmationRows.add(serviceMap);


        HashMap<String, String> maxAmountMap = new HashMap<>();
        maxAmountMap.put("KEY", getResources().getString(R.string.lblmyLimits10));
        maxAmountMap.put("DESC", String.valueOf(maxAmountEdit.getText()));
        AppConfig.confirmationRows.add(maxAmountMap);

        HashMap<String, String> maxAmountDayMap = new HashMap<>();
        maxAmountDayMap.put("KEY", getResources().getString(R.string.lblmyLimits11));
        maxAmountDayMap.put("DESC", String.valueOf(maxAmountDayEdit.getText()).trim());
        AppConfig.confirmationRows.add(maxAmountDayMap);

    }

    /**
     * When an amount field changes and the last slider release was below minLimit, the matching
     * slider is moved back up to minLimit.
     */
    private class AmountTextWatcher implements TextWatcher {
        private View view;
        private AmountTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            int id = view.getId();
            // The watched view's id picks which slider is adjusted. Views with other ids are
            // ignored.
            if (id == R.id.maxAmount) {
                if(maxAmountBarProgress < Integer.parseInt(minLimit))
                    maxAmountBar.setProgress(Integer.parseInt(minLimit));
            } else if (id == R.id.maxAmountDay) {
                if(maxAmountDayBarProgress < Integer.parseInt(minLimit))
                    maxAmountDayBar.setProgress(Integer.parseInt(minLimit));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

}
