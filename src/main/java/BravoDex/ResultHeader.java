package BravoDex;

/** The columns written to a bulk request. */
public class ResultHeader extends ColumnSet {
    public ResultHeader(ColumnInfo[] columns) {
        super(columns);
    }
}
