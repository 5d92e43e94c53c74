package BravoDex;

/** Makes the result rows of an operation. */
public class RowFactory {
    public static PropertyBag createRow() {
        return new PropertyBag();
    }
}
