package BravoDex;

import java.util.ArrayList;

/** The select list of a SELECT. */
public class SelectList<T> extends ArrayList<T> {
}
