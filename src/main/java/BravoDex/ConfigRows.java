/*
 * Walks lines as comma-split rows; next must be called before getString, which gives null for a
 * column past the row's end.
 */
package BravoDex;

import java.util.Iterator;

/** The rows of a settings store. */
public class ConfigRows {
    private final Iterator<String> lines;
    private String[] row;

    public ConfigRows(Iterator<String> lines) {
        this.lines = lines;
    }

    public boolean next() {
        // The -1 limit keeps trailing empty fields, so "a,," has three.
        row = lines.hasNext() ? lines.next().split(",", -1) : null;
        return row != null;
    }

    public String getString(int column) {
        return column < row.length ? row[column] : null;
    }
}
