package server;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Part of the stand-in bank server (stands in for the bank's bill-pay and recharge host behind the
 * MobileFirst adapter): recharges, quick and Bharat bill payments, registered billers and credit
 * cards. Sections "billerCategories" {CAT_CODE, CAT_NAME}; "billers" (one per service code, with
 * CAT_CODE, BILLS_TYPES = the BILLS_TYPE values it answers to: 1 register, 2 pay, 3 recharge,
 * BBPS "Y" for a Bharat Bill Pay biller, PAYWITHOUTBILL / PARTIALPAY, the header fields and
 * SERVICEREG, its fields with their rules); "billerDues" (bills due, found by the biller's first
 * field, AUTH_KEY); "registeredBillers" and "creditCards" of each customer.
 */
@SuppressWarnings("unchecked")
public class BillPayOps {

    static void register(BankServer server) {
        final Bank bank = server.bank();
        server.register("billdeskInstaPayServices", (session, request, reply) -> reply.put("CATLIST", categories(bank, "2", "N")));
        server.register("billdeskBBPayServices", (session, request, reply) -> reply.put("CATLIST", categories(bank, "2", "Y")));
        server.register("billdeskMainServices", (session, request, reply) ->
                reply.put("CATLIST", categories(bank, String.valueOf(request.get("BILLS_TYPE")), null)));
        server.register("billdesk1stlevelServices", (session, request, reply) -> services(bank, request, reply));
        server.register("billdeskindservicedetails", (session, request, reply) -> serviceDetails(bank, request, reply));
        server.register("billdeskInstaPayFetch", (session, request, reply) -> fetchDues(bank, request, reply));
        server.register("billdeskInstaPay", (session, request, reply) -> payBill(bank, session, request, reply, false));
        server.register("billdeskBBPSInstaPay", (session, request, reply) -> payBill(bank, session, request, reply, true));
        server.register("validateRechargeService", (session, request, reply) -> recharge(bank, session, request, reply));
        server.register("billdeskViewServices", (session, request, reply) -> reply.put("REGLIST", registered(bank, session, request)));
        server.register("billdeskAddServices", (session, request, reply) -> addBiller(bank, session, request, reply));
        server.register("billdeskPayBills", (session, request, reply) -> payRegistered(bank, session, request, reply));
        server.register("billdeskDeleteServices", (session, request, reply) ->
                bank.section("registeredBillers").remove(registeredBiller(bank, session, request)));
        server.register("validateCCReg", (session, request, reply) -> cards(bank, session, request, reply));
        server.register("registerCreditCard", (session, request, reply) -> registerCard(bank, session, request));
        server.register("deregisterCreditCard", (session, request, reply) -> {
            JSONObject customer = SetupOps.customer(bank, session, request);
            SetupOps.checkMpin(session, customer, request);
            bank.section("creditCards").remove(card(bank, customer, request));
        });
        // The card payment goes out as validateService with SERVICE_CODE CCPAYTRF.
        server.register("validateService:CCPAYTRF", (session, request, reply) -> payCard(bank, session, request, reply));
    }

    /** The categories that have a biller of the BILLS_TYPE, of the BBPS kind (null: either). */
    static JSONArray categories(Bank bank, String billsType, String bbps) {
        Set<Object> codes = new LinkedHashSet<Object>();
        for (Object row : bank.section("billers")) {
            JSONObject biller = (JSONObject) row;
            if (String.valueOf(biller.get("BILLS_TYPES")).contains(billsType)
                    && (bbps == null || bbps.equals(biller.get("BBPS")))) {
                codes.add(biller.get("CAT_CODE"));
            }
        }
        JSONArray list = new JSONArray();
        for (Object row : bank.section("billerCategories")) {
            if (codes.contains(((JSONObject) row).get("CAT_CODE"))) {
                list.add(row);
            }
        }
        return list;
    }

    /** SERVLIST: the billers (for a recharge, the operators) of CATCODE that answer to BILLS_TYPE. */
    static void services(Bank bank, JSONObject request, JSONObject reply) {
        JSONArray list = new JSONArray();
        for (JSONObject biller : bank.findAll("billers", "CAT_CODE", String.valueOf(request.get("CATCODE")))) {
            if (String.valueOf(biller.get("BILLS_TYPES")).contains(String.valueOf(request.get("BILLS_TYPE")))) {
                JSONObject item = new JSONObject();
                item.put("BILLS_SERVICE_NAME", biller.get("BILLS_SERVICE_NAME"));
                item.put("BILLS_SERVICE_CODE", biller.get("BILLS_SERVICE_CODE"));
                list.add(item);
            }
        }
        reply.put("SERVLIST", list);
    }

    static JSONObject biller(Bank bank, Object code) throws BankException {
        JSONObject biller = bank.find("billers", "BILLS_SERVICE_CODE", String.valueOf(code));
        if (biller == null) {
            throw new BankException("Biller not available");
        }
        return biller;
    }

    static final String[] HEADER = {"BILLS_PAY_ADDRESS1", "BILLS_DUE_DAYS_BEFORE", "BILLS_PAY_MIN_AMOUNT", "BILLS_NICK_NAME",
            "BILLS_TYPE", "BILLS_SERVICE_NAME", "BILLS_PAY_TO", "BILLS_SERVICE_CODE"};

    /** SERVICEHEADER: the biller; SERVICEREG: the fields the customer fills, with their rules. */
    static void serviceDetails(Bank bank, JSONObject request, JSONObject reply) throws BankException {
        JSONObject biller = biller(bank, request.get("SERVCODE"));
        JSONObject header = new JSONObject();
        for (String key : HEADER) {
            header.put(key, biller.get(key));
        }
        JSONArray headers = new JSONArray();
        headers.add(header);
        reply.put("SERVICEHEADER", headers);
        reply.put("SERVICEREG", biller.get("SERVICEREG"));
    }

    /** The unpaid bill of the biller for the customer's first field; null for none. */
    static JSONObject due(Bank bank, Object serviceCode, String authKey) {
        for (JSONObject bill : bank.findAll("billerDues", "AUTH_KEY", authKey)) {
            if (bill.get("BILLS_SERVICE_CODE").equals(serviceCode) && !"Y".equals(bill.get("PAID"))) {
                return bill;
            }
        }
        return null;
    }

    /**
     * DUELIST for the biller and the field values (AUTH_DTLS, "~"-joined): the bill due if there
     * is one, else an entry without a bill that tells whether the biller takes a payment anyway.
     */
    static void fetchDues(Bank bank, JSONObject request, JSONObject reply) throws BankException {
        JSONObject biller = biller(bank, request.get("BILLID"));
        String[] values = String.valueOf(request.get("AUTH_DTLS")).split("~", -1);
        String[] fields = new String[((JSONArray) biller.get("SERVICEREG")).size()];
        for (int i = 0; i < fields.length; i++) {
            fields[i] = i < values.length ? values[i].trim() : "";
        }
        JSONObject entry = new JSONObject();
        entry.put("BILLS_AUTHENTICATORS_DETAILS", String.join("|", fields));
        entry.put("BILLS_PAY_MIN_AMOUNT", biller.get("BILLS_PAY_MIN_AMOUNT"));
        entry.put("PARTIALPAY", biller.get("PARTIALPAY"));
        JSONObject bill = due(bank, biller.get("BILLS_SERVICE_CODE"), fields[0]);
        if (bill != null) {
            for (String key : new String[]{"BILLS_DUE_DATE", "BILLS_NUMBER", "BILL_ID", "BILLS_AMOUNT"}) {
                entry.put(key, bill.get(key));
            }
        } else {
            entry.put("PAYWITHOUTBILL", biller.get("PAYWITHOUTBILL"));
        }
        JSONArray list = new JSONArray();
        list.add(entry);
        reply.put("DUELIST", list);
    }

    static double amount(Object value) throws BankException {
        try {
            double amount = Double.parseDouble(String.valueOf(value).replace(",", "").trim());
            if (amount > 0) {
                return amount;
            }
        } catch (NumberFormatException e) {
        }
        throw new BankException("Invalid amount");
    }

    static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    /**
     * Debits the customer's account after the MPIN, the limits of the service and the balance are
     * checked, and adds the transaction; returns its id.
     */
    static String debit(Bank bank, Session session, JSONObject request, Object acNo, double amount, String serviceCode,
                        String narration) throws BankException {
        JSONObject customer = SetupOps.customer(bank, session, request);
        SetupOps.checkMpin(session, customer, request);
        JSONObject account = SetupOps.ownAccount(bank, customer, acNo);
        SetupOps.checkLimit(bank, customer, serviceCode, amount);
        double balance = Double.parseDouble(String.valueOf(account.get("AVL_BAL")));
        if (balance < amount) {
            throw new BankException("Insufficient balance");
        }
        account.put("AVL_BAL", money(balance - amount));
        JSONObject txn = new JSONObject();
        String id = String.format("T%06d", bank.section("transactions").size() + 1);
        txn.put("TXN_ID", id);
        txn.put("AC_NO", account.get("AC_NO"));
        txn.put("TXN_DATE", SetupOps.today());
        txn.put("TXN_NARRATION", narration);
        txn.put("TXN_AMT", money(amount));
        txn.put("TXN_DB_CR", "D");
        txn.put("BAL_AFTER_TXN", account.get("AVL_BAL"));
        txn.put("SERVICE_CODE", serviceCode);
        bank.section("transactions").add(txn);
        return id;
    }

    /** Quick pay (INSTAPAY) and Bharat Bill Pay (BBPSIPAY): pays the biller, settling the bill paid. */
    static void payBill(Bank bank, Session session, JSONObject request, JSONObject reply, boolean bbps) throws BankException {
        JSONObject biller = biller(bank, request.get("BILLER_ID"));
        double amount = amount(request.get("BILLS_PAYMENTAMOUNT"));
        String ref = debit(bank, session, request, request.get("DEBIT_ACC_NUM"), amount,
                String.valueOf(request.get("SERVICE_CODE")), "Bill payment " + biller.get("BILLS_SERVICE_NAME"));
        JSONObject bill = bank.find("billerDues", "BILL_ID", String.valueOf(request.get("BILL_ID")));
        if (bill != null && amount >= Double.parseDouble(String.valueOf(bill.get("BILLS_AMOUNT")))) {
            bill.put("PAID", "Y");
        }
        if (bbps) {
            // The receipt: labels~values, the last value being the receipt's closing line.
            reply.put("MESSAGE", "Biller Name@@@Consumer Details@@@Amount Paid@@@Transaction Ref No~"
                    + biller.get("BILLS_SERVICE_NAME") + "@@@" + String.valueOf(request.get("FIELD1")) + "@@@GBP "
                    + money(amount) + "@@@" + ref + "@@@Thank you for paying through Bharat Bill Pay.");
        } else {
            reply.put("MESSAGE", "Payment of GBP " + money(amount) + " to " + biller.get("BILLS_SERVICE_NAME")
                    + " is successful. Reference number " + ref + ".");
        }
    }

    /** Mobile (MOBRECHARGE) or DTH recharge of MOBILE_NUM with the operator BILLER_ID. */
    static void recharge(Bank bank, Session session, JSONObject request, JSONObject reply) throws BankException {
        JSONObject operator = biller(bank, request.get("BILLER_ID"));
        if (!operator.get("CAT_CODE").equals(request.get("SERVICE_CODE"))) {
            throw new BankException("Invalid operator");
        }
        double amount = amount(request.get("AMOUNT"));
        String ref = debit(bank, session, request, request.get("ACNT_NUMBER"), amount,
                String.valueOf(request.get("SERVICE_CODE")), "Recharge " + operator.get("BILLS_SERVICE_NAME") + " " + request.get("MOBILE_NUM"));
        reply.put("MESSAGE", "Recharge of GBP " + money(amount) + " for " + request.get("MOBILE_NUM") + " ("
                + operator.get("BILLS_SERVICE_NAME") + ") is successful. Reference number " + ref + ".");
    }

    static List<JSONObject> registered(Bank bank, Session session, JSONObject request) throws BankException {
        return bank.findAll("registeredBillers", "CUST_ID", String.valueOf(SetupOps.customer(bank, session, request).get("CUST_ID")));
    }

    static JSONObject registeredBiller(Bank bank, Session session, JSONObject request) throws BankException {
        for (JSONObject row : registered(bank, session, request)) {
            if (row.get("BILLER_ACCOUNT_ID").equals(request.get("BILLER_ACCOUNT_ID"))) {
                return row;
            }
        }
        throw new BankException("Biller not registered");
    }

    /** Registers the biller BILLID for the customer, with one value per field of the biller (sent under BILLS_FIELD_NAME). */
    static void addBiller(Bank bank, Session session, JSONObject request, JSONObject reply) throws BankException {
        JSONObject customer = SetupOps.customer(bank, session, request);
        JSONObject biller = biller(bank, request.get("BILLID"));
        StringBuilder labels = new StringBuilder();
        StringBuilder values = new StringBuilder();
        for (Object item : (JSONArray) biller.get("SERVICEREG")) {
            JSONObject field = (JSONObject) item;
            String value = String.valueOf(request.get(field.get("BILLS_FIELD_NAME"))).trim();
            labels.append(labels.length() == 0 ? "" : "!").append(field.get("BILLS_DISPLAY_LABEL"));
            values.append(values.length() == 0 ? "" : "!").append(value);
        }
        JSONObject row = new JSONObject();
        row.put("CUST_ID", customer.get("CUST_ID"));
        row.put("BILLER_ACCOUNT_ID", "RB" + BankServer.randomText(8).toUpperCase());
        row.put("BILLER_SHORT_NAME", String.valueOf(request.get("SHORTNAME")).trim());
        row.put("BILLS_SERVICE_CODE", biller.get("BILLS_SERVICE_CODE"));
        row.put("BILLS_SERVICE_NAME", biller.get("BILLS_SERVICE_NAME"));
        row.put("BILLS_AUTHENTICATORS_DETAILS", values.toString());
        row.put("BILLS_DISPLAY_LABEL", labels.toString());
        row.put("BILLER_STATUS", "ACTIVE");
        bank.section("registeredBillers").add(row);
        reply.put("MESSAGE", biller.get("BILLS_SERVICE_NAME") + " has been registered as " + row.get("BILLER_SHORT_NAME") + ".");
    }

    /** Pays a registered biller (BILLPAYUTIL), settling its bill due when the amount covers it. */
    static void payRegistered(Bank bank, Session session, JSONObject request, JSONObject reply) throws BankException {
        JSONObject row = registeredBiller(bank, session, request);
        double amount = amount(request.get("BILLS_PAYMENTAMOUNT"));
        String ref = debit(bank, session, request, request.get("DEBIT_ACC_NUM"), amount, "BILLPAYUTIL",
                "Bill payment " + row.get("BILLS_SERVICE_NAME"));
        JSONObject bill = due(bank, row.get("BILLS_SERVICE_CODE"), String.valueOf(request.get("FIELD1")));
        if (bill != null && amount >= Double.parseDouble(String.valueOf(bill.get("BILLS_AMOUNT")))) {
            bill.put("PAID", "Y");
        }
        reply.put("MESSAGE", "Payment of GBP " + money(amount) + " to " + row.get("BILLER_SHORT_NAME")
                + " is successful. Reference number " + ref + ".");
    }

    /** COUNT and CCLIST {CC (masked), SL} of the customer's registered cards. */
    static void cards(Bank bank, Session session, JSONObject request, JSONObject reply) throws BankException {
        JSONArray list = new JSONArray();
        for (JSONObject row : bank.findAll("creditCards", "CUST_ID", String.valueOf(SetupOps.customer(bank, session, request).get("CUST_ID")))) {
            JSONObject item = new JSONObject();
            item.put("CC", row.get("CC"));
            item.put("SL", row.get("SL"));
            list.add(item);
        }
        reply.put("COUNT", String.valueOf(list.size()));
        reply.put("CCLIST", list);
    }

    static void registerCard(Bank bank, Session session, JSONObject request) throws BankException {
        JSONObject customer = SetupOps.customer(bank, session, request);
        SetupOps.checkMpin(session, customer, request);
        String number = String.valueOf(request.get("CREDIT_CARD"));
        if (!number.matches("[0-9]{16}")) {
            throw new BankException("Invalid Card Number");
        }
        if (bank.find("creditCards", "CARD_NO", number) != null) {
            throw new BankException("Card is already registered");
        }
        JSONObject row = new JSONObject();
        row.put("CUST_ID", customer.get("CUST_ID"));
        row.put("SL", String.valueOf(bank.section("creditCards").size() + 1));
        row.put("CARD_NO", number);
        row.put("CC", number.substring(0, 4) + "-XXXX-XXXX-" + number.substring(12));
        bank.section("creditCards").add(row);
    }

    static JSONObject card(Bank bank, JSONObject customer, JSONObject request) throws BankException {
        for (JSONObject row : bank.findAll("creditCards", "CUST_ID", String.valueOf(customer.get("CUST_ID")))) {
            if (row.get("SL").equals(request.get("CARD_SL"))) {
                return row;
            }
        }
        throw new BankException("Card not registered");
    }

    /** Pays the registered card CARD_SL from ACNT_NUMBER; RefNo "CCPAYTRF~transaction id". */
    static void payCard(Bank bank, Session session, JSONObject request, JSONObject reply) throws BankException {
        JSONObject row = card(bank, SetupOps.customer(bank, session, request), request);
        String ref = debit(bank, session, request, request.get("ACNT_NUMBER"), amount(request.get("TRAN_AMOUNT")),
                "CCPAYTRF", "Credit card payment " + row.get("CC"));
        reply.put("RefNo", "CCPAYTRF~" + ref);
        reply.put("TranDate", SetupOps.today());
    }
}
