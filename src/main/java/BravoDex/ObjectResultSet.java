/*
 * Runs one parsed statement against a connection: it opens a new session and a VaultBulkOperation
 * for the statement's table, then either sends a query request through the session or bulk-writes
 * the statement's rows. The result is the operation's response-handler rows, with column names
 * taken from those rows.
 */
package BravoDex;

import java.util.ArrayList;
import java.util.List;

/** The engine: runs a statement through a VaultBulkOperation. */
public record ObjectResultSet(QueryStatement statement, QueryInput parameters, String url, String idParam) {
    /**
     * Keep this order: query, objectName and config are set before initialize, the response
     * handler is bound after it, and configure copies the connection properties before
     * registerHandlers; the session must carry the "connection" attribute.
     */
    static VaultBulkOperation open(Session session, QueryStatement query, String objectName) throws VaultException {
        VaultBulkOperation operation = new VaultBulkOperation();
        operation.query = query;
        operation.objectName = objectName;
        operation.config = (VaultConnection)session.getAttribute("connection");
        operation.initialize();
        operation.responseHandler.bind(operation);
        operation.configure(session);
        operation.registerHandlers();
        return operation;
    }

    public ResultRows run(VaultConnection connection) throws VaultException {
        Session session = connection.createSession();
        String table = statement.getTableName();
        VaultBulkOperation operation = open(session, statement, table);
        OperationType type = statement.getOperationType();
        // After prepareRequest, requestMethod and requestUrl are copied into the properties and
        // settings, and the settings are stored as "OpSettings", where Session.run reads them.
        if(statement.isQuery()) {
            operation.prepareRequest();
            operation.properties.set("requesttype", operation.requestMethod);
            operation.settings.setRequestUrl(operation.requestUrl);
            session.setAttribute("OpSettings", operation.settings);
            session.run(operation.responseHandler, operation.properties, parameters);
        } else {
            // UPDATE maps to put, DELETE to delete, and INSERT or UPSERT to post.
            operation.properties.set("requesttype", type == OperationType.UPDATE ? "put" : type == OperationType.DELETE ? "delete" : "post");
            operation.tableColumns = new ColumnSet(connection.getColumns(null, null, table, new ColumnFilter()));
            ResultRows rows = statement.getRows();
            List<ColumnInfo> written = new ArrayList<>();
            // Every written column except ExternalIdColumn (in any case) must exist in the table's
            // columns or resolve fails with 393220; the header follows the row's column order.
            for(String name : rows.getColumnNames()) {
                if(!Util.equalsIgnoreCase(name, "ExternalIdColumn"))
                    written.add(ColumnResolver.resolve(name, operation.tableColumns));
            }
            operation.writeBulkRows(rows, new ResultHeader(written.toArray(new ColumnInfo[0])),
                    Util.coalesce(url, operation.properties.get("baseurl")), Util.coalesce(idParam, "/vobjects/" + table),
                    parameters, new UpdateDetails());
        }
        // Column names are null here, so ResultRows derives them from the rows' own property names
        // in first-seen order.
        return new ResultRows(null, operation.responseHandler.rows);
    }
}
