/*
 * Wraps the given array as is, so later changes to that array show through size and get.
 */
package BravoDex;

/** An ordered set of columns. */
public class ColumnSet {
    private final ColumnInfo[] columns;

    public ColumnSet(ColumnInfo[] columns) {
        this.columns = columns;
    }

    public int size() {
        return columns.length;
    }

    public ColumnInfo get(int i) {
        return columns[i];
    }
}
