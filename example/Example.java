/*
 * Builds a connection from the command-line URL, user and password with Basic authentication, then
 * runs an INSERT, a SELECT and a WHERE 1 = 0 SELECT in turn. Each goes through a new
 * VaultSchemaQuery with the same two parameter rows and prints the column names, then each row's
 * values joined by " | ".
 */
package BravoDex;

/** Signs in to the Vault URL given, writes two rows, reads them back and runs a schema-only query. */
public class Example {
    public static void main(String[] args) throws Exception {
        VaultConnection connection = new VaultConnection();
        connection.set("url", args[0]);
        connection.set("AuthScheme", "Basic");
        connection.set("user", args[1]);
        connection.set("password", args[2]);
        // Each array is one parameter set; the INSERT's two '?' take name then price in order, so
        // it writes two rows.
        QueryInput rows = new QueryInput(new String[] {"Aspirin", "4.50"}, new String[] {"Ibuprofen", "6.20"});
        for(String sql : new String[] {"INSERT INTO product__v (name__v, price__v) VALUES (?, ?)", "SELECT id, name__v, price__v FROM product__v",
            "SELECT * FROM product__v WHERE 1 = 0"}) {
            QueryResult result = new VaultSchemaQuery().execute(connection, sql, rows);
            System.out.println(String.join(" | ", result.getColumnNames()));
            for(PropertyBag row : result.getRows())
                System.out.println(String.join(" | ", java.util.Arrays.stream(result.getColumnNames()).map(row::get).toList()));
        }
    }
}
