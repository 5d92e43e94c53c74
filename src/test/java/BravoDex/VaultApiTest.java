package BravoDex;

import static org.junit.Assert.*;

import java.io.*;
import java.util.*;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;

public class VaultApiTest {
    private static VaultStub stub;

    private static VaultConnection connection(String... settings) throws Exception {
        stub = stub != null ? stub : new VaultStub(0, "ann", "secret", "good-token");
        VaultConnection connection = new VaultConnection();
        List<String> all = new ArrayList<String>(List.of("url", stub.url, "AuthScheme", "Basic", "user", "ann", "password", "secret"));
        all.addAll(List.of(settings));
        for(int i = 0; i < all.size(); i += 2) {
            connection.set(all.get(i), all.get(i + 1));
        }
        return connection;
    }

    private static PropertyBag signIn(VaultConnection connection) throws VaultException {
        return ObjectResultSet.open(connection.createSession(), null, "product__v").properties;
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
    public void basicSignInIsCachedOnTheConnection() throws Throwable {
        VaultConnection connection = connection();
        PropertyBag properties = signIn(connection);
        assertEquals(stub.url + "/api/v24.1 " + connection.get("_sessionid"), properties.get("baseurl") + " " + properties.get("sessionid"));
        assertEquals(List.of(), requestsDuring(() -> signIn(connection)));
    }

    @Test
    public void signInErrors() {
        assertTrue(error(() -> signIn(connection("password", "x"))).endsWith("USERNAME_OR_PASSWORD_INCORRECT: Authentication failed for user: ann"));
        assertEquals("Username and Password must be specified.", error(() -> signIn(connection("user", ""))));
        assertTrue(error(() -> signIn(connection("AuthScheme", "AzureAD"))).startsWith("OAuthAccessToken is required"));
        assertEquals("OpenIDConnectProfileID connection property is required.", error(() -> signIn(connection("AuthScheme", "AzureAD", "token", "t"))));
        assertTrue(error(() -> signIn(connection("AuthScheme", "Kerberos"))).startsWith("Kerberos is not a valid AuthScheme."));
    }

    @Test
    public void bearerTokenIsTradedAtTheLoginHost() throws Throwable {
        String[] azure = {"AuthScheme", "AzureAD", "token", "good-token", "OpenIDConnectProfileID", "p", "client_id", "x", "OpenIDConnectProfileClientID", "abc"};
        assertEquals("POST /auth/oauth/session/p\nclient_id=abc&vaultDNS=" + stub.url,
                requestsDuring(() -> signIn(connection(azure)).get("sessionid").isEmpty()).get(0));
        VaultConnection ping = connection(azure);
        ping.set("AuthScheme", "PingFederateClient");
        ping.remove("OpenIDConnectProfileClientID");
        assertTrue(requestsDuring(() -> signIn(ping)).get(0).endsWith("\nclient_id=x&vaultDNS=" + stub.url));
        PrintStream standardError = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            assertEquals("Invalid access token.", error(() -> signIn(connection(azure[0], azure[1], "token", "bad-token", azure[4], "p", "Verbosity", "3"))));
        } finally {
            System.setErr(standardError);
        }
        assertTrue(log.toString().contains("Api responded with: INVALID_TOKEN: Invalid or expired token *****"));
        assertFalse(log.toString().contains("bad-token"));
    }

    @Test
    public void oktaSignsInTheUserAndOAuthOperationsDoNot() throws Throwable {
        assertEquals("POST /api/v1/authn\n{\"username\":\"ann\",\"password\":\"secret\"}",
                requestsDuring(() -> signIn(connection("AuthScheme", "Okta", "SSOLoginURL", stub.url + "/api/v1/authn")).get("sessionid").isEmpty()).get(0));
        assertEquals(List.of(), requestsDuring(() -> assertEquals("AzureADOpenID", signIn(connection("IsOAuthOp", "true")).get("authScheme"))));
    }

    @Test
    public void insertSendsBatchesAndFailsOnlyTheRefusedRows() throws Throwable {
        QueryResult[] result = new QueryResult[1];
        assertEquals(2, requestsDuring(() -> result[0] = new VaultSchemaQuery().execute(connection("__MaxRowsInBatch", "2"),
                "INSERT INTO product__v (name__v) VALUES (?)", new QueryInput(new String[] {"a"}, new String[] {""}, new String[] {"b"})))
                .stream().filter(request -> request.startsWith("POST /api/v24.1/vobjects/")).count());
        assertEquals("true false true 1 0 1 3", column(result[0], "Success") + " " + column(result[0], "AffectedRows") + " " + result[0].getAffectedRows());
        assertTrue(column(result[0], "ErrorMessage").contains("Reason: Missing required field: name__v"));
        assertTrue(column(result[0], "id").startsWith("V"));
    }

    @Test
    public void upsertCreatesThenUpdatesByTheExternalIdColumn() throws Exception {
        String sql = "UPSERT INTO product__v (name__v, external_id__v, ExternalIdColumn) VALUES (?, 'u1', 'external_id__v')";
        QueryResult created = execute(sql, new String[] {"A"});
        assertEquals(column(created, "id") + " u1 B", column(execute(sql, new String[] {"B"}), "id") + " " + column(created, "external_id__v")
                + " " + column(execute("SELECT name__v FROM product__v WHERE external_id__v = 'u1'"), "name__v"));
        assertTrue(error(() -> execute("UPSERT INTO product__v (name__v) VALUES ('x')")).startsWith("To perform the Operation BULK UPSERT"));
        assertTrue(error(() -> execute("UPSERT INTO product__v (name__v, ExternalIdColumn) VALUES ('x', 'name__v')")).startsWith("The value 'name__v' is not Unique."));
    }

    @Test
    public void updateAndDeleteFindRecordsByIdOrExternalId() throws Exception {
        String id = column(execute("INSERT INTO product__v (name__v, external_id__v, launch_date__v) VALUES ('A', 'u2', '2024-03-01 23:30:00')"), "id");
        execute("UPDATE product__v SET price__v = ? WHERE Id = ?", new String[] {"7", id});
        execute("UPDATE product__v SET name__v = 'B' WHERE ExternalIdColumn = 'external_id__v' AND external_id__v = 'u2'");
        QueryResult updated = execute("SELECT name__v, price__v, launch_date__v FROM product__v WHERE id = ?", new String[] {id});
        assertEquals("B 7 2024-03-01", column(updated, "name__v") + " " + column(updated, "price__v") + " " + column(updated, "launch_date__v"));
        assertTrue(column(execute("UPDATE product__v SET price__v = 1 WHERE Id = 'V0'"), "ErrorMessage").startsWith("Failed to perform the operation on record with Id: 'V0'"));
        execute("DELETE FROM product__v WHERE Id = ?", new String[] {id});
        assertTrue(column(execute("GETDELETED FROM product__v"), "id").contains(id));
    }

    @Test
    public void schemaOnlyQueryIsAnsweredLocallyWithTheUpdatableColumns() throws Throwable {
        QueryResult[] result = new QueryResult[1];
        assertTrue(requestsDuring(() -> result[0] = execute("SELECT * FROM product__v WHERE 1 = 0")).stream().noneMatch(request -> request.contains("/query")));
        assertEquals(List.of("name__v", "external_id__v", "price__v", "launch_date__v"), List.of(result[0].getColumnNames()));
        assertEquals(4, ((ColumnSet)result[0].getColumnMetadata().get("product__v")).size());
    }

    @Test
    public void selectStarReturnsEveryField() throws Exception {
        execute("INSERT INTO product__v (name__v, price__v) VALUES ('S', 1)");
        assertEquals(List.of("created_date__v", "id", "name__v", "price__v"),
                Arrays.stream(execute("SELECT * FROM product__v WHERE name__v = 'S'").getColumnNames()).sorted().toList());
    }
}
