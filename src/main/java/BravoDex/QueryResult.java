/*
 * Adds an affected-row count and replaceable column metadata to a row set; with null column names
 * the names come from the rows, as ResultRows does.
 */
package BravoDex;

import java.util.Hashtable;
import java.util.List;

/** The result of a statement. */
public class QueryResult extends ResultRows {
    private final int affectedRows;
    private Hashtable<String, Object> columnMetadata;

    public QueryResult(String[] columns, List<PropertyBag> rows, Hashtable<String, Object> columnMetadata, int affectedRows) {
        super(columns, rows);
        this.columnMetadata = columnMetadata;
        this.affectedRows = affectedRows;
    }

    public int getAffectedRows() {
        return affectedRows;
    }

    public Hashtable<String, Object> getColumnMetadata() {
        return columnMetadata;
    }

    public void setColumnMetadata(Hashtable<String, Object> columnMetadata) {
        this.columnMetadata = columnMetadata;
    }
}
