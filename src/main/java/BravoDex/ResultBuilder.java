/*
 * Runs an ObjectResultSet against the connection it holds and wraps row sets as QueryResults with
 * metadata and an affected-row count, reusing the same column array and row list.
 */
package BravoDex;

import java.util.Hashtable;

/** Runs an ObjectResultSet into a QueryResult. */
public record ResultBuilder(VaultConnection connection) {
    public ResultRows open(ObjectResultSet resultSet) throws VaultException {
        return resultSet.run(connection);
    }

    public QueryResult build(ResultRows rows, Hashtable<String, Object> metadata, int affectedRows) {
        return new QueryResult(rows.getColumnNames(), rows.getRows(), metadata, affectedRows);
    }
}
