package server;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Part of the stand-in bank server: service requests and premium services. Cheque books, cheque
 * status and stop (sections "cheque_books", "cheques"), statements, interest certificates and
 * Form 26AS, Aadhaar seeding, e-mail change (all recorded in "service_requests"), opening fixed
 * and recurring deposits (schemes in "deposit_schemes"; a deposit is a new TDA / RD row of
 * "accounts", which AccountOps lists as the deposit receipts), debit cards and mVisa ("cards",
 * "merchants").
 */
@SuppressWarnings("unchecked")
public class RequestOps {

    static void register(BankServer server) {
        final Bank bank = server.bank();
        server.register("validateService:CHQBKREQ", (session, request, reply) -> chequeBook(bank, session, request, reply));
        server.register("validateService:AADHAR", (session, request, reply) -> aadhaar(bank, session, request, reply));
        server.register("validateService:EMAILUPDT", (session, request, reply) -> email(bank, session, request, reply));
        server.register("validateService:FDOPEN", (session, request, reply) -> openDeposit(bank, session, request, reply, "FD"));
        server.register("validateService:RDOPEN", (session, request, reply) -> openDeposit(bank, session, request, reply, "RD"));
        server.register("validateService:MVISA", (session, request, reply) -> mVisaPay(bank, session, request, reply));
        server.register("getChequeStatus_ISO", (session, request, reply) -> cheque(bank, session, request, reply));
        server.register("generateAcntStmt", (session, request, reply) -> statement(bank, session, request, reply));
        server.register("generateForm26AS", (session, request, reply) -> form26as(bank, session, request, reply));
        server.register("getCertFinYrList", (session, request, reply) -> reply.put("MESSAGE", financialYears()));
        server.register("generateIntCert", (session, request, reply) -> certificate(bank, session, request, reply));
        server.register("getCustEMailID", (session, request, reply) ->
                reply.put("EMAIL_ID", SetupOps.customer(bank, session, request).get("EMAIL")));
        server.register("getFDSchemeType", (session, request, reply) -> reply.put("DBCARDLIST", bank.findAll("deposit_schemes", "TYPE", "FD")));
        server.register("getRDSchemeType", (session, request, reply) -> reply.put("DBCARDLIST", bank.findAll("deposit_schemes", "TYPE", "RD")));
        server.register("getFdRoiDetails", (session, request, reply) -> rate(bank, request, reply));
        server.register("getRdRoiDetails", (session, request, reply) -> rate(bank, request, reply));
        server.register("getDebitCardList", (session, request, reply) -> cards(bank, session, request, reply));
        server.register("hotlistDebitCard", (session, request, reply) -> hotlist(bank, session, request, reply));
        server.register("mVisaCardReg", (session, request, reply) -> mVisaRegister(bank, session, request, reply));
    }

    private static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    private static double amount(Object value) throws BankException {
        try {
            return Double.parseDouble(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            throw new BankException("Please enter a valid amount");
        }
    }

    private static Date date(Object text) throws BankException {
        SimpleDateFormat format = new SimpleDateFormat(SetupOps.DATE);
        format.setLenient(false);
        try {
            return format.parse(String.valueOf(text));
        } catch (ParseException e) {
            throw new BankException("Invalid date " + text);
        }
    }

    /** Records the request; its reference number. */
    static String record(Bank bank, JSONObject customer, String serviceCode, Object acNo, String details) {
        JSONArray requests = bank.section("service_requests");
        JSONObject row = new JSONObject();
        row.put("REF_NO", String.format("SR%06d", requests.size() + 1));
        row.put("CUST_ID", customer.get("CUST_ID"));
        row.put("SERVICE_CODE", serviceCode);
        row.put("AC_NO", acNo);
        row.put("DETAILS", details);
        row.put("DATE", SetupOps.today());
        requests.add(row);
        return String.valueOf(row.get("REF_NO"));
    }

    /** A receipt's reply: TranDate and RefNo "<first>~<second>". */
    private static void receipt(JSONObject reply, String first, String second) {
        reply.put("TranDate", SetupOps.today());
        reply.put("RefNo", first + "~" + second);
    }

    /** Moves the amount (negative: a debit) on the account's balance and books it; its TXN_ID. */
    static String post(Bank bank, JSONObject account, double amount, String narration, String serviceCode) {
        double balance = Double.parseDouble(String.valueOf(account.get("AVL_BAL"))) + amount;
        account.put("AVL_BAL", money(balance));
        JSONArray transactions = bank.section("transactions");
        JSONObject txn = new JSONObject();
        txn.put("TXN_ID", String.format("T%06d", transactions.size() + 1));
        txn.put("AC_NO", account.get("AC_NO"));
        txn.put("TXN_DATE", SetupOps.today());
        txn.put("TXN_NARRATION", narration);
        txn.put("TXN_AMT", money(Math.abs(amount)));
        txn.put("TXN_DB_CR", amount < 0 ? "D" : "C");
        txn.put("BAL_AFTER_TXN", money(balance));
        txn.put("SERVICE_CODE", serviceCode);
        transactions.add(txn);
        return String.valueOf(txn.get("TXN_ID"));
    }

    private static JSONObject transferAccount(Bank bank, JSONObject customer, Object acNo) throws BankException {
        JSONObject account = SetupOps.ownAccount(bank, customer, acNo);
        String type = String.valueOf(account.get("AC_TYPE"));
        if (!SetupOps.isLinked(account) || !(type.equals("SBA") || type.equals("CAA") || type.equals("ODA"))) {
            throw new BankException("Account " + acNo + " cannot be used for this service");
        }
        return account;
    }

    private static void debitable(JSONObject account, double amount) throws BankException {
        if (amount <= 0) {
            throw new BankException("Please enter a valid amount");
        }
        if (Double.parseDouble(String.valueOf(account.get("AVL_BAL"))) < amount) {
            throw new BankException("Insufficient balance");
        }
    }

    static void chequeBook(Bank bank, Session session, JSONObject request, JSONObject reply) throws BankException {
        JSONObject customer = SetupOps.customer(bank, session, request);
        SetupOps.checkMpin(session, customer, request);
        JSONObject account = transferAccount(bank, customer, request.get("ACNT_NUMBER"));
        String books = String.valueOf(request.get("NO_OF_BOOKS"));
        String ref = record(bank, customer, "CHQBKREQ", account.get("AC_NO"), books + " book(s) to address type " + request.get("ADDR_TYPE"));
        receipt(reply, ref, "Your request for " + books + " cheque book(s) for account " + account.get("AC_NO")
                + " is registered. It will be sent to your communication address.");
    }

    static void aadhaar(Bank bank, Session session, JSONObject request, JSONObject reply) throws BankException {
        JSONObject customer = SetupOps.customer(bank, session, request);
        SetupOps.checkMpin(session, customer, request);
        JSONObject account = SetupOps.ownAccount(bank, customer, request.get("ACNT_NUMBER"));
        String number = String.valueOf(request.get("AADHAR_NUMBER"));
        if (!number.matches("[0-9]{12}")) {
            throw new BankException("Invalid Aadhaar Number");
        }
        account.put("AADHAAR_NO", number);
        String ref = record(bank, customer, "AADHAR", account.get("AC_NO"), number);
        receipt(reply, ref, "Aadhaar number XXXXXXXX" + number.substring(8) + " is seeded to account " + account.get("AC_NO") + ".");
    }

    static void email(Bank bank, Session session, JSONObject request, JSONObject reply) throws BankException {
        JSONObject customer = SetupOps.customer(bank, session, request);
        SetupOps.checkMpin(session, customer, request);
        String newEmail = String.valueOf(request.get("NEW_EMAIL_ID")).trim();
        if (!String.valueOf(customer.get("EMAIL")).equalsIgnoreCase(String.valueOf(request.get("OLD_EMAIL_ID")))) {
            throw new BankException("Existing email ID does not match our records");
        }
        if (!newEmail.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new BankException("Please enter valid Email ID");
        }
        customer.put("EMAIL", newEmail);
        receipt(reply, "EMAILUPDT", record(bank, customer, "EMAILUPDT", "", newEmail));
    }

    /**
     * Cheque leaves come from the account's cheque books; REQ_STATUS "I" tells the state of one
     * (paid, stopped or not presented), "S" stops one that is not paid.
     */
    static void cheque(Bank bank, Session session, JSONObject request, JSONObject reply) throws BankException {
        JSONObject customer = SetupOps.customer(bank, session, request);
        JSONObject account = SetupOps.ownAccount(bank, customer, request.get("ACC_NUM"));
        String number = String.valueOf(request.get("CHQ_NUM")).trim();
        boolean issued = false;
        for (JSONObject book : bank.findAll("cheque_books", "AC_NO", String.valueOf(account.get("AC_NO")))) {
            issued |= number.matches("[0-9]+") && Long.parseLong(number) >= Long.parseLong(String.valueOf(book.get("FIRST")))
                    && Long.parseLong(number) <= Long.parseLong(String.valueOf(book.get("LAST")));
        }
        if (!issued) {
            throw new BankException("Cheque number " + number + " is not issued for account " + account.get("AC_NO"));
        }
        JSONObject cheque = null;
        for (JSONObject row : bank.findAll("cheques", "AC_NO", String.valueOf(account.get("AC_NO")))) {
            if (Long.parseLong(String.valueOf(row.get("CHQ_NUM"))) == Long.parseLong(number)) {
                cheque = row;
            }
        }
        String status = cheque == null ? "NOT PRESENTED" : String.valueOf(cheque.get("STATUS"));
        if ("S".equals(request.get("REQ_STATUS"))) {
            if (!status.equals("NOT PRESENTED")) {
                throw new BankException("Cheque " + number + " cannot be stopped, its status is " + status);
            }
            cheque = new JSONObject();
            cheque.put("AC_NO", account.get("AC_NO"));
            cheque.put("CHQ_NUM", number);
            cheque.put("STATUS", "STOPPED");
            cheque.put("DATE", SetupOps.today());
            bank.section("cheques").add(cheque);
            reply.put("ChqStatus", "Payment of cheque " + number + " is stopped.");
        } else if (status.equals("PAID")) {
            reply.put("ChqStatus", "Cheque " + number + " is PAID on " + cheque.get("DATE") + " for GBP " + cheque.get("AMOUNT") + ".");
        } else {
            reply.put("ChqStatus", "Cheque " + number + " is " + status + (cheque == null ? "." : " since " + cheque.get("DATE") + "."));
        }
    }

    /** At most 90 days, up to today, from on or before upto; counts the account's transactions. */
    static void statement(Bank bank, Session session, JSONObject request, JSONObject reply) throws BankException {
        JSONObject customer = SetupOps.customer(bank, session, request);
        JSONObject account = SetupOps.ownAccount(bank, customer, request.get("ACNT_NUM"));
        Date from = date(request.get("FROM_DATE"));
        Date upto = date(request.get("UPTO_DATE"));
        long days = (upto.getTime() - from.getTime()) / (24 * 60 * 60 * 1000);
        if (days < 0 || upto.after(new Date())) {
            throw new BankException("Invalid statement period");
        }
        if (days > 90) {
            throw new BankException("Maximum 3 months allowed");
        }
        int count = 0;
        for (JSONObject txn : bank.transactionsOf(String.valueOf(account.get("AC_NO")))) {
            Date day = date(txn.get("TXN_DATE"));
            count += day.before(from) || day.after(upto) ? 0 : 1;
        }
        String ref = record(bank, customer, "ACNTSTMT", account.get("AC_NO"), request.get("FROM_DATE") + " to " + request.get("UPTO_DATE"));
        reply.put("MESSAGE", "Statement of account " + account.get("AC_NO") + " from " + request.get("FROM_DATE") + " to "
                + request.get("UPTO_DATE") + " (" + count + " transactions) will be sent to " + customer.get("EMAIL")
                + ". Reference " + ref + ".");
    }

    /** Form 26AS of the PAN, recorded against the account. */
    static void form26as(Bank bank, Session session, JSONObject request, JSONObject reply) throws BankException {
        JSONObject customer = SetupOps.customer(bank, session, request);
        JSONObject account = SetupOps.ownAccount(bank, customer, request.get("ACNT_NUM"));
        String ref = record(bank, customer, "FORM26AS", account.get("AC_NO"), "PAN " + request.get("PAN_NO"));
        reply.put("MESSAGE", "Form 26AS for PAN " + request.get("PAN_NO") + " (account " + account.get("AC_NO") + ") will be sent to "
                + customer.get("EMAIL") + ". Reference " + ref + ".");
    }

    /** The current financial year (April to March) and the two before it, "2025-2026|2024-2025|...". */
    static String financialYears() {
        Calendar today = Calendar.getInstance();
        int first = today.get(Calendar.MONTH) >= Calendar.APRIL ? today.get(Calendar.YEAR) : today.get(Calendar.YEAR) - 1;
        return first + "-" + (first + 1) + "|" + (first - 1) + "-" + first + "|" + (first - 2) + "-" + (first - 1);
    }

    /** The interest credited to the account in the year. */
    static void certificate(Bank bank, Session session, JSONObject request, JSONObject reply) throws BankException {
        JSONObject customer = SetupOps.customer(bank, session, request);
        JSONObject account = SetupOps.ownAccount(bank, customer, request.get("ACNT_NUM"));
        Date from = date(request.get("FROM_DATE"));
        Date upto = date(request.get("UPTO_DATE"));
        double interest = 0;
        for (JSONObject txn : bank.transactionsOf(String.valueOf(account.get("AC_NO")))) {
            Date day = date(txn.get("TXN_DATE"));
            if (!day.before(from) && !day.after(upto) && "C".equals(txn.get("TXN_DB_CR"))
                    && String.valueOf(txn.get("TXN_NARRATION")).toLowerCase(Locale.UK).contains("interest")) {
                interest += amount(txn.get("TXN_AMT"));
            }
        }
        String ref = record(bank, customer, "INTCERT", account.get("AC_NO"), request.get("FROM_DATE") + " to " + request.get("UPTO_DATE"));
        reply.put("MESSAGE", "Interest certificate of account " + account.get("AC_NO") + " from " + request.get("FROM_DATE")
                + " to " + request.get("UPTO_DATE") + " (interest GBP " + money(interest) + ") will be sent to "
                + customer.get("EMAIL") + ". Reference " + ref + ".");
    }

    private static JSONObject scheme(Bank bank, Object code) throws BankException {
        JSONObject scheme = bank.find("deposit_schemes", "CODE", String.valueOf(code));
        if (scheme == null) {
            throw new BankException("Please select a scheme");
        }
        return scheme;
    }

    private static int number(JSONObject row, String field) {
        String text = String.valueOf(row.get(field)).trim();
        return text.isEmpty() || text.equals("null") ? 0 : Integer.parseInt(text);
    }

    private static String maturity(int months, int days) {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.MONTH, months);
        date.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat(SetupOps.DATE).format(date.getTime());
    }

    static void rate(Bank bank, JSONObject request, JSONObject reply) throws BankException {
        JSONObject scheme = scheme(bank, request.get("SCHM_CODE"));
        reply.put("ROI", scheme.get("ROI") + " %");
        reply.put("MATDATE", maturity(number(request, "MONTHS"), number(request, "DAYS")));
    }

    /**
     * FDOPEN / RDOPEN: the scheme's amount bounds, multiple and tenure; the amount (an RD's first
     * instalment) leaves the account for a new TDA / RD account, listed among the deposits.
     */
    static void openDeposit(Bank bank, Session session, JSONObject request, JSONObject reply, String type) throws BankException {
        JSONObject customer = SetupOps.customer(bank, session, request);
        SetupOps.checkMpin(session, customer, request);
        JSONObject account = transferAccount(bank, customer, request.get("ACNT_NUMBER"));
        JSONObject scheme = scheme(bank, request.get("SCHM_CODE"));
        if (!type.equals(scheme.get("TYPE"))) {
            throw new BankException("Please select a scheme");
        }
        double value = amount(request.get("TRAN_AMOUNT"));
        if (value < amount(scheme.get("MIN_AMT")) || value > amount(scheme.get("MAX_AMT"))) {
            throw new BankException("Amount should be between GBP " + scheme.get("MIN_AMT") + " and GBP " + scheme.get("MAX_AMT"));
        }
        if (value % number(scheme, "MULTI_AMT") != 0) {
            throw new BankException("Entered amount should be in multiples of " + scheme.get("MULTI_AMT"));
        }
        int months = number(request, "MONTHS");
        int days = number(request, "DAYS");
        if (months < number(scheme, "MIN_MONTHS") || months > number(scheme, "MAX_MONTHS")
                || days < number(scheme, "MIN_DAYS") || days > number(scheme, "MAX_DAYS") || months + days == 0) {
            throw new BankException("Invalid tenure for " + scheme.get("NAME"));
        }
        debitable(account, value);
        String name = type.equals("FD") ? "Fixed Deposit" : "Recurring Deposit";
        JSONArray accounts = bank.section("accounts");
        JSONObject deposit = new JSONObject();
        long last = 0;
        for (Object row : accounts) {
            last = Math.max(last, Long.parseLong(String.valueOf(((JSONObject) row).get("AC_NO"))));
        }
        deposit.put("AC_NO", String.valueOf(last + 1));
        deposit.put("CUST_ID", customer.get("CUST_ID"));
        deposit.put("AC_TYPE", type.equals("FD") ? "TDA" : "RD");
        deposit.put("AC_NAME", customer.get("CUST_NAME"));
        deposit.put("AC_BRN", account.get("AC_BRN"));
        deposit.put("AVL_BAL", "0.00");
        deposit.put("ACC_CUR_CODE", account.get("ACC_CUR_CODE"));
        accounts.add(deposit);
        String txnId = post(bank, account, -value, name + " " + deposit.get("AC_NO"), request.get("SERVICE_CODE").toString());
        post(bank, deposit, value, name + " from " + account.get("AC_NO"), request.get("SERVICE_CODE").toString());
        reply.put("TranDate", SetupOps.today());
        reply.put("RefNo", txnId + "~Deposit Account@@@Amount@@@Rate of Interest@@@Maturity Date@@@Debited From~"
                + deposit.get("AC_NO") + "@@@GBP " + money(value) + "@@@" + scheme.get("ROI") + " %@@@" + maturity(months, days)
                + "@@@" + account.get("AC_NO"));
    }

    private static JSONObject card(Bank bank, JSONObject customer, JSONObject request) throws BankException {
        JSONObject card = bank.find("cards", "CARD_NUMBER", String.valueOf(request.containsKey("CARD_SL") ? request.get("CARD_SL") : request.get("CARD_NUMBER")));
        if (card == null || !card.get("CUST_ID").equals(customer.get("CUST_ID"))
                || !card.get("AC_NO").equals(request.get("ACNT_NUMBER"))) {
            throw new BankException("Invalid card");
        }
        if (!"ACTIVE".equals(card.get("STATUS"))) {
            throw new BankException("Card is blocked");
        }
        return card;
    }

    private static String mask(Object cardNumber) {
        String number = String.valueOf(cardNumber);
        return "XXXX XXXX XXXX " + number.substring(number.length() - 4);
    }

    /** The customer's active debit cards; CARD_TYPE "R" registered for mVisa, "U" not. */
    static void cards(Bank bank, Session session, JSONObject request, JSONObject reply) throws BankException {
        JSONObject customer = SetupOps.customer(bank, session, request);
        JSONArray rows = new JSONArray();
        for (JSONObject card : bank.findAll("cards", "CUST_ID", String.valueOf(customer.get("CUST_ID")))) {
            if ("ACTIVE".equals(card.get("STATUS"))) {
                JSONObject row = new JSONObject();
                row.put("ACCOUNT_NUMBER", card.get("AC_NO"));
                row.put("CARD_NUMBER", card.get("CARD_NUMBER"));
                row.put("CARD_NAME", card.get("CARD_NAME"));
                row.put("MASK_CARD_NUMBER", mask(card.get("CARD_NUMBER")));
                row.put("CTYPE", card.get("CTYPE"));
                row.put("CARD_TYPE", "Y".equals(card.get("MVISA")) ? "R" : "U");
                rows.add(row);
            }
        }
        reply.put("CARDLIST", rows);
    }

    static void hotlist(Bank bank, Session session, JSONObject request, JSONObject reply) throws BankException {
        JSONObject customer = SetupOps.customer(bank, session, request);
        SetupOps.checkMpin(session, customer, request);
        JSONObject card = card(bank, customer, request);
        card.put("STATUS", "BLOCKED");
        record(bank, customer, "HOTLIST", card.get("AC_NO"), mask(card.get("CARD_NUMBER")));
        reply.put("MESSAGE", "Card " + mask(card.get("CARD_NUMBER")) + " is blocked.");
    }

    static void mVisaRegister(Bank bank, Session session, JSONObject request, JSONObject reply) throws BankException {
        JSONObject customer = SetupOps.customer(bank, session, request);
        SetupOps.checkMpin(session, customer, request);
        JSONObject card = card(bank, customer, request);
        boolean register = "R".equals(request.get("REQ_TYPE"));
        card.put("MVISA", register ? "Y" : "N");
        reply.put("MESSAGE", "Card " + mask(card.get("CARD_NUMBER")) + (register ? " is registered for mVisa." : " is deregistered from mVisa."));
    }

    /** Pays the merchant (MERCHANT_PAN) from the account of a card registered for mVisa. */
    static void mVisaPay(Bank bank, Session session, JSONObject request, JSONObject reply) throws BankException {
        JSONObject card = card(bank, SetupOps.customer(bank, session, request), request);
        if (!"Y".equals(card.get("MVISA"))) {
            throw new BankException("Card is not registered for mVisa");
        }
        JSONObject merchant = bank.find("merchants", "MERCHANT_PAN", String.valueOf(request.get("MERCHANT_PAN")));
        if (merchant == null) {
            throw new BankException("Invalid Merchant ID");
        }
        receipt(reply, "MVISA", BillPayOps.debit(bank, session, request, card.get("AC_NO"), amount(request.get("TRAN_AMOUNT")),
                "MVISA", "mVisa " + merchant.get("MERCHANT_NAME") + " " + merchant.get("CITY_NAME")));
    }
}
