package com.ixrelor.mconnectuk;

import android.graphics.Color;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Process-wide static state shared across screens; values last until the process ends and are not
 * saved.
 */
public class AppState {

    public static String registrationSms = "";
    /**
     * Boxed Boolean, so it is null until it is assigned.
     */
    public static Boolean loggedIn;
    public static String sessionId = "";
    public static String customerId = "";
    /**
     * Mutable static default of 5; any screen can change it for all others.
     */
    public static int sessionMinutes = 5;
    public static String customerName = "";
    public static String mobilePin = "";
    public static String loginToken = "";
    public static String deviceId = "";
    public static String mobileNo = "";
    public static String platformName = "ANDROID";
    public static String versionCode = "1";
    public static String playStoreUrl = "market://details?id=com.ixrelor.mconnectuk";
    /** UPD_FLG and the message of an update the bank offers (checkIMEI); empty when up to date. */
    public static String appUpdateAvailable = "";
    public static String appUpdateMessage = "";
    /** Set when the user picks a language, so screens know to redraw. */
    public static boolean languageChanged;
    public static String pinLength = "4";
    public static boolean refreshing;
    public static String randomSalt = "";
    public static String passwordSalt = "";

    public static boolean networkEnabled = true;
    public static boolean loggingEnabled = true;
    public static boolean firstRun;
    public static boolean secureMode;
    public static String statusMessage = "";
    public static String errorMessage = "";
    public static String responseText = "";

    public static Calendar calendar;
    public static String selectedAccount = "";
    public static String atoken = "";
    public static String routeId = "";
    public static ArrayList<String> selectedItems = new ArrayList<>();
    public static String selectedDate;
    public static String refNum = " ";

    /**
     * View references are held as Object; callers must cast them to the type they stored.
     */
    private static Object tabView;
    private static Object listView;
    private static Object imageView;
    private static Object nextButton;
    private static Object statusView;
    private static Object sessionView;
    private static Object tokenView;
    private static Object contentView;

    public static Typeface regularFont;
    public static Typeface boldFont;
    public static Typeface mediumFont;
    private static ArrayList<HashMap<String, String>> accountList;
    public static String pushToken = "";
    /**
     * Key bytes come from the platform default charset via getBytes().
     */
    public static String encryptionKeyText = "aaaaabbbbbbccccc";
    /**
     * Computed once when the class loads; later changes to encryptionKeyText do not update this
     * array.
     */
    public static byte[] encryptionKey = encryptionKeyText.getBytes();

    /**
     * These lists start empty but not null, unlike accountList, which stays null until
     * setAccountList is called.
     */
    public static ArrayList<HashMap<String, String>> beneficiaryList = new ArrayList<>();

    public static ArrayList<HashMap<String, String>> cardList = new ArrayList<>();

    public static ArrayList<HashMap<String, String>> transactionList = new ArrayList<>();

    public static String dataKey = "";

    public static Object getTokenView() {
        return tokenView;
    }

    public static Object getTabView() {
        return tabView;
    }

    public static Object getListView() {
        return listView;
    }

    public static Object getImageView() {
        return imageView;
    }

    public static Object getNextButton() {
        return nextButton;
    }

    public static void setNextButton(Object nextButton) {
        AppState.nextButton = nextButton;
    }

    public static void setContentView(Object contentView) {
        AppState.contentView = contentView;
    }

    /**
     * Stores the caller's list reference, so later changes to that list are visible here.
     */
    public static void setAccountList(ArrayList<HashMap<String, String>> accountList) {
        AppState.accountList = accountList;
    }

    public static ArrayList<HashMap<String, String>> getAccountList() {
        return accountList;
    }

    private static Object messageView;

    public static Object getCancelButton() {
        return cancelButton;
    }

    public static void setCancelButton(Object cancelButton) {
        AppState.cancelButton = cancelButton;
    }

    private static Object cancelButton;

    public static Object getSubmitButton() {
        return submitButton;
    }

    public static void setSubmitButton(Object submitButton) {
        AppState.submitButton = submitButton;
    }

    private static Object submitButton;

    public static Object getDialogTitleView() {
        return dialogTitleView;
    }

    public static void setDialogTitleView(Object dialogTitleView) {
        AppState.dialogTitleView = dialogTitleView;
    }

    private static Object dialogTitleView;

    public static Object getConfirmView() {
        return confirmView;
    }

    public static void setConfirmView(Object confirmView) {
        AppState.confirmView = confirmView;
    }

    public static Object getErrorView() {
        return errorView;
    }

    public static void setErrorView(Object errorView) {
        AppState.errorView = errorView;
    }

    public static Object getWarningView() {
        return warningView;
    }

    public static void setWarningView(Object warningView) {
        AppState.warningView = warningView;
    }

    public static Object getDialogView() {
        return dialogView;
    }

    public static void setDialogView(Object dialogView) {
        AppState.dialogView = dialogView;
    }

    private static Object errorView;
    private static Object warningView;
    private static Object confirmView;
    private static Object infoView;
    private static Object dialogView;

    public static Object getCloseButton() {
        return closeButton;
    }

    public static void setCloseButton(Object closeButton) {
        AppState.closeButton = closeButton;
    }

    private static Object closeButton;

    public static Object getInfoView() {
        return infoView;
    }

    public static void setInfoView(Object infoView) {
        AppState.infoView = infoView;
    }

    public static Object getProgressView() {
        return progressView;
    }

    public static void setProgressView(Object progressView) {
        AppState.progressView = progressView;
    }

    private static Object progressView;

    private static Object panelView;

    public static Object getPanelView() {
        return panelView;
    }

    public static void setPanelView(Object panelView) {
        AppState.panelView = panelView;
    }

    public static void setImageView(Object imageView) {
        AppState.imageView = imageView;
    }

    public static Object getButtonView() {
        return buttonView;
    }

    public static void setButtonView(Object buttonView) {
        AppState.buttonView = buttonView;
    }

    private static Object buttonView;

    public static void setSpinnerView(Object spinnerView) {
        AppState.spinnerView = spinnerView;
    }

    public static Object getSpinnerView() {
        return spinnerView;
    }

    private static Object spinnerView;

    public static void setHelpView(Object helpView) {
        AppState.helpView = helpView;
    }

    public static void setNoticeView(Object noticeView) {
        AppState.noticeView = noticeView;
    }

    private static Object helpView;
    private static Object noticeView;
    private static Object toolbarView;
    private static Object backButton;
    private static Object cardView;

    public static void setHeaderView(Object headerView) {
        AppState.headerView = headerView;
    }

    private static Object headerView;

    public static Object getHelpView() {
        return helpView;
    }

    public static Object getNoticeView() {
        return noticeView;
    }

    public static Object getToolbarView() {
        return toolbarView;
    }

    public static void setToolbarView(Object toolbarView) {
        AppState.toolbarView = toolbarView;
    }

    public static Object getBackButton() {
        return backButton;
    }

    public static void setBackButton(Object backButton) {
        AppState.backButton = backButton;
    }

    public static Object getContentView() {
        return contentView;
    }

    public static Object getCardView() {
        return cardView;
    }

    public static void setCardView(Object cardView) {
        AppState.cardView = cardView;
    }

    public static void setStatusView(Object statusView) {
        AppState.statusView = statusView;
    }

    public static Object getStatusView() {
        return statusView;
    }

    public static Object getMessageView() {
        return messageView;
    }

    public static void setMessageView(Object messageView) {
        AppState.messageView = messageView;
    }

    public static void setLabelView(Object labelView) {
        AppState.labelView = labelView;
    }

    public static Object getLabelView() {
        return labelView;
    }

    private static Object labelView;

    public static Object getHeaderView() {
        return headerView;
    }

    public static void setSessionView(Object sessionView) {
        AppState.sessionView = sessionView;
    }

    public static Object getSessionView() {
        return sessionView;
    }

    public static void setTokenView(Object tokenView) {
        AppState.tokenView = tokenView;
    }

    private static Object footerView;

    public static void setTabView(Object tabView) {
        AppState.tabView = tabView;
    }

    public static Object getFooterView() {
        return footerView;
    }

    public static void setFooterView(Object footerView) {
        AppState.footerView = footerView;
    }

    public static void setListView(Object listView) {
        AppState.listView = listView;
    }

    public static String getDataKey() {
        return dataKey;
    }

    public static void setDataKey(String dataKey) {
        AppState.dataKey = dataKey;
    }

    private static Object sideView;

    public static Object getSideView() {
        return sideView;
    }

    public static void setSideView(Object sideView) {
        AppState.sideView = sideView;
    }

    private static Object menuView;

    public static void setMenuView(Object menuView) {
        AppState.menuView = menuView;
    }

    public static Object getMenuView() {
        return menuView;
    }

    static {
        // Results are discarded; the calls only check that the color strings parse when the class
        // loads.
        Color.parseColor("#FFFFFF");
        Color.parseColor("#f5f1eb");
    }
}
