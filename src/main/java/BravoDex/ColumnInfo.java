/*
 * Describes one column by name, SQL type code and updatability, with a case-insensitive bag for
 * any further string attributes.
 */
package BravoDex;

/** A column and its attributes. */
public record ColumnInfo(String name, int type, boolean updatable, PropertyBag attributes) {
    /**
     * Starts with an empty attribute bag, so setAttribute works on columns made this way.
     */
    public ColumnInfo(String name, int type, boolean updatable) {
        this(name, type, updatable, new PropertyBag());
    }

    public String getName() {
        return name;
    }

    public boolean isUpdatable() {
        return updatable;
    }

    public String getAttribute(String name) {
        return attributes.get(name);
    }

    public void setAttribute(String name, String value) {
        attributes.set(name, value);
    }
}
