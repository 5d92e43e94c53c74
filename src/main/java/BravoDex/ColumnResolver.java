/*
 * Scans the set in order and returns the first column whose name matches ignoring case; no match
 * fails with code 393220.
 */
package BravoDex;

/** Finds a column by name, ignoring case. */
public class ColumnResolver {
    public static ColumnInfo resolve(String name, ColumnSet columns) throws VaultException {
        for(int i = 0; i < columns.size(); i++) if(Util.equalsIgnoreCase(columns.get(i).getName(), name)) return columns.get(i);
        throw ErrorFactory.create(393220, "Column '{0}' does not exist.", name);
    }
}
