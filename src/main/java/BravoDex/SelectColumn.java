package BravoDex;

/** A column of a select list. */
public class SelectColumn {
    private final String name;

    public SelectColumn(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
