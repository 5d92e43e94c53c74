/*
 * A statement is schema-only when it is a SELECT whose WHERE holds the exact condition 1 = 0; 0 =
 * 1 does not count.
 */
package BravoDex;

/** Checks on parsed statements. */
public class QueryChecks {
    public static boolean isSchemaOnly(QueryStatement statement) {
        return statement.select != null && statement.select.where.contains(
                new SelectStatement.Condition("1", ComparisonOperator.EQUAL, "0"));
    }
}
