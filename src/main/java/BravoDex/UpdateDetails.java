package BravoDex;

import java.util.ArrayList;
import java.util.List;

/** The caller's list of fields an operation touches. */
public class UpdateDetails {
    private final List<ColumnInfo> fields = new ArrayList<ColumnInfo>();

    public List<ColumnInfo> getFields() {
        return fields;
    }
}
