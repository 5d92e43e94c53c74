/*
 * Receives rows from a session run and routes them: for a query each row goes to a new instance of
 * the class registered for SELECT, made through its no-argument constructor, otherwise to the
 * bound operation's batch handling with a running row index from 0. bind must come before process.
 */
package BravoDex;

import java.util.Hashtable;
import java.util.Vector;

/** Collects the result rows of an operation. */
public class VaultResponseHandler implements ResponseProcessor {
    private final Hashtable<ResultHandler.Mode, Class> handlers = new Hashtable<>();
    final Vector<PropertyBag> rows = new Vector<>();
    private VaultBulkOperation operation;
    private String errorMessage;
    private int rowCount;

    public void bind(VaultBulkOperation operation) {
        this.operation = operation;
    }

    public void register(Class handler, ResultHandler.Mode mode) {
        handlers.put(mode, handler);
    }

    @Override
    public void process(PropertyBag row) throws VaultException {
        if(operation.query.isQuery()) {
            try {
                ((ResultHandler)handlers.get(ResultHandler.Mode.SELECT).getDeclaredConstructor().newInstance()).handle(row, rows);
            } catch(ReflectiveOperationException e) {
                // Reflection failures surface as a VaultException built by ErrorFactory.
                throw ErrorFactory.create(393218, "{0}", e);
            }
        } else {
            operation.handleBatchResult(row, rows, rowCount++);
        }
    }

    @Override
    public void error(String message) {
        errorMessage = message;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
