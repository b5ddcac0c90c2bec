package server;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

/**
 * Part of the stand-in bank server: the customer's accounts (tabs, details, mini statement), the
 * deposit receipts and the paged transaction history, answered from the sections "accounts" and
 * "transactions" for the session's customer; an account or transaction of another customer is
 * refused.
 */
@SuppressWarnings("unchecked")
public class AccountOps {

    /** Rows of one getTransactionHistNew page. */
    static final int HISTORY_PAGE_SIZE = 3;
    /** At most this many transactions in a mini statement. */
    static final int MINI_STATEMENT_SIZE = 10;
    /** Account types that are deposits, with the name a receipt shows. */
    static final String[][] DEPOSIT_TYPES = {{"TDA", "Term Deposit"}, {"RD", "Recurring Deposit"}};

    static void register(BankServer server) {
        final Bank bank = server.bank();
        server.register("get360CustDetails", (session, request, reply) ->
                customerAccounts(bank, SetupOps.customer(bank, session, request), reply));
        server.register("getAccountDetails_INTL_ISO", (session, request, reply) ->
                accountDetails(account(bank, session, request, "ACC_NUM"), reply));
        server.register("getMiniStatement", (session, request, reply) ->
                miniStatement(bank, account(bank, session, request, "ACC_NUM"), reply));
        server.register("getDepositAcList", (session, request, reply) ->
                depositList(bank, SetupOps.customer(bank, session, request), reply));
        server.register("getDepositAcDtls", (session, request, reply) ->
                depositDetails(bank, account(bank, session, request, "SRN"), reply));
        server.register("getServiceForFilter", (session, request, reply) ->
                filterChoices(bank, SetupOps.customer(bank, session, request), reply));
        server.register("getTransactionHistNew", (session, request, reply) ->
                history(bank, request, historyAccounts(bank, session, request), reply));
        server.register("getTxnHistDtls", (session, request, reply) ->
                historyDetails(bank, SetupOps.customer(bank, session, request), request.get("SRN"), reply));
    }

    /** The session customer's account named by the request's field, else a refusal. */
    static JSONObject account(Bank bank, Session session, JSONObject request, String field) throws BankException {
        return SetupOps.ownAccount(bank, SetupOps.customer(bank, session, request), request.get(field));
    }

    /** "dd-MM-yyyy" as yyyyMMdd, so that dates compare as text. */
    static String dateKey(Object date) {
        String text = String.valueOf(date);
        return text.substring(6, 10) + text.substring(3, 5) + text.substring(0, 2);
    }

    /** The accounts' transactions, newest first (the later stored one first on the same date). */
    static List<JSONObject> newestFirst(Bank bank, String... acNos) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (Object row : bank.section("transactions")) {
            if (Arrays.asList(acNos).contains(((JSONObject) row).get("AC_NO"))) {
                rows.add((JSONObject) row);
            }
        }
        Collections.reverse(rows);
        rows.sort(Comparator.comparing((JSONObject row) -> dateKey(row.get("TXN_DATE"))).reversed());
        return rows;
    }

    /** ACCOUNTS: every account of the customer in the fields the account tabs read. */
    static void customerAccounts(Bank bank, JSONObject customer, JSONObject reply) {
        String custId = String.valueOf(customer.get("CUST_ID"));
        JSONArray accounts = new JSONArray();
        for (JSONObject account : bank.accountsOf(custId)) {
            JSONObject item = new JSONObject();
            for (String field : new String[]{"AC_NO", "AC_TYPE", "AC_NAME", "AC_BRN", "AVL_BAL", "ACC_CUR_CODE"}) {
                item.put(field, account.get(field));
            }
            item.put("CustId", custId);
            List<JSONObject> transactions = newestFirst(bank, String.valueOf(account.get("AC_NO")));
            if (!transactions.isEmpty()) {
                item.put("LastTxnAmt", transactions.get(0).get("TXN_AMT"));
                item.put("LastTxnDate", transactions.get(0).get("TXN_DATE"));
            }
            accounts.add(item);
        }
        reply.put("ACCOUNTS", accounts);
    }

    private static JSONObject entry(String key, Object value) {
        JSONObject item = new JSONObject();
        item.put(key, value);
        return item;
    }

    /** ACDTLS: one single-key map a row, as the details screen shows one pair an element. */
    static void accountDetails(JSONObject account, JSONObject reply) {
        JSONArray details = new JSONArray();
        details.add(entry("ACCOUNT_NUMBER", account.get("AC_NO")));
        details.add(entry("ACCOUNT_NAME", account.get("AC_NAME")));
        details.add(entry("ACCOUNT_TYPE", account.get("AC_TYPE")));
        details.add(entry("BRANCH", account.get("AC_BRN")));
        details.add(entry("CURRENCY", account.get("ACC_CUR_CODE")));
        details.add(entry("AVAILABLE_BALANCE", account.get("AVL_BAL")));
        reply.put("ACDTLS", details);
    }

    /** TRAN_DETAILS: the account's latest transactions, newest first; empty when it has none. */
    static void miniStatement(Bank bank, JSONObject account, JSONObject reply) {
        JSONArray list = new JSONArray();
        for (JSONObject row : newestFirst(bank, String.valueOf(account.get("AC_NO")))) {
            if (list.size() == MINI_STATEMENT_SIZE) {
                break;
            }
            JSONObject item = new JSONObject();
            item.put("TRAN_AMOUNT", row.get("TXN_AMT"));
            item.put("TRAN_TYPE", "D".equals(row.get("TXN_DB_CR")) ? "DR" : "CR");
            item.put("TRAN_DATE", row.get("TXN_DATE"));
            item.put("TRAN_NARR", row.get("TXN_NARRATION"));
            list.add(item);
        }
        reply.put("TRAN_DETAILS", list);
    }

    private static String depositName(Object acType) {
        for (String[] type : DEPOSIT_TYPES) {
            if (type[0].equals(acType)) {
                return type[1];
            }
        }
        return null;
    }

    /** The date of the account's first transaction, its opening; "" without any. */
    private static Object openDate(Bank bank, JSONObject account) {
        List<JSONObject> rows = newestFirst(bank, String.valueOf(account.get("AC_NO")));
        return rows.isEmpty() ? "" : rows.get(rows.size() - 1).get("TXN_DATE");
    }

    /** ACLIST: the customer's deposit accounts, each a receipt {REFNO, ACNO, ACDATE, ACTYPE}. */
    static void depositList(Bank bank, JSONObject customer, JSONObject reply) {
        JSONArray list = new JSONArray();
        for (JSONObject account : bank.accountsOf(String.valueOf(customer.get("CUST_ID")))) {
            if (depositName(account.get("AC_TYPE")) != null) {
                JSONObject item = new JSONObject();
                item.put("REFNO", account.get("AC_NO"));
                item.put("ACNO", account.get("AC_NO"));
                item.put("ACDATE", openDate(bank, account));
                item.put("ACTYPE", depositName(account.get("AC_TYPE")));
                list.add(item);
            }
        }
        reply.put("ACLIST", list);
    }

    /** The receipt of deposit SRN as "|"-joined LABELS and VALUES. */
    static void depositDetails(Bank bank, JSONObject account, JSONObject reply) throws BankException {
        if (depositName(account.get("AC_TYPE")) == null) {
            throw new BankException("Invalid deposit " + account.get("AC_NO"));
        }
        reply.put("LABELS", "Deposit Type|Account Number|Account Name|Branch|Open Date|Balance|Currency");
        reply.put("VALUES", String.join("|", depositName(account.get("AC_TYPE")), String.valueOf(account.get("AC_NO")),
                String.valueOf(account.get("AC_NAME")), String.valueOf(account.get("AC_BRN")),
                String.valueOf(openDate(bank, account)), String.valueOf(account.get("AVL_BAL")),
                String.valueOf(account.get("ACC_CUR_CODE"))));
    }

    /** What the history filter offers: the customer's accounts. */
    static void filterChoices(Bank bank, JSONObject customer, JSONObject reply) {
        JSONArray accounts = new JSONArray();
        for (JSONObject account : bank.accountsOf(String.valueOf(customer.get("CUST_ID")))) {
            JSONObject item = new JSONObject();
            item.put("AC_NO", account.get("AC_NO"));
            item.put("AC_TYPE", account.get("AC_TYPE"));
            accounts.add(item);
        }
        reply.put("ACCOUNTS", accounts);
    }

    /** A typed dd-MM-yyyy bound as yyyyMMdd; null when blank. */
    private static String dateBound(Object value) throws BankException {
        String text = value == null ? "" : String.valueOf(value).trim();
        if (text.isEmpty()) {
            return null;
        }
        if (!text.matches("\\d{2}-\\d{2}-\\d{4}")) {
            throw new BankException("Please enter dates as dd-MM-yyyy");
        }
        return dateKey(text);
    }

    private static BigDecimal amountBound(Object value) throws BankException {
        String text = value == null ? "" : String.valueOf(value).replace(",", "").trim();
        try {
            return text.isEmpty() ? null : new BigDecimal(text);
        } catch (NumberFormatException e) {
            throw new BankException("Please enter a valid amount");
        }
    }

    /** The history's accounts: the customer's account ACCOUNT_NUMBER, or all of them when it is blank. */
    static String[] historyAccounts(Bank bank, Session session, JSONObject request) throws BankException {
        if (!Objects.toString(request.get("ACCOUNT_NUMBER"), "").trim().isEmpty()) {
            return new String[]{String.valueOf(account(bank, session, request, "ACCOUNT_NUMBER").get("AC_NO"))};
        }
        return bank.accountsOf(String.valueOf(SetupOps.customer(bank, session, request).get("CUST_ID"))).stream()
                .map(account -> String.valueOf(account.get("AC_NO"))).toArray(String[]::new);
    }

    /**
     * TXNHIST: one page of the accounts' transactions, newest first, within the optional date
     * (FROM_DATE/TO_DATE) and amount (FROM_AMT/TO_AMT) bounds. RNO is a row's place in that list
     * and TN the section it comes from; TXN_NUM (the last RNO shown, "0" or "" for the start)
     * picks the page. A page past the end is empty.
     */
    static void history(Bank bank, JSONObject request, String[] acNos, JSONObject reply) throws BankException {
        String fromDate = dateBound(request.get("FROM_DATE"));
        String toDate = dateBound(request.get("TO_DATE"));
        BigDecimal fromAmount = amountBound(request.get("FROM_AMT"));
        BigDecimal toAmount = amountBound(request.get("TO_AMT"));
        String txnNum = request.get("TXN_NUM") == null ? "" : String.valueOf(request.get("TXN_NUM")).trim();
        if (!txnNum.matches("\\d*")) {
            throw new BankException("Invalid Request");
        }
        int after = txnNum.isEmpty() ? 0 : Integer.parseInt(txnNum);
        JSONArray page = new JSONArray();
        int rowNumber = 0;
        for (JSONObject row : newestFirst(bank, acNos)) {
            String date = dateKey(row.get("TXN_DATE"));
            BigDecimal amount = new BigDecimal(String.valueOf(row.get("TXN_AMT")));
            if ((fromDate != null && date.compareTo(fromDate) < 0) || (toDate != null && date.compareTo(toDate) > 0)
                    || (fromAmount != null && amount.compareTo(fromAmount) < 0)
                    || (toAmount != null && amount.compareTo(toAmount) > 0)) {
                continue;
            }
            rowNumber++;
            if (rowNumber <= after || page.size() == HISTORY_PAGE_SIZE) {
                continue;
            }
            JSONObject item = new JSONObject();
            item.put("TT", row.get("TXN_NARRATION"));
            item.put("RRN", row.get("TXN_ID"));
            item.put("TD", row.get("TXN_DATE"));
            item.put("SRN", row.get("TXN_ID"));
            item.put("TA", row.get("TXN_AMT"));
            item.put("RNO", String.valueOf(rowNumber));
            item.put("TN", "transactions");
            page.add(item);
        }
        reply.put("TXNHIST", page);
    }

    /** One transaction (SRN = its TXN_ID) of the customer as "|"-joined LABELS and VALUES. */
    static void historyDetails(Bank bank, JSONObject customer, Object srn, JSONObject reply) throws BankException {
        JSONObject row = bank.find("transactions", "TXN_ID", String.valueOf(srn));
        if (row == null || !bank.accountsOf(String.valueOf(customer.get("CUST_ID")))
                .contains(bank.account(String.valueOf(row.get("AC_NO"))))) {
            throw new BankException("Invalid transaction " + srn);
        }
        reply.put("LABELS", "Reference Number|Account Number|Date|Narration|Type|Amount|Balance After Transaction");
        reply.put("VALUES", String.join("|", String.valueOf(row.get("TXN_ID")), String.valueOf(row.get("AC_NO")),
                String.valueOf(row.get("TXN_DATE")), String.valueOf(row.get("TXN_NARRATION")),
                "D".equals(row.get("TXN_DB_CR")) ? "Debit" : "Credit", String.valueOf(row.get("TXN_AMT")),
                String.valueOf(row.get("BAL_AFTER_TXN"))));
    }
}
