package BravoDex;

/** A column and its attributes. */
public class ColumnInfo {
    private final String name;
    private final int type;
    private final boolean updatable;
    private final PropertyBag attributes = new PropertyBag();

    public ColumnInfo(String name, int type, boolean updatable) {
        this.name = name;
        this.type = type;
        this.updatable = updatable;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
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
