package server;

import java.util.HashMap;
import java.util.Map;

/**
 * Part of the stand-in bank server: one app session, made by INIT and found by its JSESSIONID.
 */
public class Session {

    public final String id;
    /** AES key of every later request and reply (16 characters). */
    public final String key;
    /** Device id the app sent with its INIT. */
    public final String deviceId;
    /** What operations keep for later requests of this session, e.g. RANDOM_SALT. */
    public final Map<String, Object> values = new HashMap<String, Object>();

    Session(String id, String key, String deviceId) {
        this.id = id;
        this.key = key;
        this.deviceId = deviceId;
    }
}
