/*
 * Holds the shared state of one API operation: connection, copied properties, parsed statement,
 * target object and its columns, request settings and session. Subclasses supply initialize,
 * supportsOperation and registerHandlers.
 */
package BravoDex;

/** An operation on the Vault API. */
public abstract class BaseOperation {
    VaultConnection config;
    PropertyBag properties;
    QueryStatement query;
    String objectName;
    ColumnSet tableColumns;
    OperationSettings settings = new OperationSettings();
    Session apiSession;
    VaultResponseHandler responseHandler;
    Object client;
    Object queryTranslator;
    String vaultUrl;
    String requestMethod;
    String responseFormat;
    String requestUrl;

    public abstract void initialize() throws VaultException;

    public abstract boolean supportsOperation(OperationType operation);

    protected abstract void registerHandlers();

    /**
     * Stores the session, reads its "connection" attribute as the config, and copies that config
     * into a new property bag, so the session must already carry that attribute.
     */
    public void configure(Session session) throws VaultException {
        apiSession = session;
        config = (VaultConnection)session.getAttribute("connection");
        properties = new PropertyBag();
        Util.copyProperties(config, properties, true);
    }
}
