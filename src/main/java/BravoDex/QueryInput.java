package BravoDex;

import java.util.Arrays;
import java.util.List;

/** The parameter sets of a statement. */
public class QueryInput {
    private final List<String[]> sets;

    public QueryInput(String[]... sets) {
        this.sets = Arrays.asList(sets);
    }

    public List<String[]> getSets() {
        return sets;
    }
}
