package BravoDex;

import java.util.List;

/** A job that PollingExecutor starts and then polls for rows. */
public interface ResultFetcher {
    void prepareSession() throws VaultException;

    List<PropertyBag> getRows() throws VaultException;
}
