package BravoDex;

/** A column of a select list. */
public record SelectColumn(String name) {
}
