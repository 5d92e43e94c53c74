package BravoDex;

import java.io.*;
import java.nio.charset.StandardCharsets;

/** Reads the settings in BravoDex/<name>.csv. */
public class ConfigStore {
    public static ConfigRows query(String name) {
        InputStream in = ConfigStore.class.getResourceAsStream("/BravoDex/" + name + ".csv");
        return in == null ? null : new ConfigRows(new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)).lines().iterator());
    }
}
