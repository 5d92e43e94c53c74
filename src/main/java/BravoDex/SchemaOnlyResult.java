/*
 * Takes its column names from the select list of the re-parsed SQL, with no metadata and -1
 * affected rows; the SQL must be a SELECT, since its select list is read.
 */
package BravoDex;

import java.util.List;

/** The local answer to a schema-only SELECT. */
public class SchemaOnlyResult extends QueryResult {
    public SchemaOnlyResult(VaultConnection dataSource, String sql, List<PropertyBag> rows) throws VaultException {
        super(QueryStatement.parse(sql, null).select.columns.stream().map(SelectColumn::name).toArray(String[]::new),
                rows, null, -1);
    }
}
