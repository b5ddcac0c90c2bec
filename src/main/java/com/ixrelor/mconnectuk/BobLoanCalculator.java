/*
 * Runs a loan instalment calculator screen. onCreate reads minimum and maximum amount, rate and
 * tenure from the intent extras and maps three seek bars onto those ranges. Each bar mirrors its
 * value into an edit text, and releasing a bar hides the chart and requests a new calculation.
 * buildParams sends the three edit texts as strings, and handleResult passes a successful
 * "emiCalculator" reply to showEmiResult, which fills the totals and a two-slice pie chart. The
 * edit texts must hold values before the first request in onCreate, because buildParams reads
 * them.
 */
package com.ixrelor.mconnectuk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.ixrelor.mconnectuk.common.MConnectBaseActivity;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import org.json.simple.JSONObject;

import java.util.ArrayList;

public final class BobLoanCalculator extends MConnectBaseActivity implements
		SeekBar.OnSeekBarChangeListener, CompoundButton.OnCheckedChangeListener,
		OnChartValueSelectedListener {

	TextView titleView;
	EditText loanAmountInput;
	EditText interestRateInput;
	EditText tenureInput;
	TextView loanAmountLabel;
	TextView minLoanAmountLabel;
	TextView actualLoanAmountLabel;
	TextView maxLoanAmountLabel;
	TextView interestRateLabel;
	TextView minInterestRateLabel;
	TextView actualInterestRateLabel;
	TextView maxInterestRateLabel;
	TextView tenureLabel;
	TextView minTenureLabel;
	TextView actualTenureLabel;
	TextView maxTenureLabel;
	SeekBar loanAmountSeek;
	SeekBar interestRateSeek;
	SeekBar tenureSeek;
	Button proceedButton;

	String emiText;
	String totalPaymentText;
	String totalInterestText;
	String principalAmountText;
	String interestAmountText;

	TextView emiView;
	TextView totalPaymentView;
	TextView totalInterestView;

	PieChart pieChart;
	TextView noteLabel;
	CardView graphCard;

	/**
	 * The first colour paints the principal slice and the second the interest slice, matching the
	 * entry order built in showEmiResult.
	 */
	public static final int pieColors[] = { Color.rgb(245, 81, 40),
			Color.rgb(255, 174, 158) };

	Activity activity;
	/**
	 * The range bounds stay as the raw extra strings so the clamping branches can show them
	 * exactly as received.
	 */
	String minAmount;
	String maxAmount;
	String minInterestRate;
	String maxInterestRate;
	String minPeriod;
	String maxPeriod;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		activity = this;
		this.titleView= (TextView) findViewById(R.id.title);
		this.titleView.setTypeface(AppConfig.boldFont);
		this.titleView.setText(getIntent().getStringExtra("DESC"));
		noteLabel = (TextView) findViewById(R.id.lblNote);
		graphCard = (CardView) findViewById(R.id.loan_graph);
		proceedButton = (Button) findViewById(R.id.loan_proceed);
		loanAmountInput = (EditText) findViewById(R.id.loan_amount);
		interestRateInput = (EditText) findViewById(R.id.int_rateLoan);
		tenureInput = (EditText) findViewById(R.id.loan_ten);
		loanAmountLabel = (TextView) findViewById(R.id.lbl_loan_amount);
		minLoanAmountLabel = (TextView) findViewById(R.id.lblmin_loan_amount);
		actualLoanAmountLabel = (TextView) findViewById(R.id.lblactual_loan_amount);
		maxLoanAmountLabel = (TextView) findViewById(R.id.lblmax_loan_amount);
		interestRateLabel = (TextView) findViewById(R.id.lbl_int_rateLoan);
		minInterestRateLabel = (TextView) findViewById(R.id.lblmin_int_rateLoan);
		actualInterestRateLabel = (TextView) findViewById(R.id.lblactual_int_rateLoan);
		maxInterestRateLabel = (TextView) findViewById(R.id.lblmax_int_rateLoan);
		tenureLabel = (TextView) findViewById(R.id.lbl_loan_ten);
		minTenureLabel = (TextView) findViewById(R.id.lblmin_loan_ten);
		actualTenureLabel = (TextView) findViewById(R.id.lblactual_loan_ten);
		maxTenureLabel = (TextView) findViewById(R.id.lblmax_loan_ten);
		loanAmountLabel.setTypeface(AppConfig.mediumFont);
		minLoanAmountLabel.setTypeface(AppConfig.boldFont);
		actualLoanAmountLabel.setTypeface(AppConfig.boldFont);
		maxLoanAmountLabel.setTypeface(AppConfig.boldFont);
		interestRateLabel.setTypeface(AppConfig.mediumFont);
		minInterestRateLabel.setTypeface(AppConfig.boldFont);
		actualInterestRateLabel.setTypeface(AppConfig.boldFont);
		maxInterestRateLabel.setTypeface(AppConfig.boldFont);
		tenureLabel.setTypeface(AppConfig.mediumFont);
		minTenureLabel.setTypeface(AppConfig.boldFont);
		actualTenureLabel.setTypeface(AppConfig.boldFont);
		maxTenureLabel.setTypeface(AppConfig.boldFont);
		loanAmountSeek = (SeekBar) findViewById(R.id.loan_amount_seek);
		interestRateSeek = (SeekBar) findViewById(R.id.int_rateLoan_seek);
		tenureSeek = (SeekBar) findViewById(R.id.loan_ten_seek);

		// The amount fields start at the minimum, so the first calculation uses the lowest amount,
		// rate and tenure.
		minAmount = getIntent().getStringExtra("MIN_AMT");
		maxAmount = getIntent().getStringExtra("MAX_AMT");
		loanAmountInput.setText(String.valueOf(minAmount));
		final int min = Integer.parseInt(minAmount);
		final int max = Integer.parseInt(maxAmount);
		final int diffMaxMin = (max - min);
		final int steps = 1;
		// Each seek step is 5000. The +1 adds a final step for a range that is not a multiple of
		// 5000. With min 10000 and max 52000, 42000/5000 gives 8 and +1 gives 9, and step 9
		// computes 55000, which the listener clamps to 52000.
		final int seekmax = (diffMaxMin / (5000 * steps) + 1);
		loanAmountSeek.setMax(seekmax);

		minLoanAmountLabel.setText("Min :GBP." + formatAmount(getIntent().getStringExtra("MIN_AMT")));
		maxLoanAmountLabel.setText("Max :GBP." + formatAmount(getIntent().getStringExtra("MAX_AMT")));

		loanAmountSeek.incrementProgressBy(1);
		loanAmountSeek
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// The chart stays hidden until showEmiResult makes it visible again with
						// the new figures.
						graphCard.setVisibility(View.GONE);
						requestEmiCalculation("emiCalculator");
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progressValue, boolean fromUser) {
						int progress = progressValue / steps;
						// A value past max comes only from the extra final step, and it is
						// replaced by max itself.
						int actualValue = min + (progress * 5000 * steps);
						if (actualValue > max) {
							actualLoanAmountLabel.setText(formatAmount(maxAmount));
							loanAmountInput.setText(String.valueOf(max));
						} else {
							actualLoanAmountLabel.setText(formatAmount(String
									.valueOf(actualValue)));
							loanAmountInput.setText(String.valueOf(actualValue));
						}

					}
				});

		minInterestRate = getIntent().getStringExtra("MIN_ROI");
		maxInterestRate = getIntent().getStringExtra("MAX_ROI");
		interestRateInput.setText(String.valueOf(minInterestRate));
		final double minRoi = Double.parseDouble(minInterestRate);
		final double maxRoi = Double.parseDouble(maxInterestRate);
		final double diffMaxMinRoi = (maxRoi - minRoi);
		final double precision = 0.1;
		final double stepsRoi = 1;
		// Steps are 0.1 apart. The cast truncates the quotient, and the +1 adds a final step that
		// may overshoot maxRoi, which the listener clamps.
		final int seekmaxRoi = (int) (diffMaxMinRoi / (precision * stepsRoi)) + 1;
		interestRateSeek.setMax(seekmaxRoi);

		minInterestRateLabel.setText("Min :"+ formatAmount(getIntent().getStringExtra("MIN_ROI")) +"%");
		maxInterestRateLabel.setText("Max :"+ formatAmount(getIntent().getStringExtra("MAX_ROI")) +"%");

		interestRateSeek.incrementProgressBy(1);
		interestRateSeek
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						graphCard.setVisibility(View.GONE);
						requestEmiCalculation("emiCalculator");
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progressValue, boolean fromUser) {

						int progress = (int) (progressValue / stepsRoi);
						// rounded to one decimal place
						double actualValue = Math.round((minRoi + (progress * precision
								* stepsRoi)) * 10.0d) / 10.0d;
						if (actualValue > maxRoi) {

							// On overshoot the raw MAX_ROI string is shown, not a computed double.
							actualInterestRateLabel.setText(maxInterestRate);
							interestRateInput.setText(maxInterestRate);

						} else {
							actualInterestRateLabel.setText(String.valueOf(actualValue));
							interestRateInput.setText(String.valueOf(actualValue));
						}

					}
				});

		minPeriod = getIntent().getStringExtra("MIN_PRD");
		maxPeriod = getIntent().getStringExtra("MAX_PRD");
		tenureInput.setText(String.valueOf(minPeriod));
		final int minPrd = Integer.parseInt(minPeriod);
		final int maxPrd = Integer.parseInt(maxPeriod);
		final int diffMaxMinPrd = (maxPrd - minPrd);
		final int stepsPrd = 1;
		// Tenure steps are 1. With min 12 and max 60 the bar gets 49 steps, and step 49 computes
		// 61, which is clamped to 60.
		final int seekmaxPrd = diffMaxMinPrd / (1 * stepsPrd) + 1;
		tenureSeek.setMax(seekmaxPrd);

		minTenureLabel.setText("Min :"+ getIntent().getStringExtra("MIN_PRD"));
		maxTenureLabel.setText("Max :"+ getIntent().getStringExtra("MAX_PRD"));

		tenureSeek.incrementProgressBy(1);
		tenureSeek
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						graphCard.setVisibility(View.GONE);
						requestEmiCalculation("emiCalculator");
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progressValue, boolean fromUser) {

						int progress = progressValue / 1;
						int actualValue = minPrd + (progress * 1 * 1);
						if (actualValue > maxPrd) {
							actualTenureLabel.setText(maxPeriod);
							tenureInput.setText(maxPeriod);
						} else {
							actualTenureLabel.setText(String.valueOf(actualValue));
							tenureInput.setText(String.valueOf(actualValue));
						}

					}
				});

		emiView = (TextView) findViewById(R.id.loan_emi);
		totalPaymentView = (TextView) findViewById(R.id.loan_total_pay);
		totalInterestView = (TextView) findViewById(R.id.loan_total_int);

		// The initial request runs after all three edit texts hold their minimums and the result
		// views are bound.
		proceedButton.setVisibility(View.GONE);
		requestEmiCalculation("emiCalculator");

		loanAmountInput.setTypeface(AppConfig.boldFont);
		noteLabel.setTypeface(AppConfig.boldFont);
		interestRateInput.setTypeface(AppConfig.boldFont);
		tenureInput.setTypeface(AppConfig.boldFont);
		proceedButton.setTypeface(AppConfig.mediumFont);

		pieChart = (PieChart) findViewById(R.id.piechart_loan);
		// This activity is the chart's selection listener, but its onValueSelected and
		// onNothingSelected bodies are empty, so taps on slices change nothing.
		pieChart.setOnChartValueSelectedListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// appContext is pointed back at this activity each time the screen resumes.
		appContext = activity;
	}

	public void requestEmiCalculation(String methodName) {

		// Only "emiCalculator" triggers a call, sent under the service name "getCustData". Any
		// other name does nothing.
		if (methodName.equals("emiCalculator"))
			callService("getCustData", methodName);
	}

	@Override
	public JSONObject buildParams(String methodName, JSONObject params) {

		// The values are the edit texts' current strings, sent without parsing or range checks.
		if (methodName.equalsIgnoreCase("emiCalculator")) {
			params.put("METHOD_NAME", methodName);
			params.put("SCHM_CODE", "");
			params.put("TXN_AMT", loanAmountInput.getText()
					.toString());
			params.put("MONTHS", tenureInput.getText().toString());
			params.put("ROI", interestRateInput.getText()
					.toString());

		}

		return params;
	}

	@Override
	public void handleResult(String serviceName, final JSONObject map) {

		try {
			// The requestInProgress flag is cleared before the error check and result handling.
			// Any exception in this block ends the handler with no message.
			requestInProgress = false;

			if (serviceName.equals("emiCalculator")) {
				if (hasError())
					showErrorDialog(getMessage());
				else
					showEmiResult(map);
			}

		} catch (final Exception exception) {
		}
	}

	private void showEmiResult(final JSONObject map) {

		// The UI work is posted to the UI thread, whatever thread delivers the result.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				// EMI, total interest, total payment, principal %, interest %
				final String result[] = ((String) map.get("EMI")).split("@@@");

				emiText = result[0];
				totalInterestText = result[1];
				totalPaymentText = result[2];
				principalAmountText = result[3];
				interestAmountText = result[4];

				emiView.setText(emiText);
				totalInterestView.setText(totalInterestText);
				totalPaymentView.setText(totalPaymentText);
				final ArrayList<Entry> entries = new ArrayList<>();
				// The x-indexes 0 and 1 pair each value with the label at the same position in
				// labels.
				entries.add(new Entry(Float.parseFloat(principalAmountText), 0));
				entries.add(new Entry(Float.parseFloat(interestAmountText), 1));
				final ArrayList<String> labels = new ArrayList<>();
				labels.add("Principal %");
				labels.add("Interest %");
				final PieDataSet pieDataSet = new PieDataSet(entries,
						"EMI Calculator");

				PieData pieData = new PieData(labels, pieDataSet);
				// PercentFormatter shows each slice as a percentage on the chart.
				pieData.setValueFormatter(new PercentFormatter());
				// Clearing first discards the previous result's data before the new set is
				// attached.
				pieChart.clear();
				pieChart.setData(pieData);
				pieChart.setDescription("Break-up of Total Payment");
				pieChart.setDrawHoleEnabled(true);
				pieChart.setTransparentCircleRadius(35f);
				pieChart.setHoleRadius(35f);
				pieChart.getLegend().setEnabled(false);
				// The colours are applied to the data set after it is attached, and the chart uses
				// them on its next draw.
				pieDataSet.setColors(pieColors);
				pieData.setValueTextSize(13f);
				pieData.setValueTextColor(Color.WHITE);
				// Showing the card here reverses the hiding done when a seek bar is released.
				graphCard.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * The activity-level seek bar callbacks are empty, because each bar has its own anonymous
	 * listener set in onCreate.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
	}

	/**
	 * No compound button is registered with this activity in the code shown, so this callback has
	 * nothing to handle.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	}

	@Override
	public void onNothingSelected() {
	}

	@Override
	public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
