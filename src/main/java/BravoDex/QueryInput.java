package BravoDex;

/** The parameter sets of a statement, one a row, each matched in order to its '?'. */
public record QueryInput(String[]... sets) {
}
