/*
 * Builds VaultExceptions, filling each {i} placeholder with String.valueOf of argument i; the
 * shorter form uses the SQL category.
 */
package BravoDex;

/** Makes VaultExceptions. */
public class ErrorFactory {
    public static VaultException create(int code, String message, Object... args) {
        return create(code, ErrorCategory.SQL, message, args);
    }

    public static VaultException create(int code, ErrorCategory category, String message, Object... args) {
        // Placeholders with no argument stay as written, and a null argument prints as null.
        for(int i = 0; i < args.length; i++) message = Util.replace(message, "{" + i + "}", String.valueOf(args[i]));
        return new VaultException(code, category, message);
    }
}
