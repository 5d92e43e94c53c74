/*
 * Wraps a mutable column list that callers fill through the returned list itself.
 */
package BravoDex;

import java.util.ArrayList;
import java.util.List;

/** The caller's field list. */
public class UpdateDetails {
    private final List<ColumnInfo> fields = new ArrayList<>();

    public List<ColumnInfo> getFields() {
        return fields;
    }
}
