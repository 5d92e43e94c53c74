package BravoDex;

import java.util.List;

/** Starts a job and polls it for rows. */
public record PollingExecutor(VaultConnection connection, ResultFetcher fetcher) {
    public void run(boolean poll) throws VaultException {
        fetcher.prepareSession();
        List<PropertyBag> rows = poll ? fetcher.getRows() : null;
        while(rows != null && !rows.isEmpty()) rows = fetcher.getRows();
    }
}
