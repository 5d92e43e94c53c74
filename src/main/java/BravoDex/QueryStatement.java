/*
 * Parses a small SQL subset by tokenizing the text and walking the tokens with one position:
 * SELECT with an optional AND-joined WHERE, GETDELETED FROM a table, INSERT or UPSERT with column
 * and value lists, UPDATE with SET and WHERE, and DELETE with WHERE. SELECTs become a
 * SelectStatement; write statements keep parallel column and value lists that getRows fills from
 * each parameter set, and getSql rebuilds a SELECT with its values quoted.
 */
package BravoDex;

import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A parsed SQL statement. */
public class QueryStatement {
    /**
     * Tokens are quoted strings with '' escapes, the operators <=, >= and !=, runs of word
     * characters and dots, or any other single non-space character, so name__v<='a b' gives
     * name__v, <= and 'a b'.
     */
    private static final Pattern TOKEN = Pattern.compile("'(?:[^']|'')*'|[<>!]=|[\\w.]+|\\S");
    private final List<String> tokens = new ArrayList<>();
    private final List<String> columns = new ArrayList<>();
    private final List<String> values = new ArrayList<>();
    private int position;
    private String sql;
    private String table;
    private OperationType type = OperationType.SELECT;
    private QueryInput parameters;
    SelectStatement select;

    public QueryStatement(SelectStatement select) {
        this.select = select;
    }

    /**
     * Parsing succeeds only when every token was consumed, so trailing text fails with 393217 as
     * well as a malformed statement.
     */
    public static QueryStatement parse(String sql, QueryInput parameters) throws VaultException {
        QueryStatement statement = new QueryStatement(null);
        statement.sql = sql;
        statement.parameters = parameters;
        Matcher matcher = TOKEN.matcher(sql);
        while(matcher.find()) statement.tokens.add(matcher.group());
        try {
            statement.parseStatement();
        } catch(RuntimeException e) {
            // Any RuntimeException while parsing, such as an unknown keyword, a missing token or
            // reading past the end, marks the parse as failed here.
            statement.position = -1;
        }
        if(statement.position != statement.tokens.size())
            throw ErrorFactory.create(393217, "Could not parse the statement: {0}", sql);
        return statement;
    }

    private void parseStatement() {
        // The first token must name an OperationType in any case, else valueOf throws and the
        // parse fails.
        type = OperationType.valueOf(next().toUpperCase());
        boolean insert = type == OperationType.INSERT || type == OperationType.UPSERT;
        SelectList<SelectColumn> selected = new SelectList<>();
        while(type == OperationType.SELECT && (selected.isEmpty() || accept(","))) selected.add(new SelectColumn(next()));
        // UPDATE has no keyword before its table; INSERT and UPSERT need INTO, the others FROM.
        if(type != OperationType.UPDATE) expect(insert ? "INTO" : "FROM");
        table = next();
        if(type == OperationType.SELECT) {
            // Without WHERE the condition list is empty rather than null.
            select = new SelectStatement(accept("WHERE") ? conditions(false, "AND") : null);
            select.setColumns(selected);
            select.setTable(table);
        } else if(insert) {
            list(columns);
            expect("VALUES");
            list(values);
            // A count mismatch forces position to -1 so parse rejects it; (a, b) VALUES (?) fails.
            position = columns.size() == values.size() ? position : -1;
        } else if(type == OperationType.UPDATE) {
            expect("SET");
            // SET pairs go through conditions in write mode, so only = is allowed and each pair
            // also lands in columns and values.
            conditions(true, ",");
        }
        // The WHERE of UPDATE and DELETE is required and is also added to columns and values, so
        // getRows includes its key columns.
        if(type == OperationType.UPDATE || type == OperationType.DELETE) {
            expect("WHERE");
            conditions(true, "AND");
        }
    }

    /**
     * Each condition is a column, an operator symbol and a value; the symbol is compared ignoring
     * case with every operator's symbol, and in write mode anything but EQUAL throws.
     */
    private List<SelectStatement.Condition> conditions(boolean write, String separator) {
        List<SelectStatement.Condition> conditions = new ArrayList<>();
        do {
            String column = next();
            String symbol = next();
            ComparisonOperator operator = null;
            for(ComparisonOperator each : ComparisonOperator.values())
                if(Util.equalsIgnoreCase(VaultBulkOperation.toOperatorSymbol(each), symbol)) operator = each;
            if(operator == null || write && operator != ComparisonOperator.EQUAL) throw new IllegalStateException(symbol);
            conditions.add(new SelectStatement.Condition(column, operator, next()));
            if(write) {
                columns.add(column);
                values.add(conditions.get(conditions.size() - 1).value());
            }
        } while(accept(separator));
        return conditions;
    }

    private void list(List<String> items) {
        expect("(");
        do {
            items.add(next());
        } while(accept(","));
        expect(")");
    }

    private String next() {
        return tokens.get(position++);
    }

    private boolean accept(String token) {
        if(position < tokens.size() && tokens.get(position).equalsIgnoreCase(token)) {
            position++;
            return true;
        }
        return false;
    }

    private void expect(String token) {
        if(!accept(token)) throw new IllegalStateException(token);
    }

    /**
     * A '?' takes the next value of the set and advances the shared counter; a quoted token loses
     * its quotes with '' unescaped, so 'it''s' gives it's; other tokens stay as written.
     */
    private static String value(String token, String[] set, int[] parameterIndex) {
        // More '?' than values in the set throws ArrayIndexOutOfBoundsException.
        if(token.equals("?")) return set[parameterIndex[0]++];
        return token.startsWith("'") ? token.substring(1, token.length() - 1).replace("''", "'") : token;
    }

    /**
     * No parameters, or an empty array of sets, yields one empty set, so a statement without '?'
     * still gives one row.
     */
    List<String[]> parameterSets() {
        return parameters == null || parameters.sets().length == 0
                ? Collections.singletonList(new String[0]) : List.of(parameters.sets());
    }

    /**
     * Builds one row per parameter set, filling '?' left to right; with VALUES (?, ?) over columns
     * a, b and sets {1, 2} and {3, 4}, the rows are a=1, b=2 and a=3, b=4.
     */
    public ResultRows getRows() {
        List<PropertyBag> rows = new ArrayList<>();
        for(String[] set : parameterSets()) {
            PropertyBag row = RowFactory.createRow();
            int[] parameterIndex = {0};
            for(int i = 0; i < columns.size(); i++) row.set(columns.get(i), value(values.get(i), set, parameterIndex));
            rows.add(row);
        }
        return new ResultRows(columns.toArray(new String[0]), rows);
    }

    public OperationType getOperationType() {
        return type;
    }

    public boolean isQuery() {
        return type == OperationType.SELECT || type == OperationType.GETDELETED;
    }

    public String getTableName() {
        // A SELECT takes its table from the SelectStatement, every other type from the parsed
        // table token.
        return select != null ? select.table : table;
    }

    public String getSql() {
        // Non-SELECT statements return their original text.
        if(select == null) return sql;
        String text = "SELECT " + String.join(", ", select.columns.stream().map(SelectColumn::name).toList()) + " FROM " + select.table;
        int[] parameterIndex = {0};
        for(int i = 0; i < select.where.size(); i++) {
            SelectStatement.Condition condition = select.where.get(i);
            // Every value is filled from the first parameter set and single-quoted with quotes
            // doubled, so x = ? with {it's} gives x = 'it''s' and 1 = 0 gives 1 = '0'.
            text += (i == 0 ? " WHERE " : " AND ") + condition.column() + " "
                    + VaultBulkOperation.toOperatorSymbol(condition.operator()) + " '"
                    + value(condition.value(), parameterSets().get(0), parameterIndex).replace("'", "''") + "'";
        }
        return text;
    }
}
