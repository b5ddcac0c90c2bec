/*
 * Keeps process-wide session and screen data in static fields, so one screen can leave values that
 * another reads later without passing them along. Simple session values sit in public fields,
 * while cached server replies are private Object slots behind static getter and setter pairs, and
 * each reader must cast back to the type the writer stored. No field is locked and nothing here
 * resets the values, so they last until overwritten or until the process ends.
 */
package com.ixrelor.mconnectuk;

import android.graphics.Color;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class AppState {

    public static String registrationSms = "";
    /**
     * Boxed and uninitialized, so it reads as null until assigned; unboxing it in an if test
     * before then throws NullPointerException.
     */
    public static Boolean loggedIn;
    public static String sessionId = "";
    public static String customerId = "";
    /**
     * Held as an int with a default of 5, unlike pinLength, which is text.
     */
    public static int sessionMinutes = 5;
    public static String customerName = "";
    public static String mobilePin = "";
    public static String loginToken = "";
    public static String deviceId = "";
    public static String mobileNo = "";
    /**
     * Plain public statics such as platformName and versionCode are not final, so any caller may
     * overwrite them for the rest of the process.
     */
    public static String platformName = "ANDROID";
    public static String versionCode = "1";
    /**
     * A market: scheme URI pointing at this package's store listing.
     */
    public static String playStoreUrl = "market://details?id=com.ixrelor.mconnectuk";
    /** UPD_FLG and the message of an update the bank offers (checkIMEI); empty when up to date. */
    public static String appUpdateAvailable = "";
    public static String appUpdateMessage = "";
    /** Set when the user picks a language, so screens know to redraw. */
    public static boolean languageChanged;
    /**
     * Stored as the String "4", so a caller comparing it with an entered PIN's length must parse
     * it first, and a non-numeric value would make Integer.parseInt throw.
     */
    public static String pinLength = "4";
    public static boolean refreshing;
    public static String randomSalt = "";
    public static String passwordSalt = "";

    /**
     * Primitive flags without an initializer start false; of the boolean fields, networkEnabled
     * and loggingEnabled alone start true.
     */
    public static boolean networkEnabled = true;
    public static boolean loggingEnabled = true;
    public static boolean firstRun;
    public static boolean secureMode;
    /**
     * These texts start as empty strings rather than null, so callers can test them with isEmpty()
     * until someone stores null.
     */
    public static String statusMessage = "";
    public static String errorMessage = "";
    public static String responseText = "";

    /**
     * Unlike most fields here, calendar and selectedDate have no initializer and stay null until
     * assigned.
     */
    public static Calendar calendar;
    public static String selectedAccount = "";
    public static String atoken = "";
    public static String routeId = "";
    /**
     * One list instance shared by every caller; items added through one reference are visible
     * through all others until the field is reassigned.
     */
    public static ArrayList<String> selectedItems = new ArrayList<>();
    public static String selectedDate;
    /**
     * Starts as one space, not empty, so an isEmpty() test treats it as set while a
     * trim().isEmpty() test treats it as blank.
     */
    public static String refNum = " ";

    /**
     * Server replies are held as Object; callers must cast them to the type they stored.
     */
    private static Object categoryMonthly;
    /**
     * All the Object slots are private, so other classes reach them only through the static
     * getters and setters; a cast to the wrong type on read fails with ClassCastException at the
     * caller, not here.
     */
    private static Object categorySummary;
    private static Object imageView;
    private static Object transactionHistory;
    private static Object statusView;
    private static Object rfiDetails;
    private static Object rfiValue;
    private static Object customerDetails;

    /**
     * Typefaces are null until loaded elsewhere; the list adapters pass boldFont and mediumFont
     * straight to setTypeface.
     */
    public static Typeface regularFont;
    public static Typeface boldFont;
    public static Typeface mediumFont;
    /**
     * Typed, unlike the Object slots, so readers need no cast; it is null until setAccountList
     * runs, and the setter keeps the caller's list itself, so later edits to that list show here.
     */
    private static ArrayList<HashMap<String, String>> accountList;
    public static String pushToken = "";
    public static String encryptionKeyText = "aaaaabbbbbbccccc";
    /**
     * Derived once, at class load, from the initial encryptionKeyText using the platform default
     * charset; assigning a new encryptionKeyText later leaves these bytes unchanged.
     */
    public static byte[] encryptionKey = encryptionKeyText.getBytes();

    /**
     * The three row lists start empty rather than null and are shared by every caller, so one
     * screen's rows stay visible to the next until cleared or replaced.
     */
    public static ArrayList<HashMap<String, String>> detailRows = new ArrayList<>();

    public static ArrayList<HashMap<String, String>> confirmationRows = new ArrayList<>();

    public static ArrayList<HashMap<String, String>> notifications = new ArrayList<>();

    /**
     * Public and also wrapped by getDataKey and setDataKey; both routes read and write this one
     * field.
     */
    public static String dataKey = "";

    public static Object getRfiValue() {
        return rfiValue;
    }

    public static Object getCategoryMonthly() {
        return categoryMonthly;
    }

    public static Object getCategorySummary() {
        return categorySummary;
    }

    public static Object getImageView() {
        return imageView;
    }

    public static Object getTransactionHistory() {
        return transactionHistory;
    }

    public static void setTransactionHistory(Object transactionHistory) {
        // Setters store the reference as given, with no copy or null check; passing null empties
        // the slot, and the matching getter then returns null.
        AppState.transactionHistory = transactionHistory;
    }

    public static void setCustomerDetails(Object customerDetails) {
        AppState.customerDetails = customerDetails;
    }

    public static void setAccountList(ArrayList<HashMap<String, String>> accountList) {
        AppState.accountList = accountList;
    }

    public static ArrayList<HashMap<String, String>> getAccountList() {
        return accountList;
    }

    private static Object bbpsServices;

    public static Object getBeneficiaries() {
        return beneficiaries;
    }

    public static void setBeneficiaries(Object beneficiaries) {
        AppState.beneficiaries = beneficiaries;
    }

    /**
     * These Object fields have no initializer, so declaring them after their accessors changes
     * nothing; each reads null until its setter runs.
     */
    private static Object beneficiaries;

    public static Object getRegisteredBillers() {
        return registeredBillers;
    }

    public static void setRegisteredBillers(Object registeredBillers) {
        AppState.registeredBillers = registeredBillers;
    }

    private static Object registeredBillers;

    public static Object getBillerServices() {
        return billerServices;
    }

    public static void setBillerServices(Object billerServices) {
        AppState.billerServices = billerServices;
    }

    private static Object billerServices;

    public static Object getFetchedBill() {
        return fetchedBill;
    }

    public static void setFetchedBill(Object fetchedBill) {
        AppState.fetchedBill = fetchedBill;
    }

    public static Object getBillerCategories() {
        return billerCategories;
    }

    public static void setBillerCategories(Object billerCategories) {
        AppState.billerCategories = billerCategories;
    }

    public static Object getCreditCards() {
        return creditCards;
    }

    public static void setCreditCards(Object creditCards) {
        AppState.creditCards = creditCards;
    }

    public static Object getDialogView() {
        return dialogView;
    }

    public static void setDialogView(Object dialogView) {
        AppState.dialogView = dialogView;
    }

    private static Object billerCategories;
    private static Object creditCards;
    private static Object fetchedBill;
    private static Object schemeTypes;
    private static Object dialogView;

    public static Object getDepositAccounts() {
        return depositAccounts;
    }

    public static void setDepositAccounts(Object depositAccounts) {
        AppState.depositAccounts = depositAccounts;
    }

    private static Object depositAccounts;

    public static Object getSchemeTypes() {
        return schemeTypes;
    }

    public static void setSchemeTypes(Object schemeTypes) {
        AppState.schemeTypes = schemeTypes;
    }

    public static Object getFilteredTransactions() {
        return filteredTransactions;
    }

    public static void setFilteredTransactions(Object filteredTransactions) {
        AppState.filteredTransactions = filteredTransactions;
    }

    private static Object filteredTransactions;

    private static Object finLimitServices;

    public static Object getFinLimitServices() {
        return finLimitServices;
    }

    public static void setFinLimitServices(Object finLimitServices) {
        AppState.finLimitServices = finLimitServices;
    }

    public static void setImageView(Object imageView) {
        AppState.imageView = imageView;
    }

    public static Object getCalculators() {
        return calculators;
    }

    public static void setCalculators(Object calculators) {
        AppState.calculators = calculators;
    }

    private static Object calculators;

    public static void setSpinnerView(Object spinnerView) {
        AppState.spinnerView = spinnerView;
    }

    public static Object getSpinnerView() {
        return spinnerView;
    }

    private static Object spinnerView;

    public static void setLinkedAccounts(Object linkedAccounts) {
        AppState.linkedAccounts = linkedAccounts;
    }

    public static void setCustomerMmids(Object customerMmids) {
        AppState.customerMmids = customerMmids;
    }

    private static Object linkedAccounts;
    private static Object customerMmids;
    private static Object userLimits;
    private static Object operatorServices;
    private static Object filterServices;

    public static void setPurposeCodes(Object purposeCodes) {
        AppState.purposeCodes = purposeCodes;
    }

    private static Object purposeCodes;

    public static Object getLinkedAccounts() {
        return linkedAccounts;
    }

    public static Object getCustomerMmids() {
        return customerMmids;
    }

    public static Object getUserLimits() {
        return userLimits;
    }

    public static void setUserLimits(Object userLimits) {
        AppState.userLimits = userLimits;
    }

    public static Object getOperatorServices() {
        return operatorServices;
    }

    public static void setOperatorServices(Object operatorServices) {
        AppState.operatorServices = operatorServices;
    }

    public static Object getCustomerDetails() {
        return customerDetails;
    }

    public static Object getFilterServices() {
        return filterServices;
    }

    public static void setFilterServices(Object filterServices) {
        AppState.filterServices = filterServices;
    }

    public static void setStatusView(Object statusView) {
        AppState.statusView = statusView;
    }

    public static Object getStatusView() {
        return statusView;
    }

    public static Object getBbpsServices() {
        return bbpsServices;
    }

    public static void setBbpsServices(Object bbpsServices) {
        AppState.bbpsServices = bbpsServices;
    }

    public static void setFromAccounts(Object fromAccounts) {
        AppState.fromAccounts = fromAccounts;
    }

    public static Object getFromAccounts() {
        return fromAccounts;
    }

    private static Object fromAccounts;

    public static Object getPurposeCodes() {
        return purposeCodes;
    }

    public static void setRfiDetails(Object rfiDetails) {
        AppState.rfiDetails = rfiDetails;
    }

    public static Object getRfiDetails() {
        return rfiDetails;
    }

    public static void setRfiValue(Object rfiValue) {
        AppState.rfiValue = rfiValue;
    }

    private static Object categoryDetails;

    public static void setCategoryMonthly(Object categoryMonthly) {
        AppState.categoryMonthly = categoryMonthly;
    }

    public static Object getCategoryDetails() {
        return categoryDetails;
    }

    public static void setCategoryDetails(Object categoryDetails) {
        AppState.categoryDetails = categoryDetails;
    }

    public static void setCategorySummary(Object categorySummary) {
        AppState.categorySummary = categorySummary;
    }

    public static String getDataKey() {
        return dataKey;
    }

    public static void setDataKey(String dataKey) {
        AppState.dataKey = dataKey;
    }

    private static Object accountDetails;

    public static Object getAccountDetails() {
        return accountDetails;
    }

    public static void setAccountDetails(Object accountDetails) {
        AppState.accountDetails = accountDetails;
    }

    private static Object miniStatement;

    public static void setMiniStatement(Object miniStatement) {
        AppState.miniStatement = miniStatement;
    }

    public static Object getMiniStatement() {
        return miniStatement;
    }

    static {
        Color.parseColor("#FFFFFF");
        Color.parseColor("#f5f1eb");
    }
}
