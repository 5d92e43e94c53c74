/*
 * Runs one SQL statement: execute stores the connection, SQL and parameters, then calls prepare
 * and buildResult, which subclasses supply. parse, validate and the getters serve those
 * subclasses, and parse must run before anything that reads statement or tableName.
 */
package BravoDex;

import java.util.Hashtable;

/** Runs one SQL statement. */
public abstract class QueryExecution {
    VaultConnection dataSource;
    QueryStatement statement;
    QueryStatement parsedQuery;
    String tableName;
    ResultRows resultSet;
    Hashtable<String, Object> resultMetadata = new Hashtable<>();
    private String sql;
    private QueryInput parameters;

    public QueryResult execute(VaultConnection connection, String sql, QueryInput parameters) throws Exception {
        this.dataSource = connection;
        this.sql = sql;
        this.parameters = parameters;
        prepare();
        return buildResult();
    }

    public abstract void prepare() throws Exception;

    public abstract QueryResult buildResult() throws Exception;

    protected abstract QueryResult buildPlainResult() throws Exception;

    public abstract void setContext(QueryStatement context) throws Exception;

    public void parse() throws VaultException {
        // statement and parsedQuery hold the same parsed object.
        statement = parsedQuery = QueryStatement.parse(sql, parameters);
        tableName = statement.getTableName();
    }

    public void validate() throws VaultException {
        // Checks the type against a fresh VaultBulkOperation and fails with 393217 when it is not
        // supported.
        if(!new VaultBulkOperation().supportsOperation(statement.getOperationType()))
            throw ErrorFactory.create(393217, "{0} is not supported.", statement.getOperationType());
    }

    public TableReference getTableReference() {
        return new TableReference(tableName);
    }

    public QueryInput getParameters() {
        return parameters;
    }

    public ResultBuilder getResultBuilder() {
        return new ResultBuilder(dataSource);
    }

    /**
     * Gives -1 for queries; otherwise one per parameter set, and 1 when there are none, since
     * parameterSets then holds one empty set.
     */
    public int getAffectedRows() {
        return statement.isQuery() ? -1 : statement.parameterSets().size();
    }
}
