package BravoDex;

import static BravoDex.VaultBulkOperation.*;
import static java.sql.Types.*;
import static org.junit.Assert.*;

import java.util.List;
import org.junit.Test;

public class OperationTest {
    @Test
    public void resolveApiVersionKeepsAGivenVersionElseTakesTheConfiguredOne() throws Exception {
        assertEquals("23.2 24.1 24.1 24.1", resolveApiVersion("23.2") + " " + resolveApiVersion(null) + " "
                + resolveApiVersion("") + " " + resolveApiVersion("null"));
    }

    @Test
    public void initializeSizesBatchesByObjectUnlessMaxRowsInBatchHoldsAnInteger() throws Exception {
        VaultBulkOperation operation = new VaultBulkOperation();
        operation.config = new VaultConnection();
        String sizes = "";
        for(String objectName : new String[] {"documents", "product__v", "2"}) {
            operation.objectName = objectName;
            operation.config.set("__MaxRowsInBatch", objectName);
            operation.initialize();
            sizes += operation.maxRowsInBatch + " ";
        }
        assertEquals("1000 500 2 ", sizes);
    }

    @Test
    public void toVaultTypeMapsEachVaultType() throws Exception {
        assertArrayEquals(new int[] {TIMESTAMP, TIMESTAMP, DATE, BOOLEAN, DECIMAL, DOUBLE, NUMERIC, VARCHAR}, new int[] {
            toVaultType("DateTime", null, null), toVaultType("calendar", null, null), toVaultType("Date", null, null),
            toVaultType("Boolean", null, null), toVaultType("Number", "2", "Currency"), toVaultType("Number", "2", null),
            toVaultType("Number", "x", null), toVaultType("Picklist", null, null)});
    }

    @Test
    public void toOperatorSymbolRendersEachOperator() {
        assertEquals("[=, !=, <=, <, >=, >, IN, LIKE]", List.of(ComparisonOperator.values()).stream().map(VaultBulkOperation::toOperatorSymbol).toList().toString());
    }

    @Test
    public void formatDateWritesDatesAndDateTimesInUtc() throws Exception {
        assertEquals("2024-03-01 2024-03-01T21:30:00.000+0000", formatDate("2024-03-01 23:30:00", false) + " " + formatDate("2024-03-01T23:30:00+02:00", true));
        assertThrows(VaultException.class, () -> formatDate("March", false));
    }

    @Test
    public void urlParametersAreAddedReplacedAndRead() {
        assertEquals("a?y=2&x=1 a?x=3 b", setUrlParameter("a?y=2", "x", "1") + " " + setUrlParameter("a?x=1", "x", "3") + " " + getUrlParameter("idparam=b&x=1", "idParam"));
    }

    @Test
    public void documentsAndWorkflowsAreTheSupportedObjects() {
        assertTrue(isSupportedObject("Documents") && isSupportedObject("workflowtaskobjects") && isWorkflowObject("WorkflowItemObjects"));
        assertFalse(isSupportedObject("product__v") || isWorkflowObject("documents"));
    }

    @Test
    public void addUpdatableFieldsAppendsOnlyUpdatableColumns() throws Exception {
        UpdateDetails details = new UpdateDetails();
        ColumnInfo name = new ColumnInfo("name__v", VARCHAR, true);
        addUpdatableFields(details, new ColumnSet(new ColumnInfo[] {new ColumnInfo("id", VARCHAR, false), name}));
        assertEquals(List.of(name), details.getFields());
    }

    @Test
    public void statementsRenderAndCarryTheirParameterSets() throws Exception {
        QueryInput input = new QueryInput(new String[] {"1", "9"}, new String[] {"2", "8"});
        assertEquals("SELECT a, b FROM t WHERE a = '1' AND b != 'it''s'", QueryStatement.parse("select a, b FROM t WHERE a = ? and b != 'it''s'", input).getSql());
        ResultRows rows = QueryStatement.parse("UPDATE t SET a = 5, b = ? WHERE id = ?", input).getRows();
        assertTrue(rows.next());
        assertEquals("a,b,id=5,1,9", String.join(",", rows.getColumnNames()) + "=" + rows.getString(0) + "," + rows.getString(1) + "," + rows.getString(2));
    }

    @Test
    public void otherStatementsAreRefused() {
        for(String sql : new String[] {"MERGE INTO t", "SELECT FROM t", "INSERT INTO t (a) VALUES (1, 2)", "DELETE FROM t WHERE a > 1"})
            assertThrows(sql, VaultException.class, () -> QueryStatement.parse(sql, null));
    }
}
