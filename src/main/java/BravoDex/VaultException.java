/*
 * Checked exception with a numeric code and a category; only the code can be read back here.
 */
package BravoDex;

/** An error with its code and category. */
public class VaultException extends Exception {
    private final int code;
    private final ErrorCategory category;

    public VaultException(int code, ErrorCategory category, String message) {
        super(message);
        this.code = code;
        this.category = category;
    }

    public int getCode() {
        return code;
    }
}
