package BravoDex;

import java.util.LinkedHashMap;
import java.util.Map;

/** String values by case-insensitive name, kept in the order and spelling they were set in. */
public class PropertyBag {
    private final Map<String, String[]> entries = new LinkedHashMap<>();

    public String get(String name) {
        String[] entry = entries.get(name.toLowerCase());
        return entry == null ? null : entry[1];
    }

    public void set(String name, String value) {
        entries.computeIfAbsent(name.toLowerCase(), key -> new String[] {name, null})[1] = value;
    }

    public void remove(String name) {
        entries.remove(name.toLowerCase());
    }

    public String[] getNames() {
        return entries.values().stream().map(entry -> entry[0]).toArray(String[]::new);
    }
}
