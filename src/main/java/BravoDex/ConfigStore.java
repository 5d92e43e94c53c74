package BravoDex;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.stream.Collectors;

/** Reads the settings shipped as the resources BravoDex/<name>.csv. */
public class ConfigStore {
    public static ConfigRows query(String name) {
        InputStream in = ConfigStore.class.getResourceAsStream("/BravoDex/" + name + ".csv");
        if(in == null) {
            return null;
        }
        return new ConfigRows(new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)).lines()
                .map(line -> line.split(",", -1)).collect(Collectors.toList()));
    }
}
