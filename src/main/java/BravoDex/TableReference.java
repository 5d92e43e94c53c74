/*
 * Holds only a table name; catalog and schema always come back null.
 */
package BravoDex;

/** The table a statement names. */
public record TableReference(String tableName) {
    public String getCatalog() {
        return null;
    }

    public String getSchema() {
        return null;
    }

    public String getTableName() {
        return tableName;
    }
}
