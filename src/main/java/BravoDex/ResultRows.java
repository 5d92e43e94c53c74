/*
 * A cursor over a list of property-bag rows that starts before the first row: next moves it, and
 * getString reads a column of the current row.
 */
package BravoDex;

import java.util.*;

/** Rows read one at a time. */
public class ResultRows {
    private final String[] columns;
    private final List<PropertyBag> rows;
    private int index = -1;

    /**
     * Null column names are derived from every row's property names, keeping the first spelling of
     * names that differ only in case; rows {Id, name} and {ID, price} give Id, name, price.
     */
    public ResultRows(String[] columns, List<PropertyBag> rows) {
        Map<String, String> names = new LinkedHashMap<>();
        for(PropertyBag row : columns == null ? rows : List.<PropertyBag>of())
            for(String name : row.getNames()) names.putIfAbsent(name.toLowerCase(), name);
        this.columns = columns != null ? columns : names.values().toArray(new String[0]);
        this.rows = rows;
    }

    public boolean next() {
        return ++index < rows.size();
    }

    public String getString(int column) {
        // Out-of-range columns give null; reading before the first next throws
        // IndexOutOfBoundsException.
        return column < 0 || column >= columns.length ? null : rows.get(index).get(columns[column]);
    }

    public String[] getColumnNames() {
        return columns;
    }

    public int getRowCount() {
        return rows.size();
    }

    public List<PropertyBag> getRows() {
        return rows;
    }
}
