package server;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Part of the stand-in bank server: the e-passbook statement (getPassbookData/genPBAccountStmt),
 * the spend analyser's monthly totals, category totals of a month and their transactions, all from
 * the stored transactions, and the bank's holidays (section "holidays"). A debit's spend category is the first of section "spend_categories" with a word
 * found in its narration, else Miscellaneous; spends are the debits of the operative accounts.
 */
@SuppressWarnings("unchecked")
public class PassbookOps {

    private static final String OPERATIVE_TYPES = "SBA CAA ODA CCA";
    /** Months in the spend summary. */
    static final int SUMMARY_MONTHS = 6;

    static void register(BankServer server) {
        final Bank bank = server.bank();
        server.register("genPBAccountStmt", (session, request, reply) ->
                statement(bank, request, AccountOps.account(bank, session, request, "ACNT_NUM"), reply));
        server.register("getCategoryTxnMonthly", (session, request, reply) ->
                monthly(bank, request, SetupOps.customer(bank, session, request), reply));
        server.register("getCategoryTxnDetails", (session, request, reply) ->
                details(bank, request, SetupOps.customer(bank, session, request), reply));
        server.register("getCategoryTxnSummary", (session, request, reply) ->
                summary(bank, SetupOps.customer(bank, session, request), reply));
        server.register("getHolidayList", (session, request, reply) -> holidays(bank, reply));
    }

    /** dd-MM-yyyy as the number yyyyMMdd. */
    private static long day(Object date) throws BankException {
        String text = String.valueOf(date);
        if (!text.matches("\\d{2}-\\d{2}-\\d{4}")) {
            throw new BankException("Please enter a valid date");
        }
        return Long.parseLong(text.substring(6) + text.substring(3, 5) + text.substring(0, 2));
    }

    /**
     * The transactions of the account between FROM_DATE and UPTO_DATE (dd-MM-yyyy, both included),
     * oldest first, and the balance; none in the range is declined with the message the app
     * records as an empty month.
     */
    static void statement(Bank bank, JSONObject request, JSONObject account, JSONObject reply) throws BankException {
        String acNo = String.valueOf(account.get("AC_NO"));
        long from = day(request.get("FROM_DATE"));
        long upto = day(request.get("UPTO_DATE"));
        JSONArray rows = new JSONArray();
        for (JSONObject txn : bank.transactionsOf(acNo)) {
            long date = day(txn.get("TXN_DATE"));
            if (date >= from && date <= upto) {
                // yyyyMMddHHmmss: the app orders the passbook by it and shows its time.
                String stamp = date + String.valueOf(txn.getOrDefault("TXN_TIME", "000000"));
                JSONObject row = new JSONObject();
                for (String field : new String[]{"TXN_DATE", "TXN_ID", "TXN_DB_CR", "TXN_AMT", "BAL_AFTER_TXN", "TXN_NARRATION"}) {
                    row.put(field, txn.get(field));
                }
                row.put("TRAN_TYPE", txn.getOrDefault("TRAN_TYPE", "T"));
                row.put("TRAN_SUB_TYPE", txn.getOrDefault("TRAN_SUB_TYPE", "CI"));
                row.put("INSTRUMENT_NUM", txn.getOrDefault("INSTRUMENT_NUM", ""));
                row.put("LAST_TXN_TIME", stamp);
                row.put("TXN_VALUE_DATE", stamp);
                rows.add(row);
            }
        }
        if (rows.isEmpty()) {
            throw new BankException("Transaction Details not Available");
        }
        rows.sort((a, b) -> String.valueOf(((JSONObject) a).get("LAST_TXN_TIME"))
                .compareTo(String.valueOf(((JSONObject) b).get("LAST_TXN_TIME"))));
        reply.put("AVL_BAL", String.valueOf(account.get("AVL_BAL")));
        reply.put("TXN_DTLS", rows);
    }

    private static String category(Bank bank, JSONObject txn) {
        String narration = String.valueOf(txn.get("TXN_NARRATION")).toLowerCase(Locale.UK);
        for (Object item : bank.section("spend_categories")) {
            for (Object word : (JSONArray) ((JSONObject) item).get("WORDS")) {
                if (narration.contains(String.valueOf(word).toLowerCase(Locale.UK))) {
                    return String.valueOf(((JSONObject) item).get("CAT"));
                }
            }
        }
        return "Miscellaneous";
    }

    /** The customer's spends in MONTH ("MMM yyyy"). */
    private static List<JSONObject> spends(Bank bank, JSONObject request, JSONObject customer) throws BankException {
        try {
            return spendsIn(bank, customer, new SimpleDateFormat("MMyyyy", Locale.US).format(
                    new SimpleDateFormat("MMM yyyy", Locale.US).parse(String.valueOf(request.get("MONTH")))));
        } catch (ParseException e) {
            throw new BankException("Please select a valid month");
        }
    }

    /** The customer's spends (debits of operative accounts) in the month MMyyyy, or in any for null. */
    private static List<JSONObject> spendsIn(Bank bank, JSONObject customer, String month) {
        List<JSONObject> spends = new ArrayList<JSONObject>();
        for (JSONObject account : bank.accountsOf(String.valueOf(customer.get("CUST_ID")))) {
            if (OPERATIVE_TYPES.contains(String.valueOf(account.get("AC_TYPE")))) {
                for (JSONObject txn : bank.transactionsOf(String.valueOf(account.get("AC_NO")))) {
                    String date = String.valueOf(txn.get("TXN_DATE"));
                    if ("D".equals(txn.get("TXN_DB_CR")) && (month == null || date.substring(3).replace("-", "").equals(month))) {
                        spends.add(txn);
                    }
                }
            }
        }
        return spends;
    }

    private static double amount(JSONObject txn) {
        return Double.parseDouble(String.valueOf(txn.get("TXN_AMT")).replace(",", ""));
    }

    /**
     * SUMMARY: the SUMMARY_MONTHS months up to the latest one with spends (the current month when
     * there are none), oldest first, each {MONTH: "MMM yyyy", AMT: the sum of its spends}.
     */
    static void summary(Bank bank, JSONObject customer, JSONObject reply) {
        TreeMap<String, Double> totals = new TreeMap<String, Double>();
        for (JSONObject txn : spendsIn(bank, customer, null)) {
            totals.merge(AccountOps.dateKey(txn.get("TXN_DATE")).substring(0, 6), amount(txn), Double::sum);
        }
        Calendar month = Calendar.getInstance();
        month.set(Calendar.DAY_OF_MONTH, 1);
        if (!totals.isEmpty()) {
            month.set(Integer.parseInt(totals.lastKey().substring(0, 4)), Integer.parseInt(totals.lastKey().substring(4)) - 1, 1);
        }
        month.add(Calendar.MONTH, -SUMMARY_MONTHS);
        JSONArray summary = new JSONArray();
        for (int i = 0; i < SUMMARY_MONTHS; i++) {
            month.add(Calendar.MONTH, 1);
            JSONObject row = new JSONObject();
            row.put("MONTH", new SimpleDateFormat("MMM yyyy", Locale.US).format(month.getTime()));
            row.put("AMT", String.format(Locale.US, "%.2f",
                    totals.getOrDefault(new SimpleDateFormat("yyyyMM", Locale.US).format(month.getTime()), 0.0)));
            summary.add(row);
        }
        reply.put("SUMMARY", summary);
    }

    /**
     * HOLIDAYS: the bank's holidays this year as rows of the app's HOLIDAY table. The section
     * gives each one's day (HOL_DATE, MMdd), name and state (STATE_NAME, "" for every state).
     */
    static void holidays(Bank bank, JSONObject reply) {
        String year = new SimpleDateFormat("yyyy", Locale.US).format(new Date());
        JSONArray holidays = new JSONArray();
        for (Object item : bank.section("holidays")) {
            JSONObject holiday = new JSONObject((JSONObject) item);
            holiday.put("HOL_SL", String.valueOf(holidays.size() + 1));
            holiday.put("HOL_DATE", year + holiday.get("HOL_DATE"));
            holiday.put("HOL_KEY", holiday.get("HOL_DATE"));
            holiday.put("HOL_GLOBAL", "".equals(holiday.get("STATE_NAME")) ? "Y" : "N");
            holidays.add(holiday);
        }
        reply.put("HOLIDAYS", holidays);
    }

    /** MONTHLY: one {CAT, AMT} per category spent on in the month, AMT the sum of its debits. */
    static void monthly(Bank bank, JSONObject request, JSONObject customer, JSONObject reply) throws BankException {
        Map<String, Double> totals = new TreeMap<String, Double>();
        for (JSONObject txn : spends(bank, request, customer)) {
            totals.merge(category(bank, txn), amount(txn), Double::sum);
        }
        JSONArray monthly = new JSONArray();
        for (Map.Entry<String, Double> total : totals.entrySet()) {
            JSONObject row = new JSONObject();
            row.put("CAT", total.getKey());
            row.put("AMT", String.format(Locale.US, "%.2f", total.getValue()));
            monthly.add(row);
        }
        reply.put("MONTHLY", monthly);
    }

    /** DETAILS: the month's spends in CATEGORY, each {CAT: its date, AMT, RMK: its narration}. */
    static void details(Bank bank, JSONObject request, JSONObject customer, JSONObject reply) throws BankException {
        JSONArray details = new JSONArray();
        for (JSONObject txn : spends(bank, request, customer)) {
            if (category(bank, txn).equals(request.get("CATEGORY"))) {
                JSONObject row = new JSONObject();
                row.put("CAT", txn.get("TXN_DATE"));
                row.put("AMT", txn.get("TXN_AMT"));
                row.put("RMK", txn.get("TXN_NARRATION"));
                details.add(row);
            }
        }
        reply.put("DETAILS", details);
    }
}
