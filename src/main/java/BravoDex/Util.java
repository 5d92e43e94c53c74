/*
 * Static helpers for null-tolerant string tests and conversions, copying between PropertyBags and
 * setting a bag's error-path properties; none keep state.
 */
package BravoDex;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** Null-safe helpers. */
public class Util {
    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /**
     * Input is trimmed first; null or non-numeric input gives the default, e.g. " 7 " gives 7 and
     * "x" gives the default.
     */
    public static int toInt(String s, int defaultValue) {
        try {
            return Integer.parseInt(s.trim());
        } catch(RuntimeException e) {
            return defaultValue;
        }
    }

    /**
     * The default applies only to null or empty text; otherwise only text trimming to true in any
     * case is true, so "yes" gives false.
     */
    public static boolean toBoolean(String s, boolean defaultValue) {
        return isNullOrEmpty(s) ? defaultValue : s.trim().equalsIgnoreCase("true");
    }

    /**
     * Empty strings are skipped like null, so ("", "a") gives "a"; null when nothing qualifies.
     */
    public static String coalesce(String... values) {
        for(String value : values) if(!isNullOrEmpty(value)) return value;
        return null;
    }

    public static String urlEncode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /**
     * Without overwrite only names whose target value is null are copied, so existing target
     * values win.
     */
    public static void copyProperties(PropertyBag from, PropertyBag to, boolean overwrite) {
        for(String name : from.getNames()) if(overwrite || to.get(name) == null) to.set(name, from.get(name));
    }

    public static boolean contains(String s, String part, boolean ignoreCase) {
        return s != null && part != null && (ignoreCase ? s.toLowerCase().contains(part.toLowerCase()) : s.contains(part));
    }

    public static String replace(String s, String oldPart, String newPart) {
        return s == null ? null : s.replace(oldPart, newPart);
    }

    public static String toUtf8String(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public static boolean containsItem(String[] items, String item, boolean ignoreCase) {
        return Arrays.stream(items).anyMatch(each -> ignoreCase ? equalsIgnoreCase(each, item) : each.equals(item));
    }

    /**
     * Each list is joined with commas, e.g. {"a","b"} becomes a,b.
     */
    public static void setErrorPaths(PropertyBag bag, String[] messagePaths, String[] typePaths) {
        bag.set("errormessagepath", String.join(",", messagePaths));
        bag.set("errortypepath", String.join(",", typePaths));
    }
}
