package BravoDex;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;

public class VaultApiTest {
    private static VaultStub stub;

    private static VaultConnection connection(String... settings) throws Exception {
        stub = stub != null ? stub : new VaultStub(0, "ann", "secret", "good-token");
        VaultConnection connection = new VaultConnection();
        String[] basic = {"url", stub.url, "AuthScheme", "Basic", "user", "ann", "password", "secret"};
        for(String[] each : new String[][] {basic, settings}) {
            for(int i = 0; i < each.length; i += 2) {
                connection.set(each[i], each[i + 1]);
            }
        }
        return connection;
    }

    private static VaultBulkOperation open(VaultConnection connection) throws VaultException {
        return ObjectResultSet.open(connection.createSession(), null, "product__v");
    }

    private static String error(ThrowingRunnable run) {
        return assertThrows(VaultException.class, run).getMessage();
    }

    private static List<String> requestsDuring(ThrowingRunnable run) throws Throwable {
        int start = stub.requests.size();
        run.run();
        return stub.requests.subList(start, stub.requests.size());
    }

    private static QueryResult execute(String sql, String[]... parameters) throws Exception {
        return new VaultSchemaQuery().execute(connection(), sql, new QueryInput(parameters));
    }

    private static String column(QueryResult result, String name) {
        String values = "";
        for(PropertyBag row : result.getRows()) {
            values += row.get(name) + " ";
        }
        return values.trim();
    }

    @Test
    public void basicSignInSetsTheSessionAndReusesIt() throws Throwable {
        VaultConnection connection = connection();
        VaultBulkOperation operation = open(connection);
        assertEquals(stub.url + "/api/v24.1", operation.properties.get("baseurl"));
        assertEquals(connection.get("_sessionid"), operation.properties.get("sessionid"));
        assertEquals(List.of(), requestsDuring(() -> assertEquals(connection.get("_sessionid"), open(connection).properties.get("sessionid"))));
    }

    @Test
    public void signInErrors() throws Exception {
        assertTrue(error(() -> open(connection("password", "wrong"))).endsWith("USERNAME_OR_PASSWORD_INCORRECT: Authentication failed for user: ann"));
        assertEquals("Username and Password must be specified.", error(() -> open(connection("user", ""))));
        assertTrue(error(() -> open(connection("AuthScheme", "AzureAD"))).startsWith("OAuthAccessToken is required"));
        assertEquals("OpenIDConnectProfileID connection property is required.", error(() -> open(connection("AuthScheme", "AzureAD", "token", "t"))));
        assertTrue(error(() -> open(connection("AuthScheme", "Kerberos"))).startsWith("Kerberos is not a valid AuthScheme."));
    }

    @Test
    public void bearerTokenIsTradedAtTheLoginHost() throws Throwable {
        assertEquals(List.of("POST /auth/oauth/session/p1\nclient_id=abc&vaultDNS=" + stub.url), requestsDuring(() -> open(connection("AuthScheme",
                "AzureAD", "token", "good-token", "OpenIDConnectProfileID", "p1", "OpenIDConnectProfileClientID", "abc", "client_id", "x"))));
        assertNotNull(open(connection("AuthScheme", "PingFederateClient", "token", "good-token", "OpenIDConnectProfileID", "p1")).properties.get("sessionid"));
    }

    @Test
    public void aWrongTokenIsReportedAndMaskedInTheLog() throws Exception {
        PrintStream standardError = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            assertEquals("Invalid access token.", error(() -> open(connection("AuthScheme", "AzureAD", "token", "bad-token",
                    "OpenIDConnectProfileID", "p1", "Verbosity", "3"))));
        } finally {
            System.setErr(standardError);
        }
        assertTrue(log.toString().contains("Api responded with: INVALID_TOKEN: Invalid or expired token *****"));
        assertFalse(log.toString().contains("bad-token"));
    }

    @Test
    public void oktaSignsInTheConnectionsUser() throws Throwable {
        assertEquals(List.of("POST /api/v1/authn\n{\"username\":\"ann\",\"password\":\"secret\"}"),
                requestsDuring(() -> assertNotNull(open(connection("AuthScheme", "Okta", "SSOLoginURL", stub.url + "/api/v1/authn")).properties.get("sessionid"))));
    }

    @Test
    public void oauthOperationsDoNotSignIn() throws Throwable {
        assertEquals(List.of(), requestsDuring(() -> assertEquals("AzureADOpenID", open(connection("IsOAuthOp", "true")).properties.get("authScheme"))));
    }

    @Test
    public void insertReturnsARowPerRecordAndFailsOnlyTheRefusedOnes() throws Exception {
        QueryResult result = execute("INSERT INTO product__v (name__v) VALUES (?)", new String[] {"Aspirin"}, new String[] {""});
        assertEquals(2, result.getAffectedRows());
        assertEquals("true false|1 0", column(result, "Success") + "|" + column(result, "AffectedRows"));
        assertTrue(result.getRows().get(0).get("id").startsWith("V"));
        assertTrue(result.getRows().get(1).get("ErrorMessage").endsWith("Reason: Missing required field: name__v"));
    }

    @Test
    public void rowsGoOutInBatchesOfMaxRowsInBatch() throws Throwable {
        VaultConnection connection = connection("__MaxRowsInBatch", "2");
        QueryResult[] result = new QueryResult[1];
        assertEquals(3, requestsDuring(() -> result[0] = new VaultSchemaQuery().execute(connection, "INSERT INTO product__v (name__v) VALUES (?)",
                new QueryInput(new String[] {"b1"}, new String[] {"b2"}, new String[] {""}, new String[] {"b4"}, new String[] {"b5"})))
                .stream().filter(request -> request.startsWith("POST /api/v24.1/vobjects/")).count());
        assertEquals("true true false true true", column(result[0], "Success"));
    }

    @Test
    public void upsertCreatesThenUpdatesByTheExternalIdColumn() throws Exception {
        String sql = "UPSERT INTO product__v (name__v, external_id__v, ExternalIdColumn) VALUES (?, 'up-1', 'external_id__v')";
        QueryResult created = execute(sql, new String[] {"First"});
        assertEquals(column(created, "id") + " up-1", column(execute(sql, new String[] {"Second"}), "id") + " " + column(created, "external_id__v"));
        assertEquals("Second", column(execute("SELECT name__v FROM product__v WHERE external_id__v = 'up-1'"), "name__v"));
        assertTrue(error(() -> execute("UPSERT INTO product__v (name__v) VALUES ('x')")).startsWith("To perform the Operation BULK UPSERT"));
        assertTrue(error(() -> execute("UPSERT INTO product__v (name__v, ExternalIdColumn) VALUES ('x', 'name__v')")).startsWith("The value 'name__v' is not Unique."));
    }

    @Test
    public void updateAndDeleteFindRecordsByIdOrExternalId() throws Exception {
        String id = column(execute("INSERT INTO product__v (name__v, external_id__v) VALUES ('Old', 'ud-1')"), "id");
        execute("UPDATE product__v SET price__v = ? WHERE Id = ?", new String[] {"7", id});
        execute("UPDATE product__v SET name__v = 'New' WHERE ExternalIdColumn = 'external_id__v' AND external_id__v = 'ud-1'");
        QueryResult updated = execute("SELECT name__v, price__v FROM product__v WHERE id = ?", new String[] {id});
        assertEquals("New 7", column(updated, "name__v") + " " + column(updated, "price__v"));
        assertTrue(column(execute("UPDATE product__v SET price__v = 1 WHERE Id = 'V0'"), "ErrorMessage").startsWith("Failed to perform the operation on record with Id: 'V0'"));
        assertEquals("true", column(execute("DELETE FROM product__v WHERE Id = ?", new String[] {id}), "Success"));
        assertTrue(column(execute("GETDELETED FROM product__v"), "id").contains(id));
    }

    @Test
    public void datesReachTheServerAsFormatDateWritesThem() throws Throwable {
        assertTrue(requestsDuring(() -> execute("INSERT INTO product__v (name__v, launch_date__v) VALUES ('D', '2024-03-01 10:30:00')"))
                .get(2).endsWith("\nname__v,launch_date__v\r\nD,2024-03-01\r\n"));
    }

    @Test
    public void schemaOnlyQueryIsAnsweredLocallyWithTheUpdatableColumns() throws Throwable {
        QueryResult[] result = new QueryResult[1];
        assertFalse(requestsDuring(() -> result[0] = execute("SELECT * FROM product__v WHERE 1 = 0")).stream().anyMatch(request -> request.contains("/query")));
        assertEquals(List.of("name__v", "external_id__v", "price__v", "launch_date__v"), List.of(result[0].getColumnNames()));
        assertEquals(4, ((ColumnSet)result[0].getColumnMetadata().get("product__v")).size());
    }

    @Test
    public void selectReturnsTheMatchingRecords() throws Exception {
        execute("INSERT INTO product__v (name__v, price__v) VALUES (?, ?)", new String[] {"S1", "1"}, new String[] {"S2", "2"});
        assertEquals("2", column(execute("SELECT name__v, price__v FROM product__v WHERE name__v = ?", new String[] {"S2"}), "price__v"));
        assertEquals(List.of("created_date__v", "id", "name__v", "price__v"), List.of(execute("SELECT * FROM product__v WHERE name__v = 'S1'").getColumnNames()).stream().sorted().toList());
    }

    @Test
    public void theExamplePrintsWhatItWroteAndReadBack() throws Exception {
        PrintStream standardOutput = System.out;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        System.setOut(new PrintStream(output, true));
        try {
            Example.main(new String[] {connection().get("url"), "ann", "secret"});
        } finally {
            System.setOut(standardOutput);
        }
        assertTrue(output.toString().contains("Ibuprofen | 6.20\n"));
        assertTrue(output.toString().endsWith("\nname__v | external_id__v | price__v | launch_date__v\n"));
    }
}
