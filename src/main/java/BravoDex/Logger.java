package BravoDex;

/** Logs to standard error. */
public class Logger {
    private final int verbosity;

    public Logger(int verbosity) {
        this.verbosity = verbosity;
    }

    public void log(int level, LogCategory category, String message) {
        if(level <= verbosity) System.err.println("[" + category + "] " + message);
    }
}
