package BravoDex;

import java.util.List;

/** A job that PollingExecutor runs. */
public interface ResultFetcher {
    void prepareSession() throws VaultException;

    List<PropertyBag> getRows() throws VaultException;
}
