package BravoDex;

/** Logs to standard error up to a verbosity. */
public record Logger(int verbosity) {
    public void log(int level, LogCategory category, String message) {
        if(level <= verbosity) System.err.println(category + ": " + message);
    }
}
