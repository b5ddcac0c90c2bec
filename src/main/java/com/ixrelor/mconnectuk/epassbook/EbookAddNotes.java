/*
 * Shows one passbook transaction passed in through intent extras and lets the user attach a
 * free-text note and, for entries not marked as credit, a spending category. onCreate binds and
 * fills the views once, picks view or input mode from whether TXN_NOTES already holds text, and
 * wires the click handlers. The save button and the category sheet's listener both lead into
 * saveNotesAndCategory, which updates the ACCOUNT_TRAN_NOTES row keyed by account number,
 * transaction date, transaction id and DTL_SL, then refreshes the views. A save sets
 * resultChanged, which makes closing the screen report RESULT_OK to the caller.
 */
package com.ixrelor.mconnectuk.epassbook;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrelor.mconnectuk.AppState;
import com.ixrelor.mconnectuk.R;
import com.ixrelor.mconnectuk.common.MConnectBaseActivity;
import com.ixrelor.mconnectuk.storage.DatabaseHelper;
import com.google.android.material.textfield.TextInputLayout;

import org.json.simple.JSONObject;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class EbookAddNotes extends MConnectBaseActivity {
    /**
     * Static handle to the most recently created instance; onResume copies it into appContext.
     */
    public static Activity activity;
    TextView tranDateText, tranAmountLabel, tranAmountText, tranTypeText, tranIdLabel, tranIdText, tranRemarksLabel,
            tranRemarksText, commentsLabel, commentsText, tranTypeLabel, transTypeText, instrumentNumLabel, instrumentNumText,
            tranSubTypeLabel, tranSubTypeText, tranValueDateLabel, tranValueDateText, changeCategoryText, editText;
    Button addCommentsButton, proceedButton, cancelButton;
    LinearLayout commentsLayout, addCommentsLayout;
    ImageView tagImage;
    View backButton;
    EditText remarksInput;
    LinearLayout tagLayout, editLayout;
    Bundle intentExtras;
    /**
     * Becomes true after saveNotesAndCategory runs its queries without an exception; closeScreen
     * and onBackPressed read it to decide whether to return RESULT_OK.
     */
    boolean resultChanged = false;
    /**
     * Rows of the lookup query in saveNotesAndCategory; only its size is used.
     */
    ArrayList<ContentValues> queryResult;
    private DatabaseHelper database;
    /**
     * One sheet instance is reused for every open, and showCategoryDialog replaces its listener
     * each time.
     */
    CategoryBottomSheet categoryDialog = new CategoryBottomSheet();
    /**
     * Last note written by this screen, kept so the edit view can refill the input with it; stays
     * empty until a note is saved here.
     */
    String savedRemarks = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each extra compared with equalsIgnoreCase below must be present: a missing one comes
        // back null, the call throws, and the catch at the end ends setup there, leaving later
        // views unfilled and later handlers unset.
        try {
            // Points the static handle and the inherited appContext at this screen.
            activity = EbookAddNotes.this;
            appContext = EbookAddNotes.this;
            database = new DatabaseHelper(this.getBaseContext());
            intentExtras = getIntent().getExtras();
            TextView titleText = (TextView) findViewById(R.id.title);
            // The title shows the account number from the ACNUM extra.
            titleText.setText(intentExtras.getString("ACNUM"));

            final Typeface rupeeType = Typeface.createFromAsset(getResources().getAssets(), "Rupee_Foradian.ttf");

            tranDateText = findViewById(R.id.tranDate);
            tranDateText.setTypeface(AppState.boldFont);

            tranAmountLabel = findViewById(R.id.lbltranAmount);
            tranAmountLabel.setTypeface(AppState.regularFont);
            tranAmountText = findViewById(R.id.tranAmount);
            tranAmountText.setTypeface(rupeeType);

            tranTypeText = findViewById(R.id.tranType);
            tranTypeText.setTypeface(AppState.boldFont);

            tranIdLabel = findViewById(R.id.lbltranId);
            tranIdLabel.setTypeface(AppState.regularFont);
            tranIdText = findViewById(R.id.tranId);
            tranIdText.setTypeface(AppState.boldFont);

            tranRemarksLabel = findViewById(R.id.lbltranRemarks);
            tranRemarksLabel.setTypeface(AppState.regularFont);
            tranRemarksText = findViewById(R.id.tranRemarks);
            tranRemarksText.setTypeface(AppState.boldFont);

            transTypeText = findViewById(R.id.transtype);
            transTypeText.setTypeface(AppState.boldFont);
            tranTypeLabel = findViewById(R.id.lbltrantype);
            tranTypeLabel.setTypeface(AppState.regularFont);

            instrumentNumLabel = findViewById(R.id.lblinstrumentnum);
            instrumentNumLabel.setTypeface(AppState.regularFont);
            instrumentNumText = findViewById(R.id.instrumentnum);
            instrumentNumText.setTypeface(AppState.boldFont);

            tranSubTypeLabel = findViewById(R.id.lbltransubtype);
            tranSubTypeLabel.setTypeface(AppState.regularFont);
            tranSubTypeText = findViewById(R.id.transubtype);
            tranSubTypeText.setTypeface(AppState.boldFont);

            tranValueDateText = findViewById(R.id.tranvaluedate);
            tranValueDateText.setTypeface(AppState.boldFont);
            tranValueDateLabel = findViewById(R.id.lbltranvaluedate);
            tranValueDateLabel.setTypeface(AppState.regularFont);

            commentsLabel = findViewById(R.id.lblcomments);
            commentsLabel.setTypeface(AppState.regularFont);
            commentsText = findViewById(R.id.comments);
            commentsText.setTypeface(AppState.boldFont);

            editText = findViewById(R.id.edit);
            editText.setTypeface(AppState.boldFont);

            addCommentsButton = findViewById(R.id.addcomments);
            addCommentsButton.setTypeface(AppState.boldFont);

            proceedButton = findViewById(R.id.proceed);
            proceedButton.setTypeface(AppState.boldFont);

            cancelButton = findViewById(R.id.cancel);
            cancelButton.setTypeface(AppState.boldFont);

            tagImage = findViewById(R.id.tag);
            tagLayout = findViewById(R.id.tagLayout);
            editLayout = findViewById(R.id.editLayout);

            changeCategoryText = findViewById(R.id.changecategory);
            changeCategoryText.setTypeface(AppState.boldFont);

            // Credit entries (Credit or C, any case) get no category tag; INVISIBLE keeps the
            // layout's space so the row does not shift.
            if (intentExtras.getString("TXN_DB_CR").equalsIgnoreCase("Credit") ||
                    intentExtras.getString("TXN_DB_CR").equalsIgnoreCase("C")) {
                tagLayout.setVisibility(View.INVISIBLE);
            }

            // Debit shows Dr in red and credit shows Cr in green; any other value leaves the type
            // text and colours as the layout defines them.
            if (intentExtras.getString("TXN_DB_CR").equalsIgnoreCase("Debit") ||
                    intentExtras.getString("TXN_DB_CR").equalsIgnoreCase("D")) {
                tranTypeText.setText("Dr");
                tranTypeText.setTextColor(getResources().getColor(R.color.red));
                tranAmountText.setTextColor(getResources().getColor(R.color.red));
            } else if (intentExtras.getString("TXN_DB_CR").equalsIgnoreCase("Credit") ||
                    intentExtras.getString("TXN_DB_CR").equalsIgnoreCase("C")) {
                tranTypeText.setText("Cr");
                tranTypeText.setTextColor(getResources().getColor(R.color.green));
                tranAmountText.setTextColor(getResources().getColor(R.color.green));
            }

            commentsLayout = findViewById(R.id.commentsLayout);
            addCommentsLayout = findViewById(R.id.addcommentsLayout);
            TextInputLayout remarksLayout = findViewById(R.id.remarksLayout);
            remarksInput = findViewById(R.id.remarks);

            // Appends only the time of day from TRAN_ORDERBY: a value ending in 143005 shows as
            // 14:30, and an unparsable one adds just a trailing space.
            tranDateText.setText(intentExtras.getString("TRNDATE") + " " + formatTime(intentExtras.getString("TRAN_ORDERBY")));
            // The amount is prefixed with a backtick character and drawn in the typeface loaded
            // from the font asset above.
            tranAmountText.setText("`" + intentExtras.getString("TXN_AMT"));
            tranIdText.setText(intentExtras.getString("TXN_ID"));
            tranRemarksText.setText(intentExtras.getString("TXN_NARRATION"));
            commentsText.setText(intentExtras.getString("TXN_NOTES"));
            tranValueDateText.setText(intentExtras.getString("TXN_VALUE_DATE"));

            // Known codes keep the code and add a label, so T becomes T-Transfer; unknown codes
            // show only Other, without the code.
            if (intentExtras.getString("TRAN_TYPE").equalsIgnoreCase("T")) {
                transTypeText.setText(intentExtras.getString("TRAN_TYPE") + "-Transfer");
            } else if (intentExtras.getString("TRAN_TYPE").equalsIgnoreCase("C")) {
                transTypeText.setText(intentExtras.getString("TRAN_TYPE") + "-Cash");
            } else if (intentExtras.getString("TRAN_TYPE").equalsIgnoreCase("L")) {
                transTypeText.setText(intentExtras.getString("TRAN_TYPE") + "-Clearing");
            } else {
                transTypeText.setText("Other");
            }

            // Same pattern as the type: NP becomes NP-Cash Payment, and any unlisted code shows
            // Other.
            if (intentExtras.getString("TRAN_SUB_TYPE").equalsIgnoreCase("BI")) {
                tranSubTypeText.setText(intentExtras.getString("TRAN_SUB_TYPE") + "-Bank Induced");
            } else if (intentExtras.getString("TRAN_SUB_TYPE").equalsIgnoreCase("CI")) {
                tranSubTypeText.setText(intentExtras.getString("TRAN_SUB_TYPE") + "-Customer Induced");
            } else if (intentExtras.getString("TRAN_SUB_TYPE").equalsIgnoreCase("NP")) {
                tranSubTypeText.setText(intentExtras.getString("TRAN_SUB_TYPE") + "-Cash Payment");
            } else if (intentExtras.getString("TRAN_SUB_TYPE").equalsIgnoreCase("NR")) {
                tranSubTypeText.setText(intentExtras.getString("TRAN_SUB_TYPE") + "-Cash Receipt");
            } else {
                tranSubTypeText.setText("Other");
            }

            if (intentExtras.getString("INSTRUMENT_NUM").equalsIgnoreCase("")) {
                instrumentNumText.setText("NA");
            } else {
                instrumentNumText.setText(intentExtras.getString("INSTRUMENT_NUM"));
            }

            // An empty string and the literal text null both count as no note. With no note, only
            // the add path is offered; with a note, it appears in the read-only text and is
            // preloaded into the input for editing.
            if (intentExtras.getString("TXN_NOTES").equalsIgnoreCase("") || intentExtras.getString("TXN_NOTES").equalsIgnoreCase("null")) {
                editLayout.setVisibility(View.GONE);
            } else {
                addCommentsButton.setVisibility(View.GONE);
                addCommentsLayout.setVisibility(View.GONE);
                commentsLayout.setVisibility(View.VISIBLE);
                editLayout.setVisibility(View.VISIBLE);
                remarksInput.setText(intentExtras.getString("TXN_NOTES"));
                commentsText.setText(intentExtras.getString("TXN_NOTES"));
            }

            // The icon is set only for a real category; otherwise the tag keeps the image from the
            // layout.
            if (!(intentExtras.getString("TXN_CATEGORY").equalsIgnoreCase("")) &&
                    !(intentExtras.getString("TXN_CATEGORY").equalsIgnoreCase("null"))) {
                setCategoryIcon(intentExtras.getString("TXN_CATEGORY"));
            }

            // Add and edit both open the input, proceed saves, cancel leaves input mode without
            // saving, the tag opens the category sheet and back closes the screen.
            addCommentsButton.setOnClickListener(v -> showAddCommentsView(v));
            editLayout.setOnClickListener(v -> showEditCommentsView(v));
            proceedButton.setOnClickListener(v -> saveRemarks(v));
            cancelButton.setOnClickListener(v -> refreshCommentsVisibility(v));
            tagLayout.setOnClickListener(v -> showCategoryDialog(v));
            backButton = findViewById(R.id.back);
            backButton.setOnClickListener(v -> closeScreen(v));

        } catch (Exception e) {
        }
    }

    /**
     * Switches to input mode: hides the add button, the read-only note and the edit link, and
     * shows the input block.
     */
    private void showAddCommentsView(View view) {
        addCommentsButton.setVisibility(View.GONE);
        addCommentsLayout.setVisibility(View.VISIBLE);
        commentsLayout.setVisibility(View.GONE);
        editLayout.setVisibility(View.GONE);
    }

    /**
     * Does the same switch as showAddCommentsView, then refills the input with the last saved
     * note, replacing text typed during a cancelled edit; before any save here the input keeps
     * whatever it already holds.
     */
    private void showEditCommentsView(View view) {
        try {
            addCommentsButton.setVisibility(View.GONE);
            addCommentsLayout.setVisibility(View.VISIBLE);
            commentsLayout.setVisibility(View.GONE);
            editLayout.setVisibility(View.GONE);
            if (!savedRemarks.equalsIgnoreCase("")) {
                remarksInput.setText(savedRemarks);
            }
        } catch (Exception e) {
        }
    }

    private void saveRemarks(View view) {
        // Stops without saving when the base-class validateLength check on the remarks field
        // fails.
        if (!(validateLength(R.id.remarks, getResources().getString(R.string.lblremarktag), false, 0))) {
            return;
        }
        // The empty category argument tells saveNotesAndCategory to leave TXN_CATEGORY unchanged.
        saveNotesAndCategory(String.valueOf(remarksInput.getText()), "");
    }

    private void refreshCommentsVisibility(View view) {
        // Decides from the note given at launch plus the current input, not from savedRemarks:
        // with no launch note and an empty input it returns to the add button, otherwise to
        // read-only mode showing whatever commentsText last received.
        if ((intentExtras.getString("TXN_NOTES").equalsIgnoreCase("") ||
                intentExtras.getString("TXN_NOTES").equalsIgnoreCase("null")) &&
                        remarksInput.getText().toString().equalsIgnoreCase("")) {
            addCommentsButton.setVisibility(View.VISIBLE);
            addCommentsLayout.setVisibility(View.GONE);
            commentsLayout.setVisibility(View.GONE);
            editLayout.setVisibility(View.GONE);
        } else {
            addCommentsButton.setVisibility(View.GONE);
            addCommentsLayout.setVisibility(View.GONE);
            commentsLayout.setVisibility(View.VISIBLE);
            editLayout.setVisibility(View.VISIBLE);
        }
    }

    private void saveCategory(String txnCategory) {
        // The empty notes argument means only the category column is written; the sheet is
        // dismissed after the save attempt.
        saveNotesAndCategory("", txnCategory);
        categoryDialog.dismiss();
    }

    private void showCategoryDialog(View view) {
        // The listener receives the category name picked in the sheet and saves it at once.
        categoryDialog.setListener(category -> saveCategory(category));
        categoryDialog.setCancelable(true);
        categoryDialog.show(this.getSupportFragmentManager(), "CATEGORY");
    }

    private void closeScreen(View view) {
        // Without a save no result is set, so the caller gets the platform default of
        // RESULT_CANCELED.
        if (resultChanged) {
            setResult(Activity.RESULT_OK, new Intent());
        }
        this.finish();
    }

    @Override
    public void onBackPressed() {
        // After a save, back finishes with RESULT_OK instead of using the inherited back handling.
        if (resultChanged) {
            setResult(Activity.RESULT_OK, new Intent());
            this.finish();
            return;
        }
        super.onBackPressed();
    }

    /**
     * Matching is exact and case-sensitive, unlike the equalsIgnoreCase checks elsewhere; an
     * unlisted name returns without changing the current image.
     */
    private void setCategoryIcon(String txnCategory) {
        switch (txnCategory) {
            case "Savings":
                tagImage.setImageResource(R.mipmap.ic_savings);
                break;
            case "Food":
                tagImage.setImageResource(R.mipmap.ic_foodd);
                break;
            case "Transportation":
                tagImage.setImageResource(R.mipmap.ic_transportationn);
                break;
            case "Miscellaneous":
                tagImage.setImageResource(R.mipmap.ic_miscc);
                break;
            case "Utility":
                tagImage.setImageResource(R.mipmap.ic_utilitiess);
                break;
            case "Entertainment":
                tagImage.setImageResource(R.mipmap.ic_entertainments);
                break;
            case "Mobile Recharge":
                tagImage.setImageResource(R.mipmap.ic_mob_rechh);
                break;
            case "Household":
                tagImage.setImageResource(R.mipmap.ic_houseoldd);
                break;
            case "Personal":
                tagImage.setImageResource(R.mipmap.ic_personal);
                break;
            default:
                return;
        }
    }

    // Updates only an already stored note row; an empty argument leaves that column unchanged
    private void saveNotesAndCategory(String txnNotes, String txnCategory) {
        try {
            database.open();
            // Looks up the row on four keys. Text keys go through sqlText, which quotes and
            // escapes them, and DTL_SL goes through sqlNumber, which passes plain integers
            // unquoted.
            queryResult = database.query("SELECT * FROM ACCOUNT_TRAN_NOTES  WHERE ACC_NUM = " + sqlText(intentExtras.getString("ACNUM"))
                    + " AND  TRAN_DATE = " + sqlText(intentExtras.getString("TRNDATE")) + " AND  TXN_ID = "
                    + sqlText(intentExtras.getString("TXN_ID")) + " AND  DTL_SL = " + sqlNumber(intentExtras.getString("DTL_SL")));

            // With no matching row nothing is written, because this method only updates.
            if (queryResult.size() > 0) {

                if (!txnNotes.equalsIgnoreCase("")) {
                    // Single quotes in the note are doubled inside the literal, so the note it's
                    // is written as 'it''s'.
                    database.query("UPDATE ACCOUNT_TRAN_NOTES SET TXN_NOTES = '" + txnNotes.replace("'", "''") + "'  WHERE ACC_NUM="
                            + sqlText(intentExtras.getString("ACNUM")) + " AND  TRAN_DATE=" + sqlText(intentExtras.getString("TRNDATE"))
                            + " AND  TXN_ID = " + sqlText(intentExtras.getString("TXN_ID")) + " AND  DTL_SL= "
                            + sqlNumber(intentExtras.getString("DTL_SL")));
                }

                if (!txnCategory.equalsIgnoreCase("")) {
                    database.query("UPDATE ACCOUNT_TRAN_NOTES SET TXN_CATEGORY = '" + txnCategory.replace("'", "''") + "'  WHERE ACC_NUM="
                            + sqlText(intentExtras.getString("ACNUM")) + " AND  TRAN_DATE=" + sqlText(intentExtras.getString("TRNDATE"))
                            + " AND  TXN_ID=" + sqlText(intentExtras.getString("TXN_ID")) + " AND  DTL_SL= "
                            + sqlNumber(intentExtras.getString("DTL_SL")));
                }
            }

            // Set even when the lookup found no row, as long as nothing threw.
            resultChanged = true;
        } catch (Exception e) {
        } finally {

            // The finally block runs whether or not the queries succeeded, so the icon and note
            // views update from the arguments in either case.
            database.close();

            if (!txnCategory.equalsIgnoreCase("")) {
                setCategoryIcon(txnCategory);
            }

            // A saved note switches the screen to read-only mode and is copied into savedRemarks
            // and the input, so a later edit starts from it.
            if (!txnNotes.equalsIgnoreCase("")) {
                addCommentsButton.setVisibility(View.GONE);
                addCommentsLayout.setVisibility(View.GONE);
                commentsLayout.setVisibility(View.VISIBLE);
                editLayout.setVisibility(View.VISIBLE);
                commentsText.setText(txnNotes);
                savedRemarks = txnNotes;
                remarksInput.setText(txnNotes);
            }
        }
    }

    /**
     * String.valueOf turns null into the text null before escaping, so a missing extra matches the
     * literal 'null'; sqlEscapeString wraps the value in single quotes and doubles any inside, so
     * ab'c becomes 'ab''c'.
     */
    private static String sqlText(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Returns the SQL word NULL for null, the value as-is when Long.parseLong accepts it (12 stays
     * 12, -3 stays -3), and a quoted, escaped string otherwise, so 12a becomes '12a'.
     */
    private static String sqlNumber(String value) {
        if (value == null) {
            return "NULL";
        }
        try {
            Long.parseLong(value);
            return value;
        } catch (NumberFormatException e) {
            return DatabaseUtils.sqlEscapeString(value);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Points appContext back at this screen each time it returns to the front, then asks the
        // base class whether the session is still valid and shows the expiry message if it is not.
        appContext = activity;
        if (!isSessionValid()) {
            showErrorAndRestart("Session Expired! Please LOGIN again");
        }
    }

    @Override
    public JSONObject buildParams(String apiName, JSONObject params) {
        // Adds no request parameters and returns the incoming object unchanged.
        return params;
    }

    @Override
    public void handleResult(String apiName, JSONObject params) {

    }

    /**
     * Parses a 14-digit yyyyMMddHHmmss value and keeps only HH:mm, using a fixed US locale so the
     * format does not follow the device settings. A null, short or malformed value yields an empty
     * string.
     */
    private String formatTime(String dateString) {
        String outputDate = "";
        try {
            DateFormat inputFormat = new SimpleDateFormat("yyyyMMddHHmmss", new Locale("en", "US"));
            DateFormat outputFormat = new SimpleDateFormat("HH:mm", new Locale("en", "US"));
            Date Date;
            Date = inputFormat.parse(dateString);
            outputDate = outputFormat.format(Date);
        } catch (Exception e) {

        }
        return outputDate;
    }
}
