/*
 * Answers a query by first parsing and then validating it, and later building either a schema-only
 * result or a plain one. A schema-only query takes the schema-only path unless the data source
 * reports support for such queries; in that path the select list is narrowed to the referenced
 * table's updatable columns, and that table's column metadata is attached under its lowercase
 * name. Every other query goes through buildPlainResult, and setContext does nothing.
 */
package BravoDex;

import java.util.ArrayList;
import java.util.Hashtable;

public class VaultSchemaQuery extends QueryExecution {

    @Override
    public void prepare() throws Exception {
        parse();
        validate();
    }

    @Override
    public QueryResult buildResult() throws Exception {
        // The capability defaults to false, so a data source that does not report it is treated as
        // lacking support.
        if (QueryChecks.isSchemaOnly(parsedQuery) && !dataSource.getBoolean(Capability.SupportSchemaOnlyQuery, false)) {
            // Keeps the original statement when there is no table name or when no column is
            // updatable; in either case the metadata map stays empty.
            QueryStatement resultStatement = statement;
            TableReference table = getTableReference();
            Hashtable<String, Object> metadata = new Hashtable<String, Object>();
            if (table != null && table.getTableName() != null) {
                ColumnFilter filter = new ColumnFilter();
                filter.includeSystem = false;
                filter.includeHidden = false;
                filter.includeReadOnly = false;
                filter.includeRelated = false;
                // The filter leaves out system, hidden, read-only and related columns before the
                // updatable check below.
                ColumnInfo[] selectedColumns = dataSource.getColumns(table.getCatalog(),
                        table.getSchema(), table.getTableName(),
                        filter);
                SelectList<SelectColumn> finalColumns = new SelectList<SelectColumn>();

                for (int i = 0; i < selectedColumns.length; i++) {
                    if (selectedColumns[i].isUpdatable()) {
                        finalColumns.add(new SelectColumn(selectedColumns[i].getName()));
                    }
                }
                if (finalColumns.size() > 0) {
                    SelectStatement newStatement = new SelectStatement(null);
                    newStatement.setColumns(finalColumns);
                    newStatement.setTable(tableName);
                    resultStatement = new QueryStatement(newStatement);

                    // Stores the full filtered column set, not just the updatable columns in the
                    // select list.
                    metadata.put(table.getTableName().toLowerCase(), new ColumnSet(selectedColumns));
                }
            }
            SchemaOnlyResult result = new SchemaOnlyResult(dataSource, resultStatement.getSql(), new ArrayList());
            result.setColumnMetadata(metadata);
            return result;
        }
        return buildPlainResult();
    }

    @Override
    protected QueryResult buildPlainResult() throws Exception {
        ResultBuilder builder = getResultBuilder();
        ObjectResultSet objectResultSet = new ObjectResultSet(statement, getParameters(), null, null);
        int totalRecordsAffected = getAffectedRows();
        resultSet = builder.open(objectResultSet);
        return builder.build(resultSet, resultMetadata, totalRecordsAffected);
    }

   @Override
       public void setContext(QueryStatement context) throws Exception {
   }
}
