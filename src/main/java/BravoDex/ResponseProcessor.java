package BravoDex;

/** Takes the rows of an answer. */
public interface ResponseProcessor {
    void process(PropertyBag row) throws VaultException;

    void error(String message);
}
