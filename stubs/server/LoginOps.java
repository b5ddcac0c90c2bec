package server;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import java.security.SecureRandom;

/**
 * Part of the stand-in bank server: the device check, registration by SMS and OTP, login, forgot
 * password, mPIN and password change, and logout.
 *
 * Registration: getRandomString gives a key that the phone sends by SMS ("SMS_KEY key") to the
 * bank's number; the SMS gateway's messages are the section "sms_received" ({FROM, BODY}; added
 * with receiveSms, as the phone can't send one here). checkMobileNo waits for that SMS and answers
 * the sender's number; regGenerateOtp sends an OTP to it (section "sms_sent", {TO, BODY});
 * validateRegOTP checks it; regSetMpin (new device) or deviceChangeReg (a customer's new device)
 * binds the device (DEVICE_IMEI) to the customer.
 *
 * Passwords and mPINs are stored as the app's hashWithSalts(text, CUST_ID, PASSWORD_SALT); a check
 * compares hashConcatenated(stored, RANDOM_SALT of the session). Login keeps the customer in the
 * session (values CUST_ID, UNO); logout removes them.
 */
@SuppressWarnings("unchecked")
public class LoginOps {

    /** How long checkMobileNo waits for the registration SMS. */
    static final long SMS_WAIT_MILLIS = 20000;
    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(BankServer server) {
        final Bank bank = server.bank();
        server.register("checkIMEI", (session, request, reply) -> checkImei(bank, session, request, reply));
        server.register("getRandomString", (session, request, reply) -> {
            session.values.put("REG_KEY", BankServer.randomText(8));
            reply.put("SMS_ENCRYPT_STR", session.values.get("REG_KEY"));
        });
        server.register("checkMobileNo", (session, request, reply) -> checkMobileNo(bank, session, request, reply));
        server.register("regGenerateOtp", (session, request, reply) -> generateOtp(bank, session, request));
        server.register("validateRegOTP", (session, request, reply) -> validateOtp(bank, session, request, reply));
        server.register("regSetMpin", (session, request, reply) -> setMpin(bank, session, request));
        server.register("deviceChangeReg", (session, request, reply) -> changeDevice(bank, session, request));
        server.register("forgotPasswordBOB", (session, request, reply) -> forgotPassword(bank, session, request));
        server.register("setApplicationPassword", (session, request, reply) -> setPassword(bank, session, request));
        server.register("login", (session, request, reply) -> login(bank, session, request, reply));
        server.register("changeMpin", (session, request, reply) ->
                changeSecret(bank, session, request, "MPIN_HASH", "HASHED_TPINPWD", "Invalid mPIN."));
        server.register("changeAppPassword", (session, request, reply) ->
                changeSecret(bank, session, request, "PASSWORD_HASH", "HASHED_MPINPWD", "Invalid Application Password."));
        server.register("doLogout", (session, request, reply) -> {
            session.values.remove("CUST_ID");
            session.values.remove("UNO");
        });
    }

    /**
     * A device bound to a customer gets AVL 1 and what login needs (salts, user id and name); any
     * other device gets AVL 0 and REGSMS "providerNumber|smsKey" to register by SMS. An app whose
     * BUILD_VERSION is below the bank's APP_VERSION also gets UPD_FLG (APP_UPDATE) and APP_URL (the
     * store address): OPTIONAL along with the rest, FORCED as a refusal.
     */
    static void checkImei(Bank bank, Session session, JSONObject request, JSONObject reply) {
        JSONObject settings = bank.settings();
        JSONObject customer = bank.customerByDevice(String.valueOf(request.get("IMEI")));
        session.values.put("SMS_HASH", request.get("SMS_HASH"));
        reply.put("PL", settings.get("PASSWORD_LENGTH"));
        reply.put("TOPIC_NAME", settings.get("TOPIC_NAME"));
        if (Long.parseLong(String.valueOf(request.get("BUILD_VERSION"))) < (Long) settings.get("APP_VERSION")) {
            reply.put("UPD_FLG", settings.get("APP_UPDATE"));
            reply.put("APP_URL", settings.get("APP_URL"));
            if ("FORCED".equals(settings.get("APP_UPDATE"))) {
                reply.put("responseCode", "F");
                return;
            }
        }
        if (customer == null) {
            reply.put("AVL", 0L);
            reply.put("REGSMS", settings.get("SMS_PROVIDER_NUMBER") + "|" + settings.get("SMS_KEY"));
        } else {
            String randomSalt = BankServer.randomText(16);
            session.values.put("RANDOM_SALT", randomSalt);
            reply.put("AVL", 1L);
            reply.put("RANDOM_SALT", randomSalt);
            reply.put("PASSWORD_SALT", customer.get("PASSWORD_SALT"));
            reply.put("USER_ID", customer.get("CUST_ID"));
            reply.put("USER_NAME", customer.get("CUST_NAME"));
        }
    }

    /** The SMS gateway received an SMS (the phone's registration SMS). */
    public static void receiveSms(Bank bank, String from, String body) {
        JSONObject sms = new JSONObject();
        sms.put("FROM", from);
        sms.put("BODY", body);
        synchronized (bank) {
            bank.section("sms_received").add(sms);
        }
    }

    /** The last SMS the bank sent to the mobile number, or null. */
    public static String lastSmsTo(Bank bank, String mobileNo) {
        synchronized (bank) {
            JSONObject last = null;
            for (JSONObject sms : bank.findAll("sms_sent", "TO", mobileNo)) {
                last = sms;
            }
            return last == null ? null : String.valueOf(last.get("BODY"));
        }
    }

    static void checkMobileNo(Bank bank, Session session, JSONObject request, JSONObject reply)
            throws BankException {
        Object key = session.values.get("REG_KEY");
        if (key == null || !key.equals(request.get("REFNUM"))) {
            throw new BankException("Invalid Request");
        }
        String body = bank.settings().get("SMS_KEY") + " " + key;
        long until = System.currentTimeMillis() + SMS_WAIT_MILLIS;
        while (System.currentTimeMillis() < until) {
            synchronized (bank) {
                JSONObject sms = bank.find("sms_received", "BODY", body);
                JSONObject customer = sms == null ? null : bank.customerByMobile(String.valueOf(sms.get("FROM")));
                if (sms != null) {
                    if (customer == null) {
                        throw new BankException("Your mobile number is not registered with the bank.");
                    }
                    session.values.put("REG_MOBILE", customer.get("MOBILE_NO"));
                    reply.put("MOBILE_NUM", customer.get("MOBILE_NO"));
                    return;
                }
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                break;
            }
        }
        throw new BankException("We have not received your SMS. Please send the SMS and try again.");
    }

    static void generateOtp(Bank bank, Session session, JSONObject request) throws BankException {
        Object mobile = session.values.get("REG_MOBILE");
        if (mobile == null || !mobile.equals(request.get("MOBILE_NUMBER"))
                || !String.valueOf(session.values.get("REG_KEY")).equals(request.get("REFNUM"))) {
            throw new BankException("Invalid Mobile Number.");
        }
        String otp = String.format("%06d", RANDOM.nextInt(1000000));
        session.values.put("REG_OTP", otp);
        JSONObject sms = new JSONObject();
        sms.put("TO", mobile);
        sms.put("BODY", "<#> " + otp + " is your MConnect registration OTP. " + session.values.get("SMS_HASH"));
        synchronized (bank) {
            bank.section("sms_sent").add(sms);
        }
    }

    /** The right OTP gives the customer of the mobile number, with the salts the next steps hash with. */
    static void validateOtp(Bank bank, Session session, JSONObject request, JSONObject reply) throws BankException {
        Object otp = session.values.get("REG_OTP");
        if (otp == null || !otp.equals(request.get("OTP"))) {
            throw new BankException("Invalid OTP.");
        }
        session.values.remove("REG_OTP");
        JSONObject customer = bank.customerByMobile(String.valueOf(session.values.get("REG_MOBILE")));
        String randomSalt = BankServer.randomText(16);
        session.values.put("RANDOM_SALT", randomSalt);
        session.values.put("REG_CUST", customer.get("CUST_ID"));
        JSONObject user = new JSONObject();
        user.put("CID", customer.get("CUST_ID"));
        user.put("CNAME", customer.get("CUST_NAME"));
        user.put("RANDOM_SALT", randomSalt);
        user.put("PASSWORD_SALT", customer.get("PASSWORD_SALT"));
        if (!String.valueOf(customer.get("DEVICE_IMEI")).isEmpty()) {
            user.put("DEVICE_IMEI", customer.get("DEVICE_IMEI"));
        }
        JSONArray users = new JSONArray();
        users.add(user);
        reply.put("ULIST", users);
    }

    /** The customer whose OTP this session validated. */
    static JSONObject registering(Bank bank, Session session) throws BankException {
        JSONObject customer = bank.customerById(String.valueOf(session.values.get("REG_CUST")));
        if (customer == null) {
            throw new BankException("Please validate the OTP first.");
        }
        return customer;
    }

    /** New device: the password and mPIN come in stored form; the device is bound to the customer. */
    static void setMpin(Bank bank, Session session, JSONObject request) throws BankException {
        JSONObject customer = registering(bank, session);
        customer.put("PASSWORD_HASH", request.get("HASHED_MPINPWD"));
        customer.put("MPIN_HASH", request.get("HASHED_TPINPWD"));
        customer.put("DEVICE_IMEI", session.deviceId);
    }

    /** A customer's new device: the existing password and mPIN must match. */
    static void changeDevice(Bank bank, Session session, JSONObject request) throws BankException {
        JSONObject customer = registering(bank, session);
        String randomSalt = String.valueOf(session.values.get("RANDOM_SALT"));
        if (!customer.get("CUST_ID").equals(request.get("USER_ID"))
                || !Bank.checkSecret(customer, "PASSWORD_HASH", String.valueOf(request.get("HASHED_MPINPWD")), randomSalt)
                || !Bank.checkSecret(customer, "MPIN_HASH", String.valueOf(request.get("HASHED_TPINPWD")), randomSalt)) {
            throw new BankException("Invalid Application Password or mPIN.");
        }
        customer.put("DEVICE_IMEI", session.deviceId);
    }

    /** The customer of this registered device, with the mobile number and mPIN they give. */
    static void forgotPassword(Bank bank, Session session, JSONObject request) throws BankException {
        JSONObject customer = bank.customerByDevice(session.deviceId);
        if (customer == null || !customer.get("MOBILE_NO").equals(request.get("MOBILE_NUMBER"))) {
            throw new BankException("Invalid Mobile Number.");
        }
        if (!Bank.checkSecret(customer, "MPIN_HASH", String.valueOf(request.get("HASHED_TPINPWD")),
                String.valueOf(session.values.get("RANDOM_SALT")))) {
            throw new BankException("Invalid mPIN.");
        }
        session.values.put("PWD_RESET", customer.get("CUST_ID"));
    }

    static void setPassword(Bank bank, Session session, JSONObject request) throws BankException {
        JSONObject customer = bank.customerById(String.valueOf(session.values.remove("PWD_RESET")));
        if (customer == null) {
            throw new BankException("Please verify your mPIN first.");
        }
        customer.put("PASSWORD_HASH", request.get("HASHED_MPINPWD"));
    }

    static void login(Bank bank, Session session, JSONObject request, JSONObject reply) throws BankException {
        JSONObject customer = bank.customerByDevice(session.deviceId);
        if (customer == null || !customer.get("CUST_ID").equals(request.get("USER_ID"))) {
            throw new BankException("This device is not registered. Please register again.");
        }
        if (!Bank.checkSecret(customer, "PASSWORD_HASH", String.valueOf(request.get("HASHED_MPINPWD")),
                String.valueOf(session.values.get("RANDOM_SALT")))) {
            throw new BankException("Invalid Application Password.");
        }
        session.values.put("CUST_ID", customer.get("CUST_ID"));
        session.values.put("UNO", BankServer.randomText(16));
        reply.put("UNO", session.values.get("UNO"));
        reply.put("CUST_NAME", customer.get("CUST_NAME"));
        reply.put("MOBILE_NO", customer.get("MOBILE_NO"));
        reply.put("FRMAC", SetupOps.fromAccounts(bank, customer));
        reply.put("CALCLIST", bank.section("calculators"));
        JSONArray notifications = new JSONArray();
        for (JSONObject row : bank.findAll("notifications", "CUST_ID", String.valueOf(customer.get("CUST_ID")))) {
            JSONObject notification = new JSONObject();
            notification.put("MNOTIFY_MSG", row.get("MNOTIFY_MSG"));
            notifications.add(notification);
        }
        reply.put("MNOTIFY", notifications);
    }

    /** After login: the current secret (hashed with RANDOM_SALT) must match; the new one comes in stored form. */
    static void changeSecret(Bank bank, Session session, JSONObject request, String field, String param, String refusal)
            throws BankException {
        JSONObject customer = bank.customerById(String.valueOf(session.values.get("CUST_ID")));
        if (customer == null) {
            throw new BankException("SESSION EXPIRED. Please login again.");
        }
        if (!Bank.checkSecret(customer, field, String.valueOf(request.get(param)),
                String.valueOf(session.values.get("RANDOM_SALT")))) {
            throw new BankException(refusal);
        }
        customer.put(field, request.get("NEW_" + param));
    }
}
