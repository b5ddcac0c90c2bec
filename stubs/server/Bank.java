package server;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * Part of the stand-in bank server (stands in for the bank's host behind the MobileFirst adapter):
 * the bank's data, loaded from /server/bank.json and kept in memory, with small lookups.
 *
 * Demo credentials of the test data (made up, not a product secret): customer UK20450117,
 * device id 358240051111110, app password "2468", mPIN "1357". Customer UK20450288 (mobile
 * 7700900456) has no device and no password yet.
 *
 * Sections: "bank" (settings), "customers", "accounts", "transactions"; more may be added and
 * read with section(name).
 */
public class Bank {

    private final JSONObject data;

    Bank(JSONObject data) {
        this.data = data;
    }

    static Bank load() throws Exception {
        try (Reader in = new InputStreamReader(Bank.class.getResourceAsStream("/server/bank.json"),
                StandardCharsets.UTF_8)) {
            return new Bank((JSONObject) new JSONParser().parse(in));
        }
    }

    public JSONObject settings() {
        return (JSONObject) data.get("bank");
    }

    public JSONArray section(String name) {
        return (JSONArray) data.get(name);
    }

    /** The first row of the section whose field equals value; null for none or a blank value. */
    public JSONObject find(String section, String field, String value) {
        List<JSONObject> rows = findAll(section, field, value);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public List<JSONObject> findAll(String section, String field, String value) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        if (value == null || value.isEmpty() || section(section) == null) {
            return rows;
        }
        for (Object row : section(section)) {
            if (value.equals(String.valueOf(((JSONObject) row).get(field)))) {
                rows.add((JSONObject) row);
            }
        }
        return rows;
    }

    public JSONObject customerByDevice(String deviceId) {
        return find("customers", "DEVICE_IMEI", deviceId);
    }

    public JSONObject customerById(String custId) {
        return find("customers", "CUST_ID", custId);
    }

    public JSONObject customerByMobile(String mobileNo) {
        return find("customers", "MOBILE_NO", mobileNo);
    }

    public List<JSONObject> accountsOf(String custId) {
        return findAll("accounts", "CUST_ID", custId);
    }

    public JSONObject account(String acNo) {
        return find("accounts", "AC_NO", acNo);
    }

    public List<JSONObject> transactionsOf(String acNo) {
        return findAll("transactions", "AC_NO", acNo);
    }

    /**
     * Whether the app's hash of a secret matches the stored one (field PASSWORD_HASH or
     * MPIN_HASH): the app sends hashConcatenated(stored hash, RANDOM_SALT).
     */
    public static boolean checkSecret(JSONObject customer, String field, String sent, String randomSalt) {
        String stored = String.valueOf(customer.get(field));
        return !stored.isEmpty() && hashConcatenated(stored, randomSalt).equals(sent);
    }

    /** What the bank stores for a password or mPIN: SHA256hex(SHA256hex(SHA256hex(text) + custId) + salt). */
    public static String hashWithSalts(String text, String custId, String passwordSalt) {
        return hashConcatenated(hashConcatenated(hashConcatenated(text, ""), custId), passwordSalt);
    }

    public static String hashConcatenated(String text, String seed) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest((text + seed).getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
