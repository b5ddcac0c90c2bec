package server;

/**
 * Part of the stand-in bank server: a declined request. Its code goes into the reply's
 * responseCode and its message into errorMessage.
 */
public class BankException extends Exception {

    private final String code;

    public BankException(String message) {
        this("F", message);
    }

    public BankException(String code, String message) {
        super(message);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
