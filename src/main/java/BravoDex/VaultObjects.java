/*
 * Name constants: one table name and four workflow view names.
 */
package BravoDex;

/** Object names treated specially. */
public interface VaultObjects {
    String[] TABLES = {"documents"};
    String[] VIEWS = {"WorkflowItemObjects", "WorkflowTaskItemObjects", "WorkflowObjects", "WorkflowTaskObjects"};
}
