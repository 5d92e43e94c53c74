package BravoDex;

/** Which fields a column lookup keeps. */
public class ColumnFilter {
    public boolean includeSystem = true;
    public boolean includeHidden = true;
    public boolean includeReadOnly = true;
    public boolean includeRelated = true;
}
