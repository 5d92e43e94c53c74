/*
 * Holds a SELECT's conditions, column list and table; a null condition list becomes an empty one,
 * so where is never null.
 */
package BravoDex;

import java.util.ArrayList;
import java.util.List;

/** A parsed SELECT. */
public class SelectStatement {
    /**
     * Compared by value, so QueryChecks can find 1 = 0 with contains.
     */
    record Condition(String column, ComparisonOperator operator, String value) {}

    final List<Condition> where;
    SelectList<SelectColumn> columns;
    String table;

    public SelectStatement(List<Condition> where) {
        this.where = where != null ? where : new ArrayList<>();
    }

    public void setColumns(SelectList<SelectColumn> columns) {
        this.columns = columns;
    }

    public void setTable(String table) {
        this.table = table;
    }
}
