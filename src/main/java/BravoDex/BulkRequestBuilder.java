package BravoDex;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** Builds the request of a query. */
public class BulkRequestBuilder {
    public static class Request {
        private String method = "get";
        private String path;
        private String contentType;
        private String body;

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

    public static Request build(VaultConnection config, String sql) throws VaultException {
        QueryStatement statement = QueryStatement.parse(sql, null);
        Request request = new Request();
        request.path = "/api/v" + VaultBulkOperation.resolveApiVersion(config.get("APIVersion"));
        if(statement.getOperationType() == OperationType.SELECT) {
            request.method = "post";
            request.path += "/query";
            request.contentType = "application/x-www-form-urlencoded";
            request.body = "q=" + Util.urlEncode(sql);
        } else if(statement.getOperationType() == OperationType.GETDELETED) {
            request.path += "/objects/deletions/vobjects/" + statement.getTableName();
        } else {
            throw ErrorFactory.create(393217, "{0} is not a query.", statement.getOperationType());
        }
        return request;
    }
}
