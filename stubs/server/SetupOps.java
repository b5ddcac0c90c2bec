package server;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Part of the stand-in bank server: My setup. Linking and delinking accounts (field LINKED "N" on a
 * row of "accounts" marks it delinked; delinked accounts leave FRMAC), the operative account list,
 * and the customer's own transaction limits (sections "limit_services", the bank's bounds per
 * service, and "user_limits", what each customer set). Also the checks other operations share:
 * the session's customer, the MPIN, the customer's own account and the limits of a transfer.
 */
@SuppressWarnings("unchecked")
public class SetupOps {

    static final String DATE = "dd-MM-yyyy";
    static final String[] LIMITS = {"MIN_AMOUNT", "MAX_AMOUNT", "MAX_AMT_FOR_DAY", "MAX_AMT_FOR_WEEK", "MAX_AMT_FOR_MON"};

    static void register(BankServer server) {
        final Bank bank = server.bank();
        server.register("getLinkDelinkedAcList", (session, request, reply) -> linkList(bank, session, request, reply));
        server.register("DelinkCustAc", (session, request, reply) -> link(bank, session, request, reply, "N"));
        server.register("LinkCustAc", (session, request, reply) -> link(bank, session, request, reply, "Y"));
        server.register("getOperativeAccounts", (session, request, reply) ->
                reply.put("FRMAC", fromAccounts(bank, customer(bank, session, request))));
        server.register("getAllFinLimitServices", (session, request, reply) ->
                reply.put("FINLIMITSERVICES_LIST", bank.section("limit_services")));
        server.register("getUserAllSrvcLimits", (session, request, reply) -> userLimits(bank, session, request, reply));
        server.register("setUserSrvcLimits", (session, request, reply) -> setLimits(bank, session, request, reply));
    }

    /** The customer logged in on this session (USER_ID of the request before a login sets it). */
    static JSONObject customer(Bank bank, Session session, JSONObject request) throws BankException {
        Object id = session.values.containsKey("CUST_ID") ? session.values.get("CUST_ID") : request.get("USER_ID");
        JSONObject customer = bank.customerById(String.valueOf(id));
        if (customer == null) {
            throw new BankException("SESSION EXPIRED. Please login again.");
        }
        return customer;
    }

    /** TRAN_PIN is the app's hash of the MPIN with the session's RANDOM_SALT. */
    static void checkMpin(Session session, JSONObject customer, JSONObject request) throws BankException {
        if (!Bank.checkSecret(customer, "MPIN_HASH", String.valueOf(request.get("TRAN_PIN")),
                String.valueOf(session.values.get("RANDOM_SALT")))) {
            throw new BankException("Invalid MPIN. Please try again.");
        }
    }

    static JSONObject ownAccount(Bank bank, JSONObject customer, Object acNo) throws BankException {
        JSONObject account = bank.account(String.valueOf(acNo).trim());
        if (account == null || !account.get("CUST_ID").equals(customer.get("CUST_ID"))) {
            throw new BankException("Invalid account number " + acNo);
        }
        return account;
    }

    static boolean isLinked(JSONObject account) {
        return !"N".equals(account.get("LINKED"));
    }

    /** FRMAC: the customer's linked accounts as {AC_NO, SCHEME_TYPE}; the login reply gives the same. */
    public static JSONArray fromAccounts(Bank bank, JSONObject customer) {
        JSONArray rows = new JSONArray();
        for (JSONObject account : bank.accountsOf(String.valueOf(customer.get("CUST_ID")))) {
            if (isLinked(account)) {
                JSONObject row = new JSONObject();
                row.put("AC_NO", account.get("AC_NO"));
                row.put("SCHEME_TYPE", account.get("AC_TYPE"));
                rows.add(row);
            }
        }
        return rows;
    }

    static void linkList(Bank bank, Session session, JSONObject request, JSONObject reply) throws BankException {
        JSONObject customer = customer(bank, session, request);
        JSONArray rows = new JSONArray();
        for (JSONObject account : bank.accountsOf(String.valueOf(customer.get("CUST_ID")))) {
            JSONObject row = new JSONObject();
            row.put("ACNO", account.get("AC_NO"));
            row.put("STATUS", isLinked(account) ? "LINKED" : "DELINKED");
            row.put("SCHEME_TYPE", account.get("AC_TYPE"));
            row.put("SCHEME_CODE", account.get("AC_TYPE") + "01");
            row.put("ACC_CURR", account.get("ACC_CUR_CODE"));
            row.put("REF_NUM", "LNK" + customer.get("CUST_ID"));
            rows.add(row);
        }
        reply.put("BENEFICIARY_LIST", rows);
    }

    /** DelinkCustAc ("N") and LinkCustAc ("Y"); the app shows errorMessage of the success reply. */
    static void link(Bank bank, Session session, JSONObject request, JSONObject reply, String linked) throws BankException {
        JSONObject customer = customer(bank, session, request);
        checkMpin(session, customer, request);
        JSONObject account = ownAccount(bank, customer, request.get("ACNT_NUM"));
        if (isLinked(account) == linked.equals("Y")) {
            throw new BankException("Account " + account.get("AC_NO") + " is already " + (isLinked(account) ? "linked." : "delinked."));
        }
        account.put("LINKED", linked);
        reply.put("errorMessage", "Account " + account.get("AC_NO") + (linked.equals("Y") ? " linked" : " delinked") + " successfully.");
    }

    static JSONObject service(Bank bank, Object serviceCode) throws BankException {
        JSONObject service = bank.find("limit_services", "SERVICE_CODE", String.valueOf(serviceCode));
        if (service == null) {
            throw new BankException("Invalid service");
        }
        return service;
    }

    /** The customer's own limits of a service; none set: declined with NO_RECORD, the app then shows the bank's. */
    static JSONObject userLimit(Bank bank, JSONObject customer, Object serviceCode) {
        for (JSONObject row : bank.findAll("user_limits", "CUST_ID", String.valueOf(customer.get("CUST_ID")))) {
            if (row.get("SERVICE_CODE").equals(serviceCode)) {
                return row;
            }
        }
        return null;
    }

    static void userLimits(Bank bank, Session session, JSONObject request, JSONObject reply) throws BankException {
        JSONObject limit = userLimit(bank, customer(bank, session, request), service(bank, request.get("SERVICE_CODE")).get("SERVICE_CODE"));
        if (limit == null) {
            throw new BankException("NO_RECORD");
        }
        JSONArray rows = new JSONArray();
        rows.add(limit);
        reply.put("FINLIMITSERVICES_LIST", rows);
    }

    private static long amount(Object value, String label) throws BankException {
        try {
            return Long.parseLong(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            throw new BankException("Please enter a valid " + label);
        }
    }

    /** Each limit within the service's MIN_AMOUNT and its own ceiling; per transaction at most per day. */
    static void setLimits(Bank bank, Session session, JSONObject request, JSONObject reply) throws BankException {
        JSONObject customer = customer(bank, session, request);
        checkMpin(session, customer, request);
        JSONObject service = service(bank, request.get("SERVICE_CODE"));
        long min = amount(service.get("MIN_AMOUNT"), "amount");
        String[] names = {"Min Amount", "Max Amount", "Max Amount for Day", "Max Amount for Week", "Max Amount for Month"};
        long[] values = new long[LIMITS.length];
        for (int i = 0; i < LIMITS.length; i++) {
            values[i] = amount(request.get(LIMITS[i]), names[i]);
            long ceiling = amount(service.get(LIMITS[i == 0 ? 1 : i]), "amount");
            if (values[i] < min || values[i] > ceiling) {
                throw new BankException("The " + names[i] + " should be between " + min + " and " + ceiling);
            }
        }
        if (values[1] > values[2]) {
            throw new BankException("The Max Amount per Transaction cannot be greater than Max Amount for Day");
        }
        JSONObject limit = userLimit(bank, customer, service.get("SERVICE_CODE"));
        if (limit == null) {
            limit = new JSONObject();
            limit.put("CUST_ID", customer.get("CUST_ID"));
            limit.put("SERVICE_CODE", service.get("SERVICE_CODE"));
            bank.section("user_limits").add(limit);
        }
        for (int i = 0; i < LIMITS.length; i++) {
            limit.put(LIMITS[i], String.valueOf(values[i]));
        }
        reply.put("MESSAGE", "Your limits for " + service.get("SERVICE_NAME") + " are updated.");
    }

    /**
     * For the transfer operations: declines an amount outside the customer's limits of the service
     * (their own, else the bank's), counting the debits of that SERVICE_CODE in "transactions" of
     * the same day, week (from Monday) and month.
     */
    public static void checkLimit(Bank bank, JSONObject customer, String serviceCode, double amount) throws BankException {
        JSONObject service = bank.find("limit_services", "SERVICE_CODE", serviceCode);
        if (service == null) {
            return;
        }
        JSONObject limit = userLimit(bank, customer, serviceCode);
        if (limit == null) {
            limit = service;
        }
        if (amount < Double.parseDouble(String.valueOf(limit.get("MIN_AMOUNT")))) {
            throw new BankException("Amount should not be less than GBP " + limit.get("MIN_AMOUNT") + " for " + service.get("SERVICE_NAME"));
        }
        if (amount > Double.parseDouble(String.valueOf(limit.get("MAX_AMOUNT")))) {
            throw new BankException("Amount exceeds your limit of GBP " + limit.get("MAX_AMOUNT") + " per transaction for " + service.get("SERVICE_NAME"));
        }
        Calendar today = Calendar.getInstance(Locale.UK);
        double[] used = new double[3];
        for (JSONObject account : bank.accountsOf(String.valueOf(customer.get("CUST_ID")))) {
            for (JSONObject txn : bank.transactionsOf(String.valueOf(account.get("AC_NO")))) {
                if (serviceCode.equals(txn.get("SERVICE_CODE")) && "D".equals(txn.get("TXN_DB_CR"))) {
                    Calendar day = Calendar.getInstance(Locale.UK);
                    try {
                        day.setTime(new SimpleDateFormat(DATE).parse(String.valueOf(txn.get("TXN_DATE"))));
                    } catch (ParseException e) {
                        continue;
                    }
                    double value = Double.parseDouble(String.valueOf(txn.get("TXN_AMT")));
                    boolean month = day.get(Calendar.YEAR) == today.get(Calendar.YEAR) && day.get(Calendar.MONTH) == today.get(Calendar.MONTH);
                    used[0] += month && day.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH) ? value : 0;
                    used[1] += day.get(Calendar.YEAR) == today.get(Calendar.YEAR) && day.get(Calendar.WEEK_OF_YEAR) == today.get(Calendar.WEEK_OF_YEAR) ? value : 0;
                    used[2] += month ? value : 0;
                }
            }
        }
        String[] periods = {"day", "week", "month"};
        for (int i = 0; i < 3; i++) {
            if (used[i] + amount > Double.parseDouble(String.valueOf(limit.get(LIMITS[i + 2])))) {
                throw new BankException("Amount exceeds your limit of GBP " + limit.get(LIMITS[i + 2]) + " per " + periods[i] + " for " + service.get("SERVICE_NAME"));
            }
        }
    }

    static String today() {
        return new SimpleDateFormat(DATE).format(new Date());
    }
}
