package BravoDex;

import static org.junit.Assert.*;

import java.io.*;
import java.util.*;
import org.junit.*;
import org.junit.function.ThrowingRunnable;

public class VaultApiTest {
    private static VaultStub stub;

    @BeforeClass
    public static void startStub() throws Exception {
        stub = new VaultStub(0, "ann", "secret", "good");
    }

    private static VaultConnection connection(String... settings) {
        VaultConnection connection = new VaultConnection();
        List<String> all = new ArrayList<>(List.of("url", stub.url, "AuthScheme", "Basic", "user", "ann", "password", "secret"));
        all.addAll(List.of(settings));
        for(int i = 0; i < all.size(); i += 2) connection.set(all.get(i), all.get(i + 1));
        return connection;
    }

    private static PropertyBag signIn(String... settings) throws VaultException {
        return ObjectResultSet.open(connection(settings).createSession(), null, "product__v").properties;
    }

    private static String error(ThrowingRunnable run) {
        return assertThrows(VaultException.class, run).getMessage();
    }

    private static List<String> requestsDuring(ThrowingRunnable run) throws Throwable {
        int start = stub.requests.size();
        run.run();
        return stub.requests.subList(start, stub.requests.size());
    }

    private static String column(String name, String sql, String... parameters) throws Exception {
        String values = "";
        for(PropertyBag row : new VaultSchemaQuery().execute(connection(), sql, new QueryInput(parameters)).getRows())
            values += row.get(name) + " ";
        return values.trim();
    }

    @Test
    public void basicSignInIsCachedOnTheConnection() throws Throwable {
        VaultConnection connection = connection();
        PropertyBag properties = ObjectResultSet.open(connection.createSession(), null, "t").properties;
        assertEquals(stub.url + "/api/v24.1 " + connection.get("_sessionid"), properties.get("baseurl") + " " + properties.get("sessionid"));
        assertEquals(List.of(), requestsDuring(() -> ObjectResultSet.open(connection.createSession(), null, "t")));
    }

    @Test
    public void signInErrors() {
        assertTrue(error(() -> signIn("password", "x")).endsWith("USERNAME_OR_PASSWORD_INCORRECT: Authentication failed for user: ann"));
        assertEquals("Username and Password must be specified.", error(() -> signIn("user", "")));
        assertTrue(error(() -> signIn("AuthScheme", "AzureAD")).startsWith("OAuthAccessToken is required"));
        assertEquals("OpenIDConnectProfileID connection property is required.", error(() -> signIn("AuthScheme", "AzureAD", "token", "t")));
        assertTrue(error(() -> signIn("AuthScheme", "Kerberos")).startsWith("Kerberos is not a valid AuthScheme."));
    }

    @Test
    public void bearerTokenIsTradedAtTheLoginHost() throws Throwable {
        assertEquals("POST /auth/oauth/session/p\nclient_id=abc&vaultDNS=" + stub.url, requestsDuring(() -> signIn("AuthScheme", "AzureAD",
                "token", "good", "OpenIDConnectProfileID", "p", "client_id", "x", "OpenIDConnectProfileClientID", "abc")).get(0));
        assertTrue(requestsDuring(() -> signIn("AuthScheme", "PingFederateClient", "token", "good", "OpenIDConnectProfileID", "p",
                "client_id", "x")).get(0).endsWith("\nclient_id=x&vaultDNS=" + stub.url));
        PrintStream standardError = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            assertEquals("Invalid access token.", error(() -> signIn("AuthScheme", "AzureAD", "token", "bad", "OpenIDConnectProfileID", "p", "Verbosity", "3")));
        } finally {
            System.setErr(standardError);
        }
        assertTrue(log.toString().contains("Api responded with: INVALID_TOKEN: Invalid or expired token *****"));
        assertFalse(log.toString().contains("bad"));
    }

    @Test
    public void oktaSignsInTheUserAndOAuthOperationsDoNot() throws Throwable {
        assertEquals("POST /api/v1/authn\n{\"username\":\"ann\",\"password\":\"secret\"}",
                requestsDuring(() -> assertNotNull(signIn("AuthScheme", "Okta", "SSOLoginURL", stub.url + "/api/v1/authn").get("sessionid"))).get(0));
        assertEquals(List.of(), requestsDuring(() -> assertEquals("AzureADOpenID", signIn("IsOAuthOp", "true").get("authScheme"))));
    }

    @Test
    public void insertSendsBatchesAndFailsOnlyTheRefusedRows() throws Throwable {
        QueryResult[] result = new QueryResult[1];
        assertEquals(2, requestsDuring(() -> result[0] = new VaultSchemaQuery().execute(connection("__MaxRowsInBatch", "2"),
                "INSERT INTO product__v (name__v) VALUES (?)", new QueryInput(new String[] {"a"}, new String[] {""}, new String[] {"b"})))
                .stream().filter(request -> request.startsWith("POST /api/v24.1/vobjects/")).count());
        List<PropertyBag> rows = result[0].getRows();
        assertEquals("3 true1 false0 true1", result[0].getAffectedRows() + " " + rows.get(0).get("Success") + rows.get(0).get("AffectedRows") + " "
                + rows.get(1).get("Success") + rows.get(1).get("AffectedRows") + " " + rows.get(2).get("Success") + rows.get(2).get("AffectedRows"));
        assertTrue(rows.get(1).get("ErrorMessage").endsWith("Reason: Missing required field: name__v") && rows.get(2).get("id").startsWith("V"));
    }

    @Test
    public void upsertCreatesThenUpdatesByTheExternalIdColumn() throws Exception {
        String sql = "UPSERT INTO product__v (name__v, external_id__v, ExternalIdColumn) VALUES (?, 'u1', 'external_id__v')";
        assertEquals(column("id", sql, "A") + " u1", column("id", sql, "B") + " " + column("external_id__v", sql, "C"));
        assertEquals("C", column("name__v", "SELECT name__v FROM product__v WHERE external_id__v = 'u1'"));
        assertTrue(error(() -> column("id", "UPSERT INTO product__v (name__v) VALUES ('x')")).startsWith("To perform the Operation BULK UPSERT"));
        assertTrue(error(() -> column("id", "UPSERT INTO product__v (name__v, ExternalIdColumn) VALUES ('x', 'name__v')")).startsWith("The value 'name__v' is not Unique."));
    }

    @Test
    public void updateAndDeleteFindRecordsByIdOrExternalId() throws Exception {
        String id = column("id", "INSERT INTO product__v (name__v, external_id__v, launch_date__v) VALUES ('A', 'u2', '2024-03-01 23:30:00')");
        column("id", "UPDATE product__v SET price__v = 7 WHERE Id = ?", id);
        column("id", "UPDATE product__v SET name__v = 'B' WHERE ExternalIdColumn = 'external_id__v' AND external_id__v = 'u2'");
        assertEquals("B 7 2024-03-01", column("name__v", "SELECT name__v FROM product__v WHERE id = ?", id) + " "
                + column("price__v", "SELECT price__v FROM product__v WHERE id = ?", id) + " " + column("launch_date__v", "SELECT * FROM product__v WHERE id = ?", id));
        assertTrue(column("ErrorMessage", "UPDATE product__v SET price__v = 1 WHERE Id = 'V0'").startsWith("Failed to perform the operation on record with Id: 'V0'"));
        column("id", "DELETE FROM product__v WHERE Id = ?", id);
        assertTrue(column("id", "GETDELETED FROM product__v").contains(id));
    }

    @Test
    public void schemaOnlyQueryIsAnsweredLocallyWithTheUpdatableColumns() throws Throwable {
        QueryResult[] result = new QueryResult[1];
        assertTrue(requestsDuring(() -> result[0] = new VaultSchemaQuery().execute(connection(), "SELECT * FROM product__v WHERE 1 = 0", null))
                .stream().noneMatch(request -> request.contains("/query")));
        assertEquals(List.of("name__v", "external_id__v", "price__v", "launch_date__v"), List.of(result[0].getColumnNames()));
        assertEquals(4, ((ColumnSet)result[0].getColumnMetadata().get("product__v")).size());
    }
}
