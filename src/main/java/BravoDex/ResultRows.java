package BravoDex;

import java.util.List;

/** Rows as property bags, read one at a time. */
public class ResultRows {
    private final String[] columns;
    private final List<PropertyBag> rows;
    private int index = -1;

    public ResultRows(String[] columns, List<PropertyBag> rows) {
        this.columns = columns != null ? columns : rows.isEmpty() ? new String[0] : rows.get(0).getNames();
        this.rows = rows;
    }

    public boolean next() {
        return ++index < rows.size();
    }

    public String getString(int column) {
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
