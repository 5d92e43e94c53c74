/*
 * Loads the classpath resource /BravoDex/<name>.csv as lines split on LF or CRLF, or returns null
 * when the resource does not exist.
 */
package BravoDex;

import java.io.InputStream;
import java.util.Scanner;

/** Reads the settings in BravoDex/<name>.csv. */
public class ConfigStore {
    public static ConfigRows query(String name) {
        InputStream in = ConfigStore.class.getResourceAsStream("/BravoDex/" + name + ".csv");
        if(in == null) return null;
        try(Scanner scanner = new Scanner(in, "UTF-8")) {
            // All lines are collected before the try block closes the scanner, so the returned
            // rows stay readable afterwards.
            return new ConfigRows(scanner.useDelimiter("\r?\n").tokens().toList().iterator());
        }
    }
}
