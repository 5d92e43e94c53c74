package BravoDex;

/** Makes result rows. */
public class RowFactory {
    public static PropertyBag createRow() {
        return new PropertyBag();
    }
}
