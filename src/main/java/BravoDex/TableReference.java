package BravoDex;

/** The table a statement names. */
public class TableReference {
    private final String tableName;

    public TableReference(String tableName) {
        this.tableName = tableName;
    }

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
