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

    private static PropertyBag signIn(VaultConnection connection) throws VaultException {
        return ObjectResultSet.open(connection.createSession(), null, "product__v").properties;
    }

    private static String error(String... settings) {
        return assertThrows(VaultException.class, () -> signIn(connection(settings))).getMessage();
    }

    private static List<String> requestsDuring(ThrowingRunnable run) throws Throwable {
        int start = stub.requests.size();
        run.run();
        return stub.requests.subList(start, stub.requests.size());
    }

    private static List<PropertyBag> rows(String sql, String[]... parameters) throws Exception {
        return new VaultSchemaQuery().execute(connection("__MaxRowsInBatch", "2"), sql, new QueryInput(parameters)).getRows();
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
        assertTrue(error("password", "x").endsWith("USERNAME_OR_PASSWORD_INCORRECT: Authentication failed for user: ann"));
        assertEquals("Username and Password must be specified.", error("user", ""));
        assertTrue(error("AuthScheme", "AzureAD").startsWith("OAuthAccessToken is required"));
        assertEquals("OpenIDConnectProfileID connection property is required.", error("AuthScheme", "AzureAD", "token", "t"));
        assertTrue(error("AuthScheme", "Kerberos").startsWith("Kerberos is not a valid AuthScheme."));
    }

    @Test
    public void bearerTokenIsTradedAtTheLoginHost() throws Throwable {
        VaultConnection azure = connection("AuthScheme", "AzureAD", "token", "good", "OpenIDConnectProfileID", "p", "client_id", "x");
        assertEquals("POST /auth/oauth/session/p\nclient_id=x&vaultDNS=" + stub.url, requestsDuring(() -> signIn(azure)).get(0));
        azure.set("OpenIDConnectProfileClientID", "abc");
        azure.set("AuthScheme", "PingFederateClient");
        azure.remove("_sessionid");
        assertTrue(requestsDuring(() -> signIn(azure)).get(0).endsWith("\nclient_id=abc&vaultDNS=" + stub.url));
        PrintStream standardError = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            assertEquals("Invalid access token.", error("AuthScheme", "AzureAD", "token", "bad", "OpenIDConnectProfileID", "p", "Verbosity", "3"));
        } finally {
            System.setErr(standardError);
        }
        assertTrue(log.toString().contains("Api responded with: INVALID_TOKEN: Invalid or expired token *****") && !log.toString().contains("bad"));
    }

    @Test
    public void oktaSignsInTheUserAndOAuthOperationsDoNot() throws Throwable {
        assertEquals("POST /api/v1/authn\n{\"username\":\"ann\",\"password\":\"secret\"}",
                requestsDuring(() -> signIn(connection("AuthScheme", "Okta", "SSOLoginURL", stub.url + "/api/v1/authn"))).get(0));
        assertEquals(List.of(), requestsDuring(() -> assertEquals("AzureADOpenID", signIn(connection("IsOAuthOp", "true")).get("authScheme"))));
    }

    @Test
    public void insertSendsBatchesAndFailsOnlyTheRefusedRows() throws Throwable {
        List<PropertyBag> result = new ArrayList<>();
        assertEquals(2, requestsDuring(() -> result.addAll(rows("INSERT INTO product__v (name__v) VALUES (?)", new String[] {"a"}, new String[] {""},
                new String[] {"b"}))).stream().filter(request -> request.startsWith("POST /api/v24.1/vobjects/")).count());
        String outcome = "";
        for(PropertyBag row : result) outcome += row.get("Success") + row.get("AffectedRows") + ("" + row.get("id")).charAt(0) + " ";
        assertEquals("true1V false0n true1V ", outcome);
        assertTrue(result.get(1).get("ErrorMessage").endsWith("Reason: Missing required field: name__v"));
    }

    @Test
    public void upsertCreatesThenUpdatesByTheExternalIdColumn() throws Exception {
        String sql = "UPSERT INTO product__v (name__v, external_id__v, ExternalIdColumn) VALUES (?, 'u1', 'external_id__v')";
        PropertyBag created = rows(sql, new String[] {"A"}).get(0), updated = rows(sql, new String[] {"B"}).get(0);
        assertEquals(created.get("id") + " u1 B", updated.get("id") + " " + updated.get("external_id__v") + " "
                + rows("SELECT name__v FROM product__v WHERE external_id__v = 'u1'").get(0).get("name__v"));
        assertThrows(VaultException.class, () -> rows("UPSERT INTO product__v (name__v) VALUES ('x')"));
        assertThrows(VaultException.class, () -> rows("UPSERT INTO product__v (name__v, ExternalIdColumn) VALUES ('x', 'name__v')"));
    }

    @Test
    public void updateAndDeleteFindRecordsByIdOrExternalId() throws Exception {
        String id = rows("INSERT INTO product__v (name__v, external_id__v, launch_date__v) VALUES ('A', 'u2', '2024-03-01 23:30:00')").get(0).get("id");
        rows("UPDATE product__v SET price__v = 7 WHERE Id = ?", new String[] {id});
        rows("UPDATE product__v SET name__v = 'B' WHERE ExternalIdColumn = 'external_id__v' AND external_id__v = 'u2'");
        PropertyBag record = rows("SELECT * FROM product__v WHERE id = ?", new String[] {id}).get(0);
        assertEquals("B 7 2024-03-01", record.get("name__v") + " " + record.get("price__v") + " " + record.get("launch_date__v"));
        assertEquals("[name__v]", Arrays.toString(rows("SELECT name__v FROM product__v WHERE id = ?", new String[] {id}).get(0).getNames()));
        assertTrue(rows("UPDATE product__v SET price__v = 1 WHERE Id = 'V0'").get(0).get("ErrorMessage").contains("record with Id: 'V0'"));
        rows("DELETE FROM product__v WHERE Id = ?", new String[] {id});
        assertTrue(rows("GETDELETED FROM product__v").stream().anyMatch(row -> row.get("id").equals(id)));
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
