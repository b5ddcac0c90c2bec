/*
 * Runs a two-tab deposit calculator for fixed deposits (FD) and recurring deposits (RD).
 * onCreateView binds the views, fills the dropdowns and wires the listeners. The tabs set
 * schemeType, which every later step reads to choose between the FD and RD inputs and outputs. A
 * Calculate click validates the active form and calls requestCalculation, which hands off through
 * callService. buildRequestParams turns the active form into request fields for the
 * depositCalculator method name, and handleResponse sends a reply for that name to
 * showCalculationResult, which splits the returned EMI string into amounts and a two-slice pie
 * chart. AmountTextWatcher caps the numeric inputs while typing, and resetForm clears both forms.
 */
package com.ixrelor.mconnectuk;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.ixrelor.mconnectuk.common.BaseHostFragment;
import com.ixrelor.mconnectuk.common.MaterialBetterSpinner;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.PercentFormatter;

import org.apache.commons.lang3.StringUtils;
import org.json.simple.JSONObject;

import java.math.BigDecimal;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;

/**
 * Extends BaseHostFragment and overrides its buildRequestParams and handleResponse hooks. The view
 * fields below are bound in onCreateView, so the handlers and resetForm can only work after that
 * method has run.
 */
public class DepositCalculatorFragment extends BaseHostFragment {

    private View rootView;
    Button fdCalculateButton, rdCalculateButton, fdClearButton, rdClearButton;
    TextView fdInterestLabel, fdDepositText, fdMaturityText, fdInterestText;
    LinearLayout fdTab, rdTab;
    TextView fdTabText, rdTabText, rdDepositText, rdMaturityText, rdInterestText;
    CardView fdCard, rdCard, fdGraphCard, rdGraphCard;
    PieChart fdPieChart, rdPieChart;

    /**
     * Tenure choices are months 3 to 12 in steps of 3 and years 1 to 20. buildRequestParams adds a
     * chosen year and month together, so the longest tenure is 20 × 12 + 12 = 252 months.
     */
    String[] monthChoices = {"3", "6", "9", "12"};
    String[] yearChoices = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20"};
    /**
     * These labels are compared as text, ignoring case, in the listeners, the FD Calculate check,
     * buildRequestParams and showCalculationResult. Renaming an entry here needs the matching
     * string changed in those places too.
     */
    String[] payoutModeChoices = {"Cumulative Interest", "Interest Payout"};
    String[] frequencyChoices = {"Monthly", "Quaterly", "Half-Yearly", "Yearly"};

    EditText fdAmountInput, fdRateInput, rdAmountInput, rdRateInput;

    MaterialBetterSpinner rdMonthSpinner, rdYearSpinner, fdMonthSpinner, fdYearSpinner, paymentModeSpinner, payoutModeSpinner;

    /**
     * schemeType selects which form every handler reads and starts as FD. payoutFrequency holds
     * the one-letter code M, Q, H or Y set by the frequency dropdown. It is X until a frequency is
     * chosen, and again after resetForm. It is sent as PAYFREQ only for FD.
     */
    String schemeType = "FD", payoutFrequency = "X";

    /**
     * Tenure in months, written only by buildRequestParams. The YearMonths fields hold the year
     * choice times twelve before the month choice is added.
     */
    int rdMonths, rdYearMonths, fdYearMonths, fdMonths;

    /**
     * Parts of the last EMI reply, overwritten by each successful calculation for either scheme.
     */
    String depositValue, interestValue, maturityValue, principalPercent, interestPercent;

    /**
     * Slice colours are applied in entry order: the first to the principal slice, the second to
     * the interest slice.
     */
    public static final int[] pieColors = {
            Color.rgb(255, 93, 62), Color.rgb(243, 160, 33)
    };

    /**
     * Last value each AmountTextWatcher accepted for its input, restored when a new value goes
     * over the cap. resetForm does not touch them, because the emptied text fails the watcher's
     * guard and is never recorded.
     */
    String lastFdAmount = "", lastFdRate = "", lastRdAmount = "", lastRdRate = "";

    /**
     * Inflates the layout and looks up every view. It gives each dropdown its own ArrayAdapter and
     * registers all click, item and text listeners before returning the root view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.deposit_calculator, container, false);

        fdCard = (CardView) rootView.findViewById(R.id.fd_lay);
        rdCard = (CardView) rootView.findViewById(R.id.rd_lay);
        fdTab = (LinearLayout) rootView.findViewById(R.id.fd_tab);
        rdTab = (LinearLayout) rootView.findViewById(R.id.rd_tab);
        paymentModeSpinner = (MaterialBetterSpinner) rootView.findViewById(R.id.paymentmode);
        fdAmountInput = (EditText) rootView.findViewById(R.id.fdmonthlydep);
        fdRateInput = (EditText) rootView.findViewById(R.id.int_rate);
        rdAmountInput = (EditText) rootView.findViewById(R.id.rd_amount);
        rdRateInput = (EditText) rootView.findViewById(R.id.int_raterd);
        rdMonthSpinner = (MaterialBetterSpinner) rootView.findViewById(R.id.rd_ten_mon);
        rdYearSpinner = (MaterialBetterSpinner) rootView.findViewById(R.id.rd_ten_year);
        fdMonthSpinner = (MaterialBetterSpinner) rootView.findViewById(R.id.fd_ten_mon);
        fdYearSpinner = (MaterialBetterSpinner) rootView.findViewById(R.id.fd_ten_year);
        payoutModeSpinner = (MaterialBetterSpinner) rootView.findViewById(R.id.int_payout_mode);
        fdCalculateButton = (Button) rootView.findViewById(R.id.fd_calculate);
        rdCalculateButton = (Button) rootView.findViewById(R.id.rd_calculate);
        fdClearButton = (Button) rootView.findViewById(R.id.fdclear);
        rdClearButton = (Button) rootView.findViewById(R.id.rdclear);
        TextView fdDepositLabel = (TextView) rootView.findViewById(R.id.lblfd_depositamount);
        TextView fdMaturityLabel = (TextView) rootView.findViewById(R.id.lblfd_maturity_amt);
        fdInterestLabel = (TextView) rootView.findViewById(R.id.lblfd_int_earned);
        fdDepositText = (TextView) rootView.findViewById(R.id.fd_depositamount);
        fdMaturityText = (TextView) rootView.findViewById(R.id.fd_maturity_amt);
        fdInterestText = (TextView) rootView.findViewById(R.id.fd_int_earned);
        fdPieChart = (PieChart) rootView.findViewById(R.id.piechart_fd);
        rdPieChart = (PieChart) rootView.findViewById(R.id.pieChart_rd);
        TextView rdDepositLabel = (TextView) rootView.findViewById(R.id.lblrd_depositamt);
        TextView rdMaturityLabel = (TextView) rootView.findViewById(R.id.lblrd_maturityamt);
        TextView rdInterestLabel = (TextView) rootView.findViewById(R.id.lblrd_interestearned);
        rdDepositText = (TextView) rootView.findViewById(R.id.rd_deposit_amt);
        rdMaturityText = (TextView) rootView.findViewById(R.id.rd_maturityamt);
        rdInterestText = (TextView) rootView.findViewById(R.id.rd_interestearned);
        fdTabText = (TextView) rootView.findViewById(R.id.fd_text);
        rdTabText = (TextView) rootView.findViewById(R.id.rd_text);
        fdGraphCard = (CardView) rootView.findViewById(R.id.fd_graph);
        rdGraphCard = (CardView) rootView.findViewById(R.id.rd_graph);

        // Each dropdown gets a fresh adapter instance, even when two dropdowns share a choice
        // array. Note the pairing: paymentModeSpinner receives payoutModeChoices, and
        // payoutModeSpinner receives frequencyChoices.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_dropdown_item_1line, monthChoices);
        rdMonthSpinner.setAdapter(dataAdapter);
        dataAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_dropdown_item_1line, yearChoices);
        rdYearSpinner.setAdapter(dataAdapter);
        dataAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_dropdown_item_1line, payoutModeChoices);

        paymentModeSpinner.setAdapter(dataAdapter);
        dataAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_dropdown_item_1line, frequencyChoices);
        payoutModeSpinner.setAdapter(dataAdapter);
        dataAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_dropdown_item_1line, monthChoices);
        fdMonthSpinner.setAdapter(dataAdapter);
        dataAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_dropdown_item_1line, yearChoices);
        fdYearSpinner.setAdapter(dataAdapter);

        // Choosing a payment mode hides any previous FD result. It shows the frequency dropdown
        // only for Interest Payout and hides it for Cumulative Interest.
        paymentModeSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                fdGraphCard.setVisibility(View.GONE);
                if (paymentModeSpinner.getText().toString().equalsIgnoreCase("Interest Payout")) {
                    payoutModeSpinner.setVisibility(View.VISIBLE);
                } else {
                    payoutModeSpinner.setVisibility(View.GONE);
                }
            }
        });

        // Changing the RD tenure hides the previous RD result, so old figures are not left beside
        // new inputs.
        rdMonthSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                rdGraphCard.setVisibility(View.GONE);
            }
        });

        rdYearSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                rdGraphCard.setVisibility(View.GONE);
            }
        });

        // Maps the chosen frequency label to its one-letter PAYFREQ code; for example, Half-Yearly
        // becomes H. A label that matches none of the four leaves payoutFrequency unchanged.
        payoutModeSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                fdGraphCard.setVisibility(View.GONE);
                if (payoutModeSpinner.getText().toString().equalsIgnoreCase("Monthly")) {
                    payoutFrequency = "M";
                } else if (payoutModeSpinner.getText().toString().equalsIgnoreCase("Quaterly")) {
                    payoutFrequency = "Q";
                } else if (payoutModeSpinner.getText().toString().equalsIgnoreCase("Half-Yearly")) {
                    payoutFrequency = "H";
                } else if (payoutModeSpinner.getText().toString().equalsIgnoreCase("Yearly")) {
                    payoutFrequency = "Y";
                }


            }
        });

        // Switching tabs swaps the highlight colours, shows one card and sets schemeType. It then
        // calls resetForm, which clears both forms, so values never carry over between FD and RD.
        fdTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fdTab.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                fdTabText.setTextColor(getResources().getColor(R.color.white));
                rdTab.setBackgroundColor(getResources().getColor(R.color.white));
                rdTabText.setTextColor(getResources().getColor(R.color.colorPrimary));
                fdCard.setVisibility(View.VISIBLE);
                rdCard.setVisibility(View.GONE);
                schemeType = "FD";
                resetForm();
            }
        });

        rdTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fdTab.setBackgroundColor(getResources().getColor(R.color.white));
                fdTabText.setTextColor(getResources().getColor(R.color.colorPrimary));
                rdTab.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                rdTabText.setTextColor(getResources().getColor(R.color.white));
                rdCard.setVisibility(View.VISIBLE);
                fdCard.setVisibility(View.GONE);
                schemeType = "RD";
                resetForm();
            }
        });

        // Checks run in order and stop at the first failure, so only one message is shown. The
        // empty and lone '.' checks come before each Double.parseDouble, so those two inputs never
        // reach the parse. Example: amount 5000, rate 7.5, month 6, no year and Cumulative
        // Interest pass every check and request a calculation.
        fdCalculateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (paymentModeSpinner.getText().toString().isEmpty()) {
                    showMessage("Please select Interest payment Mode");
                } else if (fdAmountInput.getText().toString().isEmpty() || fdAmountInput.getText().toString().equals(".")) {
                    showMessage("Please enter deposit amount");
                } else if (Double.parseDouble(fdAmountInput.getText().toString()) > 10000000) {
                    showMessage("Deposit Amount cannot be more than 1,00,00,000.00");
                } else if (fdRateInput.getText().toString().isEmpty() || fdRateInput.getText().toString().equals(".")) {
                    showMessage("Please enter Interest rate");
                } else if (Double.parseDouble(fdRateInput.getText().toString()) > 30) {
                    showMessage("Interest rate cannot be more than 30%");
                } else if (Double.parseDouble(fdAmountInput.getText().toString()) == 0) {
                    showMessage("Deposit Amount cannot be zero");
                } else if (Double.parseDouble(fdRateInput.getText().toString()) == 0) {
                    showMessage("Interest rate cannot be zero");
                } else if (fdMonthSpinner.getText().toString().isEmpty() && fdYearSpinner.getText().toString().isEmpty()) {
                    showMessage("Either Year or Month should be specified.");
                } else if (paymentModeSpinner.getText().toString().equalsIgnoreCase("Interest Payout") && payoutModeSpinner.getText().toString().isEmpty()) {
                    showMessage("Frequency cannot be blank");
                } else {
                    requestCalculation("depositCalculator");
                }
            }
        });

        // Uses the same kind of checks as FD, but with a lower amount cap of 100,000 and no
        // payment-mode check. The RD request carries no PAYFREQ or scheme code choice.
        rdCalculateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rdAmountInput.getText().toString().isEmpty() || rdAmountInput.getText().toString().equals(".")) {
                    showMessage("Please enter deposit amount");
                } else if (Double.parseDouble(rdAmountInput.getText().toString()) > 100000) {
                    showMessage("Deposit Amount cannot be more than 1,00,000.00");
                } else if (rdRateInput.getText().toString().isEmpty() || rdRateInput.getText().toString().equals(".")) {
                    showMessage("Please enter Interest rate");
                } else if (Double.parseDouble(rdRateInput.getText().toString()) > 30) {
                    showMessage("Interest rate cannot be more than 30%");
                } else if (Double.parseDouble(rdRateInput.getText().toString()) == 0) {
                    showMessage("Interest rate cannot be zero");
                } else if (Double.parseDouble(rdAmountInput.getText().toString()) == 0) {
                    showMessage("Deposit Amount cannot be zero");
                } else if (rdMonthSpinner.getText().toString().isEmpty() && rdYearSpinner.getText().toString().isEmpty()) {
                    showMessage("Either Year or Month should be specified.");
                } else {
                    requestCalculation("depositCalculator");
                }
            }
        });

        fdClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetForm();
            }
        });

        rdClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetForm();
            }
        });

        // Each input gets its own watcher that holds that input, so onTextChanged can switch on
        // the view id to pick the matching cap.
        fdAmountInput.addTextChangedListener(new DepositCalculatorFragment.AmountTextWatcher(fdAmountInput));
        fdRateInput.addTextChangedListener(new DepositCalculatorFragment.AmountTextWatcher(fdRateInput));
        rdAmountInput.addTextChangedListener(new DepositCalculatorFragment.AmountTextWatcher(rdAmountInput));
        rdRateInput.addTextChangedListener(new DepositCalculatorFragment.AmountTextWatcher(rdRateInput));

        return rootView;
    }

    /**
     * Only the depositCalculator name is handled; any other name does nothing. The call passes
     * both getCustData and the method name to the inherited callService.
     */
    private void requestCalculation(String methodName) {
        if (methodName.equalsIgnoreCase("depositCalculator")) {
            callService("getCustData", methodName);
        }
    }

    /**
     * Adds the request fields for the depositCalculator method name and returns the same params
     * object; for any other name, params comes back unchanged. Both schemes send TXN_AMT, ROI,
     * MONTHS and SCHM_CODE as strings. Amount and rate are taken straight from the input text.
     */
    @Override
    public JSONObject buildRequestParams(String methodName, JSONObject params) {
        if (methodName.equalsIgnoreCase("depositCalculator")) {
            String schm_code;
            params.put("METHOD_NAME", methodName);
            if (schemeType.equalsIgnoreCase("FD")) {
                params.put("TXN_AMT", fdAmountInput.getText().toString());
                params.put("ROI", fdRateInput.getText().toString());
                params.put("PAYFREQ", payoutFrequency);
                // Tenure in months is the year choice times twelve plus the month choice.
                // Examples: year 2 with month 6 gives 24 + 6 = 30; year 3 alone gives 36; month 9
                // alone gives 0 + 9 = 9. The Calculate handlers only request a calculation when at
                // least one of the two is set.
                if (!fdYearSpinner.getText().toString().isEmpty()) {
                    fdYearMonths = Integer.parseInt(fdYearSpinner.getText().toString()) * 12;
                } else {
                    fdYearMonths = 0;
                    fdMonths = Integer.parseInt(fdMonthSpinner.getText().toString());
                }
                if (!fdMonthSpinner.getText().toString().isEmpty()) {
                    fdMonths = fdYearMonths + Integer.parseInt(fdMonthSpinner.getText().toString());
                } else {
                    fdMonths = fdYearMonths;
                }
                params.put("MONTHS", String.valueOf(fdMonths));
                // Cumulative Interest is sent with the scheme code RIP. Interest Payout sends the
                // scheme type itself, FD.
                if (paymentModeSpinner.getText().toString().equalsIgnoreCase("Cumulative Interest")) {
                    schm_code = "RIP";
                } else {
                    schm_code = schemeType;
                }
                params.put("SCHM_CODE", schm_code);
            } else if (schemeType.equalsIgnoreCase("RD")) {
                // RD tenure follows the same rule as FD; for example, year 1 with month 3 gives 12
                // + 3 = 15 months.
                if (!rdYearSpinner.getText().toString().isEmpty()) {
                    rdYearMonths = Integer.parseInt(rdYearSpinner.getText().toString()) * 12;
                } else {
                    rdYearMonths = 0;
                    rdMonths = Integer.parseInt(rdMonthSpinner.getText().toString());
                }
                if (!rdMonthSpinner.getText().toString().isEmpty()) {
                    rdMonths = rdYearMonths + Integer.parseInt(rdMonthSpinner.getText().toString());
                } else {
                    rdMonths = rdYearMonths;
                }

                params.put("TXN_AMT", rdAmountInput.getText().toString());
                params.put("MONTHS", String.valueOf(rdMonths));
                params.put("ROI", rdRateInput.getText().toString());
                // RD sends its scheme type as the scheme code and adds no PAYFREQ.
                params.put("SCHM_CODE", schemeType);
            }

        }
        return params;
    }

    /**
     * For a depositCalculator reply, a stored message takes priority over any result. With
     * AppConfig.secureMode off, showMessageAndRestart is called with a session-expired text; with
     * it on, showMessageAndExit shows the stored message. A null headers object is ignored and the
     * user gets no feedback.
     */
    @Override
    public void handleResponse(String methodName, JSONObject headers) {
        if (methodName.equals("depositCalculator")) {
            if (hasLastMessage()) {
                if (!AppConfig.secureMode) {
                    showMessageAndRestart("Session expired! please login again");
                } else {
                    showMessageAndExit(getLastMessage());
                }
            } else {
                if (headers != null) {
                    showCalculationResult(headers);
                }
            }
        }
    }

    /**
     * Posts all view changes through runOnUiThread, so they run on the UI thread whichever thread
     * calls this. getActivity() must be non-null at that point.
     */
    private void showCalculationResult(final JSONObject headers) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The result card for the active scheme is made visible before the EMI key is
                // checked. A reply without EMI therefore shows the card with whatever text its
                // views already hold.
                if (schemeType.equalsIgnoreCase("FD")) {
                    fdGraphCard.setVisibility(View.VISIBLE);
                    rdGraphCard.setVisibility(View.GONE);
                    // The interest label switches between two string resources depending on the
                    // payment mode, so one text view serves both payout and cumulative results.
                    if(paymentModeSpinner.getText().toString().equalsIgnoreCase("Interest Payout")){
                        fdInterestLabel.setText(getResources().getString(R.string.lbldepacal19));
                    }else {
                        fdInterestLabel.setText(getResources().getString(R.string.lblfdinterestearned));
                    }
                    if (!headers.containsKey("EMI"))
                        return;
                    // EMI is expected as five parts joined by '@@@', read in order as deposit,
                    // interest, maturity, principal percent and interest percent. For example,
                    // 'a@@@b@@@c@@@d@@@e' splits into five parts. Any other count ends in
                    // showMessageAndExit, including a trailing empty part, because split drops it
                    // and leaves four.
                    String[] emiData = ((String) headers.get("EMI")).split("@@@");
                    if (emiData.length == 5) {
                        depositValue = emiData[0];
                        interestValue = emiData[1];
                        maturityValue = emiData[2];
                        principalPercent = emiData[3];
                        interestPercent = emiData[4];
                        fdDepositText.setText(depositValue);
                        fdInterestText.setText(interestValue);
                        fdMaturityText.setText(maturityValue);
                        ArrayList<Entry> entries = new ArrayList<>();
                        // Entry index 0 pairs with the label 'Principal %' and index 1 with
                        // 'Interest %'. An interest percent of exactly the string '0' adds no
                        // second slice, so the chart draws a single principal slice. A value such
                        // as '0.00' still adds one.
                        entries.add(new Entry(Float.parseFloat(principalPercent), 0));
                        if (!interestPercent.equalsIgnoreCase("0")) {
                            entries.add(new Entry(Float.parseFloat(interestPercent), 1));
                        }
                        ArrayList<String> labels = new ArrayList<>();
                        labels.add("Principal %");
                        labels.add("Interest %");
                        final PieDataSet piechartDataset = new PieDataSet(entries, "FD Calculator");
                        final PieData data = new PieData(labels, piechartDataset);
                        // setColors and the text styling are applied after setData, to the same
                        // data set and data objects the chart was given.
                        data.setValueFormatter(new PercentFormatter());
                        fdPieChart.clear();
                        fdPieChart.setData(data);
                        fdPieChart.setDescription("Break-up of Total Payment");
                        fdPieChart.setDrawHoleEnabled(true);
                        fdPieChart.setTransparentCircleRadius(35f);
                        fdPieChart.setHoleRadius(35f);
                        fdPieChart.getLegend().setEnabled(false);
                        piechartDataset.setColors(pieColors);
                        data.setValueTextSize(13f);
                        data.setValueTextColor(Color.WHITE);
                    } else {
                        showMessageAndExit("Unable to calculate FD");
                    }
                } else if (schemeType.equalsIgnoreCase("RD")) {
                    // Unlike FD, RD always adds both slices, even when the interest percent is
                    // '0'.
                    rdGraphCard.setVisibility(View.VISIBLE);
                    fdGraphCard.setVisibility(View.GONE);
                    if (!headers.containsKey("EMI"))
                        return;
                    String[] emiData = ((String) headers.get("EMI")).split("@@@");
                    if (emiData.length == 5) {
                        depositValue = emiData[0];
                        interestValue = emiData[1];
                        maturityValue = emiData[2];
                        principalPercent = emiData[3];
                        interestPercent = emiData[4];
                        rdDepositText.setText(depositValue);
                        rdInterestText.setText(interestValue);
                        rdMaturityText.setText(maturityValue);
                        ArrayList<Entry> entries = new ArrayList<>();
                        entries.add(new Entry(Float.parseFloat(principalPercent), 0));
                        entries.add(new Entry(Float.parseFloat(interestPercent), 1));
                        ArrayList<String> labels = new ArrayList<>();
                        labels.add("Principal %");
                        labels.add("Interest %");
                        final PieDataSet piechartDataset = new PieDataSet(entries, "RD Calculator");
                        final PieData data = new PieData(labels, piechartDataset);
                        data.setValueFormatter(new PercentFormatter());
                        rdPieChart.clear();
                        rdPieChart.setData(data);
                        rdPieChart.setDescription("Break-up of Total Payment");
                        rdPieChart.setDrawHoleEnabled(true);
                        rdPieChart.setTransparentCircleRadius(35f);
                        rdPieChart.setHoleRadius(35f);
                        rdPieChart.getLegend().setEnabled(false);
                        piechartDataset.setColors(pieColors);
                        data.setValueTextSize(13f);
                        data.setValueTextColor(Color.WHITE);
                    } else {
                        showMessageAndExit("Unable to calculate RD");
                    }
                }
            }
        });
    }

    /**
     * Checks that the locale's decimal separator occurs at most once in the text.
     *
     * @param str text to check
     * @return true (Valid) / false (Invalid)
     */
    public boolean isValidAmount(String str) {
        // Example: with '.' as the separator, '12.5' has one match and passes, while '1.2.3' has
        // two and fails. An empty string has no matches and passes.
        String decimalDelimiter = String.valueOf(DecimalFormatSymbols.getInstance().getDecimalSeparator());
        return StringUtils.countMatches(str, decimalDelimiter) <= 1;
    }

    // Restores the last accepted value when an input goes over its limit
    private class AmountTextWatcher implements TextWatcher {

        /**
         * The input this watcher was created for; its id picks the branch in onTextChanged.
         */
        private View view;

        private AmountTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        /**
         * Runs on every edit. Each branch skips empty text, a lone '.' and text with more than one
         * separator. Otherwise it compares the value as a BigDecimal with its cap: 10,000,000 for
         * the FD amount, 30 for both rates and 100,000 for the RD amount. Over the cap, the text
         * is set back to the last accepted value. That setText fires this method again with a
         * value within the cap, which is simply recorded again.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            switch (view.getId()) {

                case R.id.fdmonthlydep:
                    if (isValidAmount(String.valueOf(fdAmountInput.getText()))
                            && !String.valueOf(fdAmountInput.getText()).equalsIgnoreCase("")
                            && !String.valueOf(fdAmountInput.getText()).equalsIgnoreCase(".")
                            && !String.valueOf(fdAmountInput.getText()).equalsIgnoreCase("")) {
                        // Example: with 10000000 accepted, typing another 0 gives 100000000. That
                        // is over the cap, so the field returns to 10000000 and lastFdAmount keeps
                        // that value.
                        if (new BigDecimal(String.valueOf(fdAmountInput.getText())).compareTo(new BigDecimal("10000000")) > 0) {
                            fdAmountInput.setText(lastFdAmount);
                        } else {
                            lastFdAmount = String.valueOf(fdAmountInput.getText());
                        }

                    }
                    break;
                case R.id.int_rate:
                    if (isValidAmount(String.valueOf(fdRateInput.getText()))
                            && !String.valueOf(fdRateInput.getText()).equalsIgnoreCase("")
                            && !String.valueOf(fdRateInput.getText()).equalsIgnoreCase(".")
                            && !String.valueOf(fdRateInput.getText()).equalsIgnoreCase("")) {
                        if (new BigDecimal(String.valueOf(fdRateInput.getText())).compareTo(new BigDecimal("30")) > 0) {
                            fdRateInput.setText(lastFdRate);
                        } else {
                            lastFdRate = String.valueOf(fdRateInput.getText());
                        }
                    }
                    break;
                case R.id.rd_amount:
                    if (isValidAmount(String.valueOf(rdAmountInput.getText()))
                            && !String.valueOf(rdAmountInput.getText()).equalsIgnoreCase("")
                            && !String.valueOf(rdAmountInput.getText()).equalsIgnoreCase(".")
                            && !String.valueOf(rdAmountInput.getText()).equalsIgnoreCase("")) {
                        // The RD amount cap of 100,000 matches the limit in the RD Calculate
                        // check.
                        if (new BigDecimal(String.valueOf(rdAmountInput.getText())).compareTo(new BigDecimal("100000")) > 0) {
                            rdAmountInput.setText(lastRdAmount);
                        } else {
                            lastRdAmount = String.valueOf(rdAmountInput.getText());
                        }
                    }
                    break;

                case R.id.int_raterd:
                    if (isValidAmount(String.valueOf(rdRateInput.getText()))
                            && !String.valueOf(rdRateInput.getText()).equalsIgnoreCase("")
                            && !String.valueOf(rdRateInput.getText()).equalsIgnoreCase(".")
                            && !String.valueOf(rdRateInput.getText()).equalsIgnoreCase("")) {
                        if (new BigDecimal(String.valueOf(rdRateInput.getText())).compareTo(new BigDecimal("30")) > 0) {
                            rdRateInput.setText(lastRdRate);
                        } else {
                            lastRdRate = String.valueOf(rdRateInput.getText());
                        }
                    }
                    break;

            }
        }


        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Called by both tabs and both Clear buttons, so it always clears the FD and RD inputs
     * together and hides both result cards. payoutFrequency goes back to X, so an earlier
     * frequency code is not sent after the frequency dropdown is emptied.
     */
    public void resetForm() {

        fdGraphCard.setVisibility(View.GONE);
        rdGraphCard.setVisibility(View.GONE);

        // Each setText("") fires the matching AmountTextWatcher, which ignores empty text, so the
        // stored last values stay as they were.
        fdAmountInput.setText("");
        fdRateInput.setText("");
        rdAmountInput.setText("");
        rdRateInput.setText("");
        rdMonthSpinner.setText("");
        rdYearSpinner.setText("");
        paymentModeSpinner.setText("");
        payoutModeSpinner.setText("");

        payoutModeSpinner.clearFocus();
        payoutFrequency = "X";
        paymentModeSpinner.clearFocus();
        fdMonthSpinner.clearFocus();
        fdYearSpinner.clearFocus();
        fdMonthSpinner.setText("");
        fdYearSpinner.setText("");
        paymentModeSpinner.setText("");
        rdMonthSpinner.clearFocus();
        rdYearSpinner.clearFocus();
    }
}
