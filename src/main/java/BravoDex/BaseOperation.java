package BravoDex;

/** An operation on the Vault API. */
public abstract class BaseOperation {
    protected VaultConnection config;
    protected PropertyBag properties;
    protected QueryStatement query;
    protected String objectName;
    protected ColumnSet tableColumns;
    protected OperationSettings settings = new OperationSettings();
    protected Session apiSession;
    protected VaultResponseHandler responseHandler;
    protected Object client;
    protected Object queryTranslator;
    protected String vaultUrl;
    protected String requestMethod;
    protected String responseFormat;
    protected String requestUrl;

    public abstract void initialize() throws VaultException;

    public abstract boolean supportsOperation(OperationType operation);

    protected abstract void registerHandlers();

    public void configure(Session session) throws VaultException {
        apiSession = session;
        config = (VaultConnection)session.getAttribute("connection");
        properties = new PropertyBag();
        Util.copyProperties(config, properties, true);
    }
}
