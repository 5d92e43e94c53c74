package BravoDex;

import java.util.List;

/** Turns an answer row into result rows. */
public interface ResultHandler {
    enum Mode { SELECT }

    void handle(PropertyBag row, List<PropertyBag> results);
}
