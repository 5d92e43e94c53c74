package BravoDex;

/** Takes the rows of an answer, one at a time, and the error text of a failed one. */
public interface ResponseProcessor {
    void process(PropertyBag row) throws VaultException;

    void error(String message);
}
