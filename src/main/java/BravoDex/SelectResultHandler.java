package BravoDex;

import java.util.List;

/** Adds a queried row as it is. */
public class SelectResultHandler implements ResultHandler {
    @Override
    public void handle(PropertyBag row, List<PropertyBag> results) {
        results.add(row);
    }
}
