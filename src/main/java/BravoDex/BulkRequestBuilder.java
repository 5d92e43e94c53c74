/*
 * Turns a query's SQL into a Request: the statement is parsed without parameters, the path prefix
 * comes from the resolved API version, and the operation type picks the form. The Request record
 * reports method, path and content type, a UTF-8 body stream, a fixed "json" response format, the
 * /json/data row path and an Accept header.
 */
package BravoDex;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** Builds the request of a query. */
public class BulkRequestBuilder {
    public record Request(String method, String path, String contentType, String body) {
        public String getMethod() {
            return method;
        }

        public String getResponseFormat() {
            return "json";
        }

        public String getPath() {
            return path;
        }

        public String getContentType() {
            return contentType;
        }

        /**
         * Each call returns a new stream over the body, or null for a request without a body such
         * as the GETDELETED one.
         */
        public InputStream getBody() {
            return body == null ? null : new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8));
        }

        public String[] getElementXPaths() {
            return new String[] {"/json/data"};
        }

        public String[] getHeaders() {
            return new String[] {"Accept: application/json"};
        }
    }

    /**
     * SELECT posts the whole SQL, URL-encoded, as the q form field to <prefix>/query; GETDELETED
     * gets the deletions path of the named table with no body; every other type fails with code
     * 393217.
     */
    public static Request build(VaultConnection config, String sql) throws VaultException {
        QueryStatement statement = QueryStatement.parse(sql, null);
        String api = "/api/v" + VaultBulkOperation.resolveApiVersion(config.get("APIVersion"));
        if(statement.getOperationType() == OperationType.SELECT)
            return new Request("post", api + "/query", "application/x-www-form-urlencoded", "q=" + Util.urlEncode(sql));
        if(statement.getOperationType() == OperationType.GETDELETED)
            return new Request("get", api + "/objects/deletions/vobjects/" + statement.getTableName(), null, null);
        throw ErrorFactory.create(393217, "{0} is not a query.", statement.getOperationType());
    }
}
