package server;

import org.json.simple.JSONObject;

/**
 * Part of the stand-in bank server (stands in for the bank's MobileFirst adapter AuthAdapterUK):
 * one operation, registered in BankServer under its METHOD_NAME.
 */
public interface Operation {

    /**
     * Does the work of one decrypted request and puts the answer's fields into reply. BankServer
     * adds RESP_FOR_REQ_ID and responseCode "S"; throw BankException to decline instead.
     */
    void run(Session session, JSONObject request, JSONObject reply) throws BankException;
}
