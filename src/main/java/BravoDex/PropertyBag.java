package BravoDex;

import java.util.LinkedHashMap;
import java.util.Map;

/** String values by case-insensitive name. */
public class PropertyBag {
    private final Map<String, String> names = new LinkedHashMap<>();
    private final Map<String, String> values = new LinkedHashMap<>();

    public String get(String name) {
        return values.get(name.toLowerCase());
    }

    public void set(String name, String value) {
        names.putIfAbsent(name.toLowerCase(), name);
        values.put(name.toLowerCase(), value);
    }

    public void remove(String name) {
        names.remove(name.toLowerCase());
        values.remove(name.toLowerCase());
    }

    public String[] getNames() {
        return names.values().toArray(new String[0]);
    }
}
