package server;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

/**
 * Part of the stand-in bank server: the loan and deposit calculators, the customer's favourite
 * transactions, and the branch and ATM locator (sections "favourites" and "locations").
 */
@SuppressWarnings("unchecked")
public class MiscOps {

    /** How far from the user a branch or ATM counts as nearby. */
    private static final double NEARBY_KM = 10;

    static void register(BankServer server) {
        final Bank bank = server.bank();
        server.register("emiCalculator", (session, request, reply) -> emi(request, reply));
        server.register("depositCalculator", (session, request, reply) -> deposit(request, reply));
        server.register("viewFavTxn", (session, request, reply) -> viewFavourites(bank, session, request, reply));
        server.register("delFavTxn", (session, request, reply) -> deleteFavourite(bank, session, request));
        server.register("getBankStates", (session, request, reply) -> states(bank, reply));
        server.register("getBankCities", (session, request, reply) -> cities(bank, request, reply));
        server.register("getCordinates", (session, request, reply) -> coordinates(bank, request, reply));
        server.register("getNearbyLocation", (session, request, reply) -> nearby(bank, request, reply));
    }

    private static double number(JSONObject request, String field, String label) throws BankException {
        try {
            return Double.parseDouble(String.valueOf(request.get(field)).trim());
        } catch (NumberFormatException e) {
            throw new BankException("Please enter a valid " + label);
        }
    }

    private static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    /** "first@@@second@@@total@@@first%@@@second%", the shape both calculators answer in. */
    private static String breakUp(double first, double second, double total, double firstPart, double secondPart) {
        return money(first) + "@@@" + money(second) + "@@@" + money(total) + "@@@"
                + money(firstPart * 100 / (firstPart + secondPart)) + "@@@"
                + (secondPart == 0 ? "0" : money(secondPart * 100 / (firstPart + secondPart)));
    }

    /** Monthly instalment of a loan: P r (1+r)^n / ((1+r)^n - 1), r the monthly rate. */
    static void emi(JSONObject request, JSONObject reply) throws BankException {
        double principal = number(request, "TXN_AMT", "loan amount");
        double months = number(request, "MONTHS", "tenure");
        double rate = number(request, "ROI", "interest rate") / 1200;
        if (principal <= 0 || months < 1 || rate < 0) {
            throw new BankException("Please enter a valid loan amount, interest rate and tenure");
        }
        double emi = rate == 0 ? principal / months
                : principal * rate * Math.pow(1 + rate, months) / (Math.pow(1 + rate, months) - 1);
        double total = emi * months;
        reply.put("EMI", breakUp(emi, total - principal, total, principal, total - principal));
    }

    /**
     * Deposit maturity, interest compounded quarterly: RIP (cumulative FD) P(1+r/4)^(months/3);
     * FD with payout: the interest of each payout period (PAYFREQ M/Q/H/Y) is paid out and the
     * principal is returned; RD: each monthly instalment compounds for the months it stays.
     */
    static void deposit(JSONObject request, JSONObject reply) throws BankException {
        double amount = number(request, "TXN_AMT", "deposit amount");
        double months = number(request, "MONTHS", "period");
        double rate = number(request, "ROI", "interest rate") / 100;
        String scheme = String.valueOf(request.get("SCHM_CODE"));
        if (amount <= 0 || months < 1 || rate <= 0) {
            throw new BankException("Please enter a valid deposit amount, interest rate and period");
        }
        if (scheme.equals("RIP")) {
            double maturity = amount * Math.pow(1 + rate / 4, months / 3);
            reply.put("EMI", breakUp(amount, maturity - amount, maturity, amount, maturity - amount));
        } else if (scheme.equals("FD")) {
            String frequency = String.valueOf(request.get("PAYFREQ"));
            int period = "MQHY".indexOf(frequency);
            if (frequency.length() != 1 || period < 0) {
                throw new BankException("Frequency cannot be blank");
            }
            reply.put("EMI", breakUp(amount, amount * rate * new int[]{1, 3, 6, 12}[period] / 12, amount, amount, 0));
        } else if (scheme.equals("RD")) {
            double maturity = 0;
            for (int month = 1; month <= months; month++) {
                maturity += amount * Math.pow(1 + rate / 4, month / 3.0);
            }
            double deposited = amount * months;
            reply.put("EMI", breakUp(deposited, maturity - deposited, maturity, deposited, maturity - deposited));
        } else {
            throw new BankException("Invalid deposit scheme");
        }
    }

    private static JSONArray favourites(Bank bank) {
        return bank.section("favourites");
    }

    /** The customer's favourites: FTL[{PI, DB, NN, SC}]. */
    static void viewFavourites(Bank bank, Session session, JSONObject request, JSONObject reply) throws BankException {
        JSONArray list = new JSONArray();
        for (JSONObject row : bank.findAll("favourites", "CUST_ID", String.valueOf(SetupOps.customer(bank, session, request).get("CUST_ID")))) {
            JSONObject item = new JSONObject(row);
            item.remove("CUST_ID");
            list.add(item);
        }
        reply.put("FTL", list);
    }

    static void deleteFavourite(Bank bank, Session session, JSONObject request) throws BankException {
        JSONObject row = favourite(bank, String.valueOf(SetupOps.customer(bank, session, request).get("CUST_ID")),
                String.valueOf(request.get("NICK_NAME")));
        if (row == null) {
            throw new BankException("No favourite named " + request.get("NICK_NAME"));
        }
        favourites(bank).remove(row);
    }

    private static JSONObject favourite(Bank bank, String custId, String nickName) {
        for (JSONObject row : bank.findAll("favourites", "CUST_ID", custId)) {
            if (nickName.equalsIgnoreCase(String.valueOf(row.get("NN")))) {
                return row;
            }
        }
        return null;
    }

    /**
     * Keeps a transaction as a favourite of the customer under its nick name, for the transfer and
     * recharge operations: SC is the service code, DB the form's DATA_BLOCK ("@@@"-joined). A
     * nick name already in use is replaced only with overWrite.
     */
    static void saveFavourite(Bank bank, String custId, String nickName, String serviceCode, String dataBlock,
                              boolean overWrite) throws BankException {
        JSONObject row = favourite(bank, custId, nickName);
        if (row != null && !overWrite) {
            throw new BankException("Nick name " + nickName + " is already in use");
        }
        if (row == null) {
            row = new JSONObject();
            row.put("CUST_ID", custId);
            row.put("PI", "FAV" + System.nanoTime());
            row.put("NN", nickName);
            favourites(bank).add(row);
        }
        row.put("SC", serviceCode);
        row.put("DB", dataBlock);
    }

    private static JSONArray distinct(List<JSONObject> rows, String field) {
        JSONArray list = new JSONArray();
        TreeSet<String> values = new TreeSet<String>();
        for (JSONObject row : rows) {
            values.add(String.valueOf(row.get(field)));
        }
        for (String value : values) {
            JSONObject item = new JSONObject();
            item.put(field, value);
            list.add(item);
        }
        return list;
    }

    static void states(Bank bank, JSONObject reply) {
        reply.put("STATELIST", distinct(new ArrayList<JSONObject>(bank.section("locations")), "MAP_STATE"));
    }

    static void cities(Bank bank, JSONObject request, JSONObject reply) throws BankException {
        List<JSONObject> rows = bank.findAll("locations", "MAP_STATE", String.valueOf(request.get("STATE_CODE")));
        if (rows.isEmpty()) {
            throw new BankException("No branches or ATMs in " + request.get("STATE_CODE"));
        }
        reply.put("CITYLIST", distinct(rows, "MAP_CITY"));
    }

    private static JSONObject marker(JSONObject row) {
        JSONObject item = new JSONObject();
        for (String field : new String[]{"MAP_NAME", "MAP_ADDRESS", "MAP_LATITUDE", "MAP_LONGITUDE", "MAP_TYPE"}) {
            item.put(field, row.get(field));
        }
        return item;
    }

    /** By PINCODE (a postcode or its start, spaces and case ignored), else by STATE_CODE and CITY_CODE. */
    static void coordinates(Bank bank, JSONObject request, JSONObject reply) throws BankException {
        String pincode = request.containsKey("PINCODE")
                ? String.valueOf(request.get("PINCODE")).replace(" ", "").toUpperCase(Locale.UK) : null;
        JSONArray list = new JSONArray();
        for (Object o : bank.section("locations")) {
            JSONObject row = (JSONObject) o;
            boolean match = pincode != null
                    ? String.valueOf(row.get("PINCODE")).replace(" ", "").toUpperCase(Locale.UK).startsWith(pincode)
                    : row.get("MAP_STATE").equals(request.get("STATE_CODE")) && row.get("MAP_CITY").equals(request.get("CITY_CODE"));
            if (match) {
                list.add(marker(row));
            }
        }
        if (list.isEmpty()) {
            throw new BankException("No branches or ATMs found for the given location.");
        }
        reply.put("CORDINATELIST", list);
    }

    /** Great-circle distance in km from lat/lon to the row's point. */
    private static double distanceKm(double lat, double lon, JSONObject row) {
        double lat2 = Double.parseDouble(String.valueOf(row.get("MAP_LATITUDE")));
        double lon2 = Double.parseDouble(String.valueOf(row.get("MAP_LONGITUDE")));
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat) / 2), 2) + Math.cos(Math.toRadians(lat))
                * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lon2 - lon) / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    /** Branches and ATMs within NEARBY_KM of USER_LAT/USER_LONG, nearest first. */
    static void nearby(Bank bank, JSONObject request, JSONObject reply) throws BankException {
        double lat = number(request, "USER_LAT", "location");
        double lon = number(request, "USER_LONG", "location");
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (Object o : bank.section("locations")) {
            JSONObject row = (JSONObject) o;
            if (distanceKm(lat, lon, row) <= NEARBY_KM) {
                rows.add(row);
            }
        }
        if (rows.isEmpty()) {
            throw new BankException("No branches or ATMs within " + (int) NEARBY_KM + " km of your location.");
        }
        rows.sort((a, b) -> Double.compare(distanceKm(lat, lon, a), distanceKm(lat, lon, b)));
        JSONArray list = new JSONArray();
        for (JSONObject row : rows) {
            list.add(marker(row));
        }
        reply.put("NEARBYLIST", list);
    }
}
