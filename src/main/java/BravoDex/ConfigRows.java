package BravoDex;

import java.util.List;

/** The rows of a settings store, read one at a time. */
public class ConfigRows {
    private final List<String[]> rows;
    private int index = -1;

    public ConfigRows(List<String[]> rows) {
        this.rows = rows;
    }

    public boolean next() {
        return ++index < rows.size();
    }

    public String getString(int column) {
        String[] row = rows.get(index);
        return column < row.length ? row[column] : null;
    }
}
