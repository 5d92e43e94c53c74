/*
 * Tests VaultBulkOperation's static helpers directly and its statements end to end against one
 * in-process VaultStub started before any test. connection layers space-separated name/value
 * settings over Basic sign-in to the stub, rows runs SQL through VaultSchemaQuery in batches of
 * two, and requestsDuring returns the HTTP requests the stub logged while a block ran. Records
 * written by one test stay in the stub for later ones, so tests use distinct external ids.
 */
package BravoDex;

import static BravoDex.VaultBulkOperation.*;
import static java.sql.Types.*;
import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.*;
import java.util.*;
import org.junit.*;
import org.junit.function.ThrowingRunnable;

public class VaultBulkOperationTest {
    private static VaultStub stub;

    @BeforeClass
    public static void startStub() throws Exception {
        // Port 0 lets the system pick a free port, which the stub's url then includes.
        stub = new VaultStub(0, "ann", "secret", "good");
    }

    private static VaultConnection connection(String settings) {
        VaultConnection connection = new VaultConnection();
        // The -1 limit keeps a trailing empty token, so settings "user " end with the pair user
        // and "", set after the earlier user value.
        String[] all = ("url " + stub.url + " AuthScheme Basic user ann password secret " + settings).split(" ", -1);
        // Tokens are read in pairs; an unpaired last token, such as the empty one left when
        // settings are empty, is ignored.
        for(int i = 0; i + 1 < all.length; i += 2) connection.set(all[i], all[i + 1]);
        return connection;
    }

    private static PropertyBag signIn(VaultConnection connection) throws VaultException {
        // Opening an operation on product__v signs in; tests read its properties such as baseurl
        // and sessionid.
        return ObjectResultSet.open(connection.createSession(), null, "product__v").properties;
    }

    private static String error(String settings) {
        // Fails the test unless sign-in throws; otherwise gives the exception's message.
        return assertThrows(VaultException.class, () -> signIn(connection(settings))).getMessage();
    }

    private static List<String> requestsDuring(ThrowingRunnable run) throws Throwable {
        // The log size before the block marks where its requests begin in the returned sublist.
        int start = stub.requests.size();
        run.run();
        return stub.requests.subList(start, stub.requests.size());
    }

    private static List<PropertyBag> rows(String sql, String... parameterSets) throws Exception {
        // Each parameter set becomes a row of one value, so "a", "", "b" run the statement three
        // times.
        QueryInput input = new QueryInput(Arrays.stream(parameterSets).map(value -> new String[] {value}).toArray(String[][]::new));
        return new VaultSchemaQuery().execute(connection("__MaxRowsInBatch 2"), sql, input).getRows();
    }

    @Test
    public void resolveApiVersionKeepsAGivenVersionElseTakesTheConfiguredOne() throws Exception {
        // A real version is kept; empty text and the text null both fall back to 24.1.
        assertEquals("23.2 24.1 24.1", resolveApiVersion("23.2") + " " + resolveApiVersion("") + " " + resolveApiVersion("null"));
    }

    @Test
    public void initializeSizesBatchesByObjectUnlessMaxRowsInBatchHoldsAnInteger() throws Exception {
        VaultBulkOperation operation = new VaultBulkOperation();
        // x is not an integer, so initialize uses the per-object size: 1000 for documents, 500 for
        // product__v.
        operation.config = connection("__MaxRowsInBatch x");
        operation.objectName = "documents";
        operation.initialize();
        int documents = operation.maxRowsInBatch;
        operation.objectName = "product__v";
        operation.initialize();
        assertEquals("1000 500", documents + " " + operation.maxRowsInBatch);
    }

    @Test
    public void toSqlTypeMapsEachVaultType() throws Exception {
        // Number depends on scale and format: scale 2 with Currency gives DECIMAL, scale 2 alone
        // DOUBLE, a non-numeric scale NUMERIC.
        assertArrayEquals(new int[] {TIMESTAMP, TIMESTAMP, DATE, BOOLEAN, DECIMAL, DOUBLE, NUMERIC, VARCHAR}, new int[] {
            toSqlType("DateTime", null, null), toSqlType("calendar", null, null), toSqlType("Date", null, null),
            toSqlType("Boolean", null, null), toSqlType("Number", "2", "Currency"), toSqlType("Number", "2", null),
            toSqlType("Number", "x", null), toSqlType("Picklist", null, null)});
    }

    @Test
    public void toOperatorSymbolRendersEachOperator() {
        // Symbols follow the declaration order of ComparisonOperator.
        assertEquals("[=, !=, <=, <, >=, >, IN, LIKE]", Arrays.stream(ComparisonOperator.values()).map(VaultBulkOperation::toOperatorSymbol).toList().toString());
    }

    @Test
    public void formatDateWritesDatesAndDateTimesInUtc() throws Exception {
        // 23:30 at +02:00 is 21:30 UTC; the date-only form drops the time.
        assertEquals("2024-03-01 2024-03-01T21:30:00.000+0000", formatDate("2024-03-01 23:30:00", false) + " " + formatDate("2024-03-01T23:30:00+02:00", true));
    }

    @Test
    public void urlParametersAreAddedReplacedAndRead() {
        // A new parameter is appended after existing ones, an existing one has its value replaced,
        // and lookup ignores name case.
        assertEquals("a?y=2&x=1 a?x=3 b", setUrlParameter("a?y=2", "x", "1") + " " + setUrlParameter("a?x=1", "x", "3") + " " + getUrlParameter("idparam=b&x=1", "idParam"));
    }

    @Test
    public void documentsAndWorkflowsAreTheSupportedObjects() {
        // Object names match in any case; product__v is neither supported nor a workflow object.
        assertTrue(isSupportedObject("Documents") && isSupportedObject("workflowtaskobjects") && isWorkflowObject("WorkflowItemObjects")
                && !isSupportedObject("product__v") && !isWorkflowObject("documents"));
    }

    @Test
    public void addUpdatableFieldsAppendsOnlyUpdatableColumns() throws Exception {
        UpdateDetails details = new UpdateDetails();
        ColumnInfo name = new ColumnInfo("name__v", VARCHAR, true);
        // id is built not updatable, so only name__v is appended.
        addUpdatableFields(details, new ColumnSet(new ColumnInfo[] {new ColumnInfo("id", VARCHAR, false), name}));
        assertEquals(List.of(name), details.getFields());
    }

    @Test
    public void selectRendersItsValuesAsQuotedLiterals() throws Exception {
        // Keywords come out upper-case, the placeholder becomes '1' and the doubled quote stays
        // doubled.
        assertEquals("SELECT a, b FROM t WHERE a = '1' AND b != 'it''s'", QueryStatement.parse("select a, b FROM t WHERE a = ? and b != 'it''s'",
                new QueryInput(new String[] {"1"})).getSql());
    }

    @Test
    public void otherStatementsAreRefused() {
        // Refused: MERGE, a SELECT with no columns, an INSERT with one column but two values, a
        // DELETE filtering with >.
        for(String sql : new String[] {"MERGE INTO t", "SELECT FROM t", "INSERT INTO t (a) VALUES (1, 2)", "DELETE FROM t WHERE a > 1"})
            assertThrows(sql, VaultException.class, () -> QueryStatement.parse(sql, null));
    }

    @Test
    public void basicSignInIsCachedOnTheConnection() throws Throwable {
        VaultConnection connection = connection("");
        PropertyBag properties = signIn(connection);
        // The session id is cached on the connection as _sessionid, so a second sign-in sends no
        // request.
        assertEquals(stub.url + "/api/v24.1 " + connection.get("_sessionid"), properties.get("baseurl") + " " + properties.get("sessionid"));
        assertEquals(List.of(), requestsDuring(() -> signIn(connection)));
    }

    @Test
    public void signInErrors() throws Exception {
        // A server with no contexts answers every request with 404.
        HttpServer html = HttpServer.create(new InetSocketAddress(0), 0);
        html.start();
        assertEquals("HTTP 404: null: null", error("url http://localhost:" + html.getAddress().getPort()));
        // The stub rejects the wrong password with this message.
        assertTrue(error("password x").endsWith("Authentication failed for user: ann"));
        assertTrue(error("user ").startsWith("Username and Password"));
        assertTrue(error("AuthScheme AzureAD").startsWith("OAuthAccessToken is required"));
        assertTrue(error("AuthScheme AzureAD token t").startsWith("OpenIDConnectProfileID connection"));
        assertTrue(error("AuthScheme Kerberos").startsWith("Kerberos is not a valid"));
    }

    @Test
    public void bearerTokenIsTradedAtTheLoginHost() throws Throwable {
        String azure = "AuthScheme AzureAD token good OpenIDConnectProfileID p client_id x";
        // The bearer token is exchanged by a POST naming the profile in the path, with the client
        // id and the stub's url as vaultDNS.
        assertEquals("POST /auth/oauth/session/p\nclient_id=x&vaultDNS=" + stub.url, requestsDuring(() -> signIn(connection(azure))).get(0));
        // PingFederateClient takes its client id from OpenIDConnectProfileClientID.
        assertTrue(requestsDuring(() -> signIn(connection(azure.replace("AzureAD", "PingFederateClient") + " OpenIDConnectProfileClientID abc")))
                .get(0).endsWith("\nclient_id=abc&vaultDNS=" + stub.url));
        PrintStream standardError = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Verbosity 3 logs to standard error, captured here so the log can be checked.
        System.setErr(new PrintStream(log, true));
        String message = error("AuthScheme AzureAD token bad OpenIDConnectProfileID p Verbosity 3");
        System.setErr(standardError);
        assertEquals("Invalid access token.", message);
        // The stub echoes the token back in its error, but the log must show it masked.
        assertTrue(log.toString().contains("INVALID_TOKEN: Invalid or expired token *****") && !log.toString().contains("bad"));
    }

    @Test
    public void oktaSignsInTheUserAndOAuthOperationsDoNot() throws Throwable {
        // Okta sign-in must still end with a session id.
        assertNotNull(signIn(connection("AuthScheme Okta SSOLoginURL " + stub.url + "/api/v1/authn")).get("sessionid"));
        // IsOAuthOp sends no request and reports the AzureADOpenID scheme.
        assertEquals(List.of(), requestsDuring(() -> assertEquals("AzureADOpenID", signIn(connection("IsOAuthOp true")).get("authScheme"))));
    }

    @Test
    public void insertSendsBatchesAndFailsOnlyTheRefusedRows() throws Throwable {
        List<PropertyBag> result = new ArrayList<>();
        // Three rows in batches of two make two POSTs.
        assertEquals(2, requestsDuring(() -> result.addAll(rows("INSERT INTO product__v (name__v) VALUES (?)", "a", "", "b"))).stream()
                .filter(request -> request.startsWith("POST /api/v24.1/vobjects/")).count());
        String outcome = "";
        // Each row gives Success, AffectedRows and the first character of its id; the refused row
        // has no id, so "null" gives n.
        for(PropertyBag row : result) outcome += row.get("Success") + row.get("AffectedRows") + ("" + row.get("id")).charAt(0) + " ";
        assertEquals("true1V false0n true1V ", outcome);
        assertTrue(result.get(1).get("ErrorMessage").endsWith("Reason: Missing required field: name__v"));
    }

    @Test
    public void upsertCreatesThenUpdatesByTheExternalIdColumn() throws Exception {
        String sql = "UPSERT INTO product__v (name__v, external_id__v, ExternalIdColumn) VALUES (?, 'u1', 'external_id__v')";
        // The second run finds the record by its u1 external id and updates it.
        PropertyBag created = rows(sql, "A").get(0), updated = rows(sql, "B").get(0);
        PropertyBag selected = rows("SELECT name__v FROM product__v WHERE external_id__v = ?", "u1").get(0);
        assertEquals(created.get("id") + " u1 [name__v]B", updated.get("id") + " " + updated.get("external_id__v") + " " + Arrays.toString(selected.getNames()) + selected.get("name__v"));
        // Refused without ExternalIdColumn, and when it names name__v.
        assertThrows(VaultException.class, () -> rows("UPSERT INTO product__v (name__v) VALUES ('x')"));
        assertThrows(VaultException.class, () -> rows("UPSERT INTO product__v (name__v, ExternalIdColumn) VALUES ('x', 'name__v')"));
    }

    @Test
    public void updateAndDeleteFindRecordsByIdOrExternalId() throws Exception {
        // The datetime value is stored on a Date field.
        String id = rows("INSERT INTO product__v (name__v, external_id__v, launch_date__v) VALUES ('A', 'u2', '2024-03-01 23:30:00')").get(0).get("id");
        rows("UPDATE product__v SET price__v = 7 WHERE Id = ?", id);
        rows("UPDATE product__v SET name__v = 'B' WHERE ExternalIdColumn = 'external_id__v' AND external_id__v = 'u2'");
        PropertyBag record = rows("SELECT * FROM product__v WHERE id = '" + id + "'").get(0);
        // The date keeps no time, and SELECT * returns id plus the four writable fields.
        assertEquals("B 7 2024-03-01 5", record.get("name__v") + " " + record.get("price__v") + " " + record.get("launch_date__v") + " " + record.getNames().length);
        // The stub's ids start at V1000, so V0 matches no record and the row reports an error
        // instead of throwing.
        assertTrue(rows("UPDATE product__v SET price__v = 1 WHERE Id = 'V0'").get(0).get("ErrorMessage").contains("record with Id: 'V0'"));
        rows("DELETE FROM product__v WHERE Id = ?", id);
        // GETDELETED lists removed records, including the one just deleted.
        assertTrue(rows("GETDELETED FROM product__v").stream().anyMatch(row -> row.get("id").equals(id)));
    }

    @Test
    public void schemaOnlyQueryIsAnsweredLocallyWithTheUpdatableColumns() throws Throwable {
        QueryResult[] result = new QueryResult[1];
        // WHERE 1 = 0 must be answered without any /query request.
        assertTrue(requestsDuring(() -> result[0] = new VaultSchemaQuery().execute(connection(""), "SELECT * FROM product__v WHERE 1 = 0", null))
                .stream().noneMatch(request -> request.contains("/query")));
        // id is not editable, so only the four writable columns remain.
        assertEquals(List.of("name__v", "external_id__v", "price__v", "launch_date__v"), List.of(result[0].getColumnNames()));
        assertEquals(4, ((ColumnSet)result[0].getColumnMetadata().get("product__v")).size());
    }
}
