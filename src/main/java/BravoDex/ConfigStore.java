package BravoDex;

import java.io.InputStream;
import java.util.Scanner;

/** Reads the settings in BravoDex/<name>.csv. */
public class ConfigStore {
    public static ConfigRows query(String name) {
        InputStream in = ConfigStore.class.getResourceAsStream("/BravoDex/" + name + ".csv");
        return in == null ? null : new ConfigRows(new Scanner(in, "UTF-8").useDelimiter("\r?\n"));
    }
}
