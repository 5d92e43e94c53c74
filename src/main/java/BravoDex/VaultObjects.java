package BravoDex;

/** Object names treated specially. */
public class VaultObjects {
    public static final String[] TABLES = {"documents"};
    public static final String[] VIEWS = {"WorkflowItemObjects", "WorkflowTaskItemObjects", "WorkflowObjects", "WorkflowTaskObjects"};
}
