package server;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;

/**
 * Part of the stand-in bank server (stands in for the bank's transfer host behind the MobileFirst
 * adapter): balances, fund transfers (own account, within the bank, NEFT, IMPS, remittance and
 * cardless cash, each a validateService SERVICE_CODE but NEFT's ITTYIBKPYMT), beneficiaries and
 * MMIDs. Sections "beneficiaries" (each customer's, rows as the app reads them, BENEFICIARY_ID
 * "code@@@serial"), "mmids" {AC_NO, MMID}, "rfi_beneficiaries" (remittance payees linked to an
 * account) with "exchange_rates" {CURRENCY, RATE per GBP}, "banks" {MAP_CITY, BK_NAME, BIC_CODE,
 * SORT_CODE} for the NEFT bank search; a transfer saved as a favourite goes to "favourites".
 */
@SuppressWarnings("unchecked")
public class TransferOps {

    private static final SecureRandom RANDOM = new SecureRandom();
    /** The bank's MMIDs are this prefix and three digits. */
    private static final String MMID_PREFIX = "9229";

    /** The beneficiary TRANSFER_TYPEs each list request answers with. */
    private static final String[][] LISTS = {
            {"getAllBeneficiary", "1", "2", "3", "7", "7A", "7M", "8", "9", "11"},
            {"getTPBeneficiary", "3"},
            {"getNeftBeneficiary", "1", "11"},
            // IMPS to an account: the P2A list adds beneficiaries as NEFT ones (type 11).
            {"getImpsBeneficiary", "7", "11"},
            {"getImpsMMIDBeneficiary", "7M"},
            {"getImpsAadharBeneficiary", "7A"},
            {"getMOBRechargeBeneficiary", "8"},
            {"getDTHRechargeBeneficiary", "9"}};

    static void register(BankServer server) {
        final Bank bank = server.bank();
        server.register("getAccountBalance", (session, request, reply) -> reply.put("AvailBal",
                SetupOps.ownAccount(bank, SetupOps.customer(bank, session, request), request.get("ACC_NUM")).get("AVL_BAL")));
        server.register("validateTpAc", (session, request, reply) -> reply.put("CUST_NAME", account(bank, request.get("AC_NO")).get("AC_NAME")));
        server.register("validateFavNickName", (session, request, reply) -> {
            if (favourite(bank, SetupOps.customer(bank, session, request), request.get("NICK_NAME")) != null) {
                throw new BankException("Nick name already exists. Do you want to overwrite it?");
            }
        });
        server.register("validateBranchPin", (session, request, reply) -> {
            if (!Bank.checkSecret(SetupOps.customer(bank, session, request), "MPIN_HASH",
                    String.valueOf(request.get("HASHED_TPINPWD")), String.valueOf(session.values.get("RANDOM_SALT")))) {
                throw new BankException("Invalid MPIN. Please try again.");
            }
        });
        for (final String[] list : LISTS) {
            server.register(list[0], (session, request, reply) -> reply.put("BENEFICIARY_LIST",
                    beneficiaries(bank, SetupOps.customer(bank, session, request), Arrays.asList(list).subList(1, list.length))));
        }
        server.register("addTransferType", (session, request, reply) -> addBeneficiary(bank, session, request));
        server.register("actDeactDelTransferType", (session, request, reply) -> {
            JSONObject customer = SetupOps.customer(bank, session, request);
            String id = request.get("BEN_CODE") + "@@@" + request.get("BEN_CODE_SL");
            JSONObject row = null;
            for (Object item : beneficiaries(bank, customer, null)) {
                row = id.equals(((JSONObject) item).get("BENEFICIARY_ID")) ? (JSONObject) item : row;
            }
            if (row == null || !"3".equals(request.get("ACT_DEACT_DEL"))) {
                throw new BankException("Beneficiary not found");
            }
            bank.section("beneficiaries").remove(row);
        });
        server.register("getRFIVal", (session, request, reply) -> {
            SetupOps.ownAccount(bank, SetupOps.customer(bank, session, request), request.get("AC_NUM"));
            JSONArray codes = new JSONArray();
            for (JSONObject row : bank.findAll("rfi_beneficiaries", "AC_NO", String.valueOf(request.get("AC_NUM")))) {
                JSONObject code = new JSONObject();
                code.put("BENEF_CODE", row.get("BENEF_CODE"));
                codes.add(code);
            }
            reply.put("RFIVAL", codes);
        });
        server.register("getRFIDtl", (session, request, reply) -> {
            SetupOps.ownAccount(bank, SetupOps.customer(bank, session, request), request.get("AC_NUM"));
            JSONArray details = new JSONArray();
            JSONObject row = remittee(bank, request.get("AC_NUM"), request.get("RFI_BENF"));
            if (row != null) {
                JSONObject detail = new JSONObject();
                for (String field : new String[]{"NAME", "BENEFACNUM", "IFSC"}) {
                    detail.put(field, row.get(field));
                }
                detail.put("CONVERSIONRATE", bank.find("exchange_rates", "CURRENCY", String.valueOf(row.get("CURRENCY"))).get("RATE"));
                detail.put("BENEF_FULL_VALUE", row.get("BENEF_CODE") + "|" + row.get("NAME") + "|" + row.get("BENEFACNUM") + "|" + row.get("IFSC"));
                details.add(detail);
            }
            reply.put("RFIDTL", details);
        });
        server.register("getITTYTrfCity", (session, request, reply) -> {
            JSONArray cities = new JSONArray();
            for (Object bankRow : bank.section("banks")) {
                JSONObject city = new JSONObject();
                city.put("MAP_CITY", ((JSONObject) bankRow).get("MAP_CITY"));
                if (!cities.contains(city)) {
                    cities.add(city);
                }
            }
            reply.put("CITYLIST", cities);
        });
        server.register("getITTYTrfBank", (session, request, reply) -> reply.put("BANKLIST", banks(bank, request, false)));
        server.register("validateSortCode", (session, request, reply) -> reply.put("BANKLIST", banks(bank, request, true)));
        server.register("validateCLCOtpRequest", (session, request, reply) -> {
            String type = String.valueOf(SetupOps.ownAccount(bank, SetupOps.customer(bank, session, request), request.get("ACNT_NO")).get("AC_TYPE"));
            if (!(type.equals("SBA") || type.equals("CAA") || type.equals("ODA"))) {
                throw new BankException("Cardless cash is not available for this account");
            }
        });
        server.register("getCustMMID", (session, request, reply) -> {
            JSONObject customer = SetupOps.customer(bank, session, request);
            JSONArray mmids = new JSONArray();
            JSONArray without = new JSONArray();
            for (Object item : SetupOps.fromAccounts(bank, customer)) {
                JSONObject account = (JSONObject) item;
                JSONObject row = bank.find("mmids", "AC_NO", String.valueOf(account.get("AC_NO")));
                JSONObject entry = new JSONObject();
                entry.put("ACCOUNT_NUMBER", account.get("AC_NO"));
                if (row != null) {
                    entry.put("ACCOUNT_MMID", row.get("MMID"));
                    mmids.add(entry);
                } else if (Arrays.asList("SBA", "CAA", "ODA").contains(account.get("SCHEME_TYPE"))) {
                    without.add(entry);
                }
            }
            reply.put("MOBILE_NUMBER", customer.get("MOBILE_NO"));
            reply.put("MMIDLIST", mmids);
            reply.put("NONMMIDAC_LIST", without);
        });
        server.register("generateMMID", (session, request, reply) -> {
            JSONObject account = SetupOps.ownAccount(bank, SetupOps.customer(bank, session, request), request.get("ACCOUNT_NO"));
            if (bank.find("mmids", "AC_NO", String.valueOf(account.get("AC_NO"))) != null) {
                throw new BankException("MMID already generated for this account");
            }
            String mmid;
            do {
                mmid = MMID_PREFIX + String.format("%03d", RANDOM.nextInt(1000));
            } while (bank.find("mmids", "MMID", mmid) != null);
            JSONObject row = new JSONObject();
            row.put("AC_NO", account.get("AC_NO"));
            row.put("MMID", mmid);
            bank.section("mmids").add(row);
        });
        server.register("deleteMMID", (session, request, reply) -> {
            JSONObject account = SetupOps.ownAccount(bank, SetupOps.customer(bank, session, request), request.get("ACCOUNT_NO"));
            JSONObject row = bank.find("mmids", "AC_NO", String.valueOf(account.get("AC_NO")));
            if (row == null || !row.get("MMID").equals(request.get("MMID"))) {
                throw new BankException("MMID not found");
            }
            bank.section("mmids").remove(row);
        });
        for (String code : new String[]{"OWNACTRF", "TRF2RD", "TRF2LOAN", "TRF2PPF", "TPACQTRF", "RFITRF",
                "IMPSP2AQTRF", "IMPSP2PQTRF", "IMPSP2MQTRF", "IMPSP2UQTRF", "CLCREQ"}) {
            server.register("validateService:" + code, (session, request, reply) -> transfer(bank, session, request, reply));
        }
        server.register("ITTYIBKPYMT", (session, request, reply) -> neft(bank, session, request, reply));
    }

    private static JSONObject account(Bank bank, Object acNo) throws BankException {
        JSONObject account = bank.account(String.valueOf(acNo).trim());
        if (account == null) {
            throw new BankException("Invalid Account Number");
        }
        return account;
    }

    /** The customer's beneficiaries of the transfer types (null: all), without CUST_ID. */
    static JSONArray beneficiaries(Bank bank, JSONObject customer, List<String> types) {
        JSONArray list = new JSONArray();
        for (JSONObject row : bank.findAll("beneficiaries", "CUST_ID", String.valueOf(customer.get("CUST_ID")))) {
            if (types == null || types.contains(String.valueOf(row.get("BENMASTDTL_TRANSFER_TYPE")))) {
                list.add(row);
            }
        }
        return list;
    }

    /** addTransferType: the row as BeneficiaryAddConfirmation sends it for each TRANSFER_TYPE. */
    static void addBeneficiary(Bank bank, Session session, JSONObject request) throws BankException {
        JSONObject customer = SetupOps.customer(bank, session, request);
        String code = String.valueOf(request.get("BEN_CODE")).trim();
        String type = String.valueOf(request.get("TRANSFER_TYPE"));
        int serial = 0;
        for (Object item : beneficiaries(bank, customer, null)) {
            String[] id = String.valueOf(((JSONObject) item).get("BENEFICIARY_ID")).split("@@@");
            if (id[0].equalsIgnoreCase(code)) {
                throw new BankException("Beneficiary code " + code + " already exists");
            }
            serial = Math.max(serial, Integer.parseInt(id[1]));
        }
        JSONObject row = new JSONObject();
        row.put("CUST_ID", customer.get("CUST_ID"));
        row.put("BENEFICIARY_ID", code + "@@@" + (serial + 1));
        row.put("BENMASTDTL_TRANSFER_TYPE", type);
        row.put("BENEFICIARY_NAME", request.get("BEN_NAME"));
        String[][] fields;
        if (type.equals("3")) {
            row.put("BANK_NAME", bank.settings().get("NAME"));
            fields = new String[][]{{"ACCOUNT_NUMBER", "BENEFICIARY_ACNT"}};
            account(bank, request.get("ACCOUNT_NUMBER"));
        } else if (type.equals("11")) {
            fields = new String[][]{{"ACCOUNT_NUMBER", "BENEFICIARY_ACNT"}, {"ACCOUNT_TYPE", "BENEFIARY_ACCOUNT_TYPE"},
                    {"IFSC", "BENEFICIARY_IFSC"}, {"BANK_NAME", "BANK_NAME"}, {"ADDRESS1", "BENMASTDTL_ADDRESS1"},
                    {"ADDRESS2", "BENMASTDTL_ADDRESS2"}};
            JSONObject branch = bank.find("banks", "BIC_CODE", String.valueOf(request.get("IFSC")));
            row.put("BRANCH_NAME", branch == null ? "" : branch.get("MAP_CITY"));
        } else if (type.equals("7M")) {
            fields = new String[][]{{"MOB_NUM", "BENEFIARY_PAYEE_MOB_NUM"}, {"MMID", "BENEFIARY_PAYEE_MMID"},
                    {"MMID_TYPE", "BENEFIARY_PAYEE_MMID_TYPE"}};
        } else if (type.equals("7A")) {
            fields = new String[][]{{"AADHAR_NUM", "BENEFIARY_PAYEE_AADHAR_NUM"}};
        } else if (type.equals("8")) {
            fields = new String[][]{{"ACCOUNT_NUMBER", "BENEFIARY_OPERATOR_ID"}, {"ACCOUNT_TYPE", "BENEFIARY_CIRCLE_ID"},
                    {"MOB_NUM", "BENEFIARY_MOBILE_NUM"}};
        } else if (type.equals("9")) {
            fields = new String[][]{{"ACCOUNT_NUMBER", "BENEFIARY_OPERATOR_ID"}, {"AADHAR_NUM", "BENEFIARY_SUBSCRIBER_ID"}};
        } else {
            throw new BankException("Invalid transfer type");
        }
        // Empty fields are left out: the select list joins the fields with "~" and a trailing
        // empty one would be lost.
        for (String[] field : fields) {
            String value = String.valueOf(request.get(field[0])).trim();
            if (request.get(field[0]) != null && !value.isEmpty()) {
                row.put(field[1], value);
            }
        }
        bank.section("beneficiaries").add(row);
    }

    private static JSONObject favourite(Bank bank, JSONObject customer, Object nickName) {
        for (JSONObject row : bank.findAll("favourites", "CUST_ID", String.valueOf(customer.get("CUST_ID")))) {
            if (String.valueOf(nickName).trim().equalsIgnoreCase(String.valueOf(row.get("NN")))) {
                return row;
            }
        }
        return null;
    }

    /** A transfer sent with a nickname and data block is kept as a favourite (a same-named one is replaced). */
    private static void saveFavourite(Bank bank, JSONObject customer, JSONObject request) {
        String nickName = String.valueOf(request.get("NICK_NAME")).trim();
        String dataBlock = String.valueOf(request.get("DATA_BLOCK"));
        if (request.get("NICK_NAME") == null || nickName.isEmpty() || request.get("DATA_BLOCK") == null || dataBlock.isEmpty()) {
            return;
        }
        JSONArray favourites = bank.section("favourites");
        favourites.remove(favourite(bank, customer, nickName));
        JSONObject row = new JSONObject();
        row.put("CUST_ID", customer.get("CUST_ID"));
        int next = favourites.size() + 1;
        while (bank.find("favourites", "PI", String.format("FAV%04d", next)) != null) {
            next++;
        }
        row.put("PI", String.format("FAV%04d", next));
        row.put("NN", nickName);
        row.put("SC", request.get("SERVICE_CODE"));
        row.put("DB", dataBlock);
        favourites.add(row);
    }

    private static JSONObject remittee(Bank bank, Object acNo, Object code) {
        for (JSONObject row : bank.findAll("rfi_beneficiaries", "AC_NO", String.valueOf(acNo))) {
            if (String.valueOf(code).trim().equals(row.get("BENEF_CODE"))) {
                return row;
            }
        }
        return null;
    }

    /** Banks of the CITY whose name holds BANK_NAME, or (sort code) whose SORT_CODE starts the code. */
    private static JSONArray banks(Bank bank, JSONObject request, boolean bySortCode) {
        JSONArray list = new JSONArray();
        String code = String.valueOf(request.get("SORT_CODE")).replaceAll("[^0-9]", "");
        for (JSONObject row : bank.findAll("banks", "MAP_CITY", String.valueOf(request.get("CITY")))) {
            if (bySortCode ? code.startsWith(String.valueOf(row.get("SORT_CODE")))
                    : String.valueOf(row.get("BK_NAME")).toUpperCase().contains(String.valueOf(request.get("BANK_NAME")))) {
                JSONObject entry = new JSONObject();
                entry.put("BK_NAME", row.get("BK_NAME"));
                entry.put("BIC_CODE", row.get("BIC_CODE"));
                list.add(entry);
            }
        }
        return list;
    }

    /**
     * validateService for the transfers: the MPIN, limits and balance are checked as the from account
     * is debited; an account of this bank on the other side is credited. RefNo "<ref>~<TXN_ID>",
     * for cardless cash "<ref>~MESSAGE|OTP|AMOUNT|PERIOD".
     */
    static void transfer(Bank bank, Session session, JSONObject request, JSONObject reply) throws BankException {
        JSONObject customer = SetupOps.customer(bank, session, request);
        String code = String.valueOf(request.get("SERVICE_CODE"));
        double amount = BillPayOps.amount(request.get("TRAN_AMOUNT"));
        Object from = request.get("ACNT_NUMBER");
        JSONObject to = null;
        String narration;
        if (code.equals("TPACQTRF")) {
            to = account(bank, request.get("BENEF_ACNTNO"));
            narration = "Transfer to " + to.get("AC_NAME");
        } else if (code.equals("RFITRF")) {
            JSONObject remittee = remittee(bank, from, request.get("BENEFCODE"));
            if (remittee == null) {
                throw new BankException("Beneficiary not linked to this account");
            }
            narration = "Remittance to " + remittee.get("NAME");
        } else if (code.equals("IMPSP2AQTRF")) {
            narration = "IMPS to account " + request.get("BENEF_ACNTNO");
        } else if (code.equals("IMPSP2PQTRF") || code.equals("IMPSP2MQTRF")) {
            // An MMID of this bank with its customer's mobile number is paid into that account.
            JSONObject mmid = bank.find("mmids", "MMID", String.valueOf(request.get("DEST_MMID")));
            JSONObject payee = bank.customerByMobile(String.valueOf(request.get("DEST_MOBILE")));
            if (mmid != null && payee != null && payee.get("CUST_ID").equals(bank.account(String.valueOf(mmid.get("AC_NO"))).get("CUST_ID"))) {
                to = bank.account(String.valueOf(mmid.get("AC_NO")));
            }
            narration = "IMPS to mobile " + request.get("DEST_MOBILE");
        } else if (code.equals("IMPSP2UQTRF")) {
            narration = "IMPS to Aadhaar " + request.get("AADHAR_NUMBER");
        } else if (code.equals("CLCREQ")) {
            narration = "Cardless cash withdrawal";
        } else {
            to = SetupOps.ownAccount(bank, customer, request.get("DEST_ACNT_NUMBER"));
            narration = "Transfer to own account " + to.get("AC_NO");
        }
        if (to != null && to.get("AC_NO").equals(String.valueOf(from).trim())) {
            throw new BankException("To Account and From Account cannot be same");
        }
        String id = BillPayOps.debit(bank, session, request, from, amount, code, narration);
        if (to != null) {
            RequestOps.post(bank, to, amount, "Transfer from " + from, code);
        }
        saveFavourite(bank, customer, request);
        reply.put("TranDate", SetupOps.today());
        if (code.equals("CLCREQ")) {
            String otp = String.format("%06d", RANDOM.nextInt(1000000));
            reply.put("RefNo", id + "~Use this code at any of our ATMs to withdraw the cash without your card.|" + otp
                    + "|GBP " + BillPayOps.money(amount) + "|24 hours");
        } else {
            reply.put("RefNo", "FT" + id + "~" + id);
        }
    }

    /** ITTYIBKPYMT: NEFT to a saved NEFT beneficiary (by BENF_ID, else by its account). RefNo is the TXN_ID. */
    static void neft(Bank bank, Session session, JSONObject request, JSONObject reply) throws BankException {
        JSONObject customer = SetupOps.customer(bank, session, request);
        JSONObject payee = null;
        for (Object item : beneficiaries(bank, customer, Arrays.asList("1", "11"))) {
            JSONObject row = (JSONObject) item;
            if (String.valueOf(row.get("BENEFICIARY_ID")).split("@@@")[0].equals(request.get("BENF_ID"))
                    || (request.get("BENF_ID") == null && String.valueOf(request.get("BENEF_IBAN")).equals(row.get("BENEFICIARY_ACNT")))) {
                payee = row;
            }
        }
        if (payee == null) {
            throw new BankException("Beneficiary not registered");
        }
        String id = BillPayOps.debit(bank, session, request, request.get("FUND_AC_NUM"), BillPayOps.amount(request.get("AMOUNT")),
                "NEFTTRF", "NEFT to " + payee.get("BENEFICIARY_NAME") + " " + request.get("SENDER_RECV_INFO"));
        saveFavourite(bank, customer, request);
        reply.put("TranDate", SetupOps.today());
        reply.put("RefNo", id);
    }
}
