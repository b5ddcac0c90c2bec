package server;

import org.json.simple.JSONObject;

/**
 * Part of the stand-in bank server: operations the app sends before login.
 */
@SuppressWarnings("unchecked")
public class LoginOps {

    static void register(BankServer server) {
        final Bank bank = server.bank();
        server.register("checkIMEI", (session, request, reply) -> checkImei(bank, session, request, reply));
    }

    /**
     * A device bound to a customer gets AVL 1 and what login needs (salts, user id and name); any
     * other device gets AVL 0 and REGSMS "providerNumber|smsKey" to register by SMS.
     */
    static void checkImei(Bank bank, Session session, JSONObject request, JSONObject reply) {
        JSONObject settings = bank.settings();
        JSONObject customer = bank.customerByDevice(String.valueOf(request.get("IMEI")));
        reply.put("PL", settings.get("PASSWORD_LENGTH"));
        reply.put("TOPIC_NAME", settings.get("TOPIC_NAME"));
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
}
