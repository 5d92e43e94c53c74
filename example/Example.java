package BravoDex;

/** Signs in with Basic to the Vault URL given, writes two rows, reads them back and runs a schema-only query. */
public class Example {
    public static void main(String[] args) throws Exception {
        VaultConnection connection = new VaultConnection();
        connection.set("url", args[0]);
        connection.set("AuthScheme", "Basic");
        connection.set("user", args[1]);
        connection.set("password", args[2]);
        print(new VaultSchemaQuery().execute(connection, "INSERT INTO product__v (name__v, price__v) VALUES (?, ?)",
                new QueryInput(new String[] {"Aspirin", "4.50"}, new String[] {"Ibuprofen", "6.20"})));
        print(new VaultSchemaQuery().execute(connection, "SELECT id, name__v, price__v FROM product__v", null));
        print(new VaultSchemaQuery().execute(connection, "SELECT * FROM product__v WHERE 1 = 0", null));
    }

    private static void print(QueryResult result) {
        System.out.println(String.join(" | ", result.getColumnNames()));
        while(result.next()) {
            String row = "";
            for(int i = 0; i < result.getColumnNames().length; i++) {
                row += (i > 0 ? " | " : "") + result.getString(i);
            }
            System.out.println(row);
        }
    }
}
