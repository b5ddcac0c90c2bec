package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the bank's MobileFirst server (adapter AuthAdapterUK): a plain HTTP server on
 * 127.0.0.1 that answers the app's POSTs to <context>/adapters/AuthAdapterUK/<service> with the
 * form field params=['<json>'].
 *
 * INIT carries DATA = RSA(16-character key + device id) under this server's public key (the app's
 * wlclient.properties); the reply DATARESP is a new session key, AES-encrypted with the sent key.
 * Later requests carry {DATANUM, DATA = AES(session key, json), JSESSIONID}; the decrypted json's
 * METHOD_NAME (else the service) picks the Operation, and the reply's DATA is AES(session key,
 * answer) with RESP_FOR_REQ_ID = REQ_ID and responseCode "S" or an error code and errorMessage.
 * Every reply carries responseHeaders.Set-Cookie with the JSESSIONID.
 */
@SuppressWarnings("unchecked")
public class BankServer {

    private static final String ADAPTER_PATH = "/adapters/AuthAdapterUK/";
    private static final String TEXT_CHARACTERS =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Bank bank;
    private final PrivateKey privateKey;
    private final Map<String, Operation> operations = new HashMap<String, Operation>();
    private final Map<String, Session> sessions = new HashMap<String, Session>();
    private HttpServer http;

    public BankServer() throws Exception {
        bank = Bank.load();
        privateKey = loadPrivateKey();
        // One line per area of operations; each class registers its operations by METHOD_NAME.
        LoginOps.register(this);
        MiscOps.register(this);
        AccountOps.register(this);
        SetupOps.register(this);
        RequestOps.register(this);
        PassbookOps.register(this);
        TransferOps.register(this);
        BillPayOps.register(this);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 10080;
        new BankServer().start(port);
        System.out.println("Bank server listening on 127.0.0.1:" + port);
    }

    public Bank bank() {
        return bank;
    }

    public void register(String methodName, Operation operation) {
        operations.put(methodName, operation);
    }

    public void start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    /** Letters and digits from a secure random source, for keys, session ids and salts. */
    public static String randomText(int length) {
        StringBuilder text = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            text.append(TEXT_CHARACTERS.charAt(RANDOM.nextInt(TEXT_CHARACTERS.length())));
        }
        return text.toString();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int at = path.indexOf(ADAPTER_PATH);
        if (at < 0 || !"POST".equals(exchange.getRequestMethod())) {
            reply(exchange, 404, "");
            return;
        }
        String body;
        try (BufferedReader in = new BufferedReader(
                new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8))) {
            body = in.lines().collect(Collectors.joining("\n"));
        }
        String answer;
        try {
            answer = answer(path.substring(at + ADAPTER_PATH.length()), formField(body, "params"));
        } catch (Exception e) {
            answer = failure("Invalid Request");
        }
        reply(exchange, 200, answer);
    }

    private String answer(String service, String params) throws Exception {
        // The app wraps its JSON as ['<json>']
        JSONObject payload = (JSONObject) new JSONParser().parse(params.substring(2, params.length() - 2));
        if ("INIT".equals(payload.get("METHOD_NAME"))) {
            return init(payload);
        }
        Session session = sessions.get(String.valueOf(payload.get("JSESSIONID")));
        if (session == null) {
            return failure("SESSION EXPIRED. Please login again.");
        }
        JSONObject request = (JSONObject) new JSONParser().parse(
                new String(aes(Cipher.DECRYPT_MODE, session.key,
                        Base64.getDecoder().decode(String.valueOf(payload.get("DATA")))),
                        StandardCharsets.UTF_8));
        JSONObject envelope = new JSONObject();
        envelope.put("DATA", Base64.getEncoder().encodeToString(aes(Cipher.ENCRYPT_MODE, session.key,
                dispatch(session, service, request).toJSONString().getBytes(StandardCharsets.UTF_8))));
        envelope.put("responseHeaders", headers(session));
        return envelope.toJSONString();
    }

    private String init(JSONObject payload) throws Exception {
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, privateKey);
        String plain = new String(rsa.doFinal(Base64.getDecoder().decode(String.valueOf(payload.get("DATA")))),
                StandardCharsets.UTF_8);
        String sentKey = plain.substring(0, 16);
        Session session = new Session(randomText(32), randomText(16), plain.substring(16));
        sessions.put(session.id, session);

        JSONObject envelope = new JSONObject();
        envelope.put("DATARESP", Base64.getEncoder().encodeToString(aes(Cipher.ENCRYPT_MODE, sentKey,
                session.key.getBytes(StandardCharsets.UTF_8))));
        envelope.put("responseHeaders", headers(session));
        return envelope.toJSONString();
    }

    private JSONObject dispatch(Session session, String service, JSONObject request) {
        String name = String.valueOf(request.containsKey("METHOD_NAME") ? request.get("METHOD_NAME") : service);
        // One METHOD_NAME (validateService) serves many screens: "<name>:<SERVICE_CODE>" comes first.
        Operation operation = operations.get(name + ":" + request.get("SERVICE_CODE"));
        if (operation == null) {
            operation = operations.get(name);
        }
        JSONObject reply = new JSONObject();
        try {
            if (operation == null) {
                throw new BankException("Unknown operation: " + name);
            }
            operation.run(session, request, reply);
            reply.putIfAbsent("responseCode", "S");
        } catch (BankException e) {
            reply.clear();
            reply.put("responseCode", e.getCode());
            reply.put("errorMessage", e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply.clear();
            reply.put("responseCode", "F");
            reply.put("errorMessage", "Unable to process the request, please try again.");
        }
        reply.put("RESP_FOR_REQ_ID", request.get("REQ_ID"));
        System.out.println("Bank server: " + name + " -> " + reply.get("responseCode"));
        return reply;
    }

    private static JSONObject headers(Session session) {
        JSONArray cookies = new JSONArray();
        cookies.add("JSESSIONID=" + session.id + "; Path=/");
        JSONObject headers = new JSONObject();
        headers.put("Set-Cookie", cookies);
        return headers;
    }

    /** An answer outside any session: the app reads its responseCode and errorMessage directly. */
    private static String failure(String message) {
        JSONObject reply = new JSONObject();
        reply.put("responseCode", "F");
        reply.put("errorMessage", message);
        return reply.toJSONString();
    }

    private static byte[] aes(int mode, String key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return cipher.doFinal(data);
    }

    private static String formField(String body, String name) throws IOException {
        for (String field : body.split("&")) {
            if (field.startsWith(name + "=")) {
                return URLDecoder.decode(field.substring(name.length() + 1), "UTF-8");
            }
        }
        throw new IOException("No form field " + name);
    }

    private static PrivateKey loadPrivateKey() throws Exception {
        String text;
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                BankServer.class.getResourceAsStream("/server/private-key.txt"), StandardCharsets.UTF_8))) {
            text = in.lines().filter(line -> !line.startsWith("#")).collect(Collectors.joining()).trim();
        }
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(text)));
    }

    private static void reply(HttpExchange exchange, int status, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
