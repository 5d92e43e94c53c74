package BravoDex;

import com.google.gson.Gson;
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.security.KeyStore;
import java.time.Instant;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.*;
import static java.nio.charset.StandardCharsets.UTF_8;

/** Stand-in for the Vault REST API and its sign-in hosts (password, Okta, and the HTTPS OAuth login host on 443), objects in memory. */
public class VaultStub {
    private static final String[] FIELDS = {"id,ID,false,true,true", "name__v,String,true,false,false",
        "external_id__v,String,true,true,false", "price__v,Number,true,false,false",
        "launch_date__v,Date,true,false,false", "created_date__v,DateTime,false,false,true"};
    private static VaultStub current;
    public final List<String> requests = new Vector<String>();
    public final String url;
    private final List<Map<String, String>> records = new ArrayList<Map<String, String>>();
    private final List<Map<String, String>> deleted = new ArrayList<Map<String, String>>();
    private final Set<String> sessions = new HashSet<String>();
    private final String user, password, token;
    private int nextId = 1000;

    public static void main(String[] args) throws Exception {
        new VaultStub(Integer.parseInt(args[0]), args[1], args[2], args[3]);
    }

    public VaultStub(int port, String user, String password, String token) throws Exception {
        this.user = user;
        this.password = password;
        this.token = token;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        url = "http://localhost:" + server.getAddress().getPort();
        if(current == null) {
            char[] secret = "changeit".toCharArray();
            KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509");
            keys.init(KeyStore.getInstance(new File("stubs/vault.p12"), secret), secret);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(keys.getKeyManagers(), null, null);
            HttpsServer login = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
            login.setHttpsConfigurator(new HttpsConfigurator(ssl));
            login.createContext("/", exchange -> current.handle(exchange));
            login.start();
        }
        current = this;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
        URI uri = exchange.getRequestURI();
        requests.add(exchange.getRequestMethod() + " " + uri + "\n" + body);
        Object answer;
        try {
            answer = answer(exchange.getRequestMethod(), uri.getPath().replaceFirst("^/api/v[^/]+/", "/"), uri.getQuery(),
                    body, exchange.getRequestHeaders().getFirst("Authorization"));
        } catch(IllegalStateException e) {
            answer = failure(e);
        }
        byte[] bytes = new Gson().toJson(answer).getBytes(UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private Object answer(String method, String path, String query, String body, String auth) {
        if(path.matches("/authn?")) {
            Map<String, String> login = body.startsWith("{") ? new Gson().fromJson(body, Map.class) : form(body);
            return ok(path.equals("/auth") ? "sessionId" : "sessionToken", signIn(login.get("username"), login.get("password")));
        }
        if(path.startsWith("/auth/oauth/session/")) {
            if(!("Bearer " + token).equals(auth)) {
                throw fail("INVALID_TOKEN", "Invalid or expired token " + auth.substring(7));
            }
            return ok("sessionId", signIn(user, password));
        }
        if(!sessions.contains(auth)) {
            throw fail("INVALID_SESSION_ID", "Invalid or expired session ID.");
        }
        if(path.equals("/metadata/vobjects/product__v")) {
            List<Map<String, Object>> fields = new ArrayList<Map<String, Object>>();
            for(String field : FIELDS) {
                String[] f = field.split(",");
                fields.add(Map.of("name", f[0], "type", f[1], "editable", Boolean.valueOf(f[2]), "unique", Boolean.valueOf(f[3]),
                        "system", Boolean.valueOf(f[4]), "required", f[0].equals("name__v"), "scale", f[0].equals("price__v") ? 2 : 0));
            }
            return ok("object", Map.of("name", "product__v", "fields", fields));
        }
        if(path.equals("/vobjects/product__v")) {
            return ok("data", write(method, query == null ? "id" : query.replace("idParam=", ""), body));
        }
        if(path.equals("/query")) {
            return ok("data", select(form(body).get("q")));
        }
        if(path.equals("/objects/deletions/vobjects/product__v")) {
            return ok("data", deleted);
        }
        throw fail("INVALID_DATA", "No such resource: " + path);
    }

    private String signIn(String name, String secret) {
        if(!user.equals(name) || !password.equals(secret)) {
            throw fail("USERNAME_OR_PASSWORD_INCORRECT", "Authentication failed for user: " + name);
        }
        String session = UUID.randomUUID().toString();
        sessions.add(session);
        return session;
    }

    /** Writes each CSV row to the record whose field key holds the row's value; POST creates one when none does. */
    private List<Object> write(String method, String key, String csv) {
        List<List<String>> rows = csv(csv);
        List<Object> results = new ArrayList<Object>();
        for(List<String> row : rows.subList(1, rows.size())) {
            Map<String, String> values = new HashMap<String, String>();
            for(int i = 0; i < row.size(); i++) {
                values.put(rows.get(0).get(i), row.get(i));
            }
            try {
                Map<String, String> record = find(key, values.get(key));
                Map<String, String> twin = find("external_id__v", values.get("external_id__v"));
                if(record == null && !method.equals("POST")) {
                    throw fail("INVALID_DATA", "No record has " + key + " " + values.get(key));
                } else if(record == null && values.getOrDefault("name__v", "").isEmpty()) {
                    throw fail("PARAMETER_REQUIRED", "Missing required field: name__v");
                } else if(twin != null && twin != record) {
                    throw fail("DUPLICATE_VALUE", "Duplicate value for external_id__v: " + values.get("external_id__v"));
                } else if(record == null) {
                    record = new LinkedHashMap<String, String>(Map.of("id", "V" + nextId++));
                    record.put("created_date__v", Instant.now().toString());
                    records.add(record);
                } else if(method.equals("DELETE")) {
                    records.remove(record);
                    deleted.add(Map.of("id", record.get("id"), "deleted_date", Instant.now().toString()));
                }
                values.remove("id");
                record.putAll(values);
                results.add(ok("data", Map.of("id", record.get("id"))));
            } catch(IllegalStateException e) {
                results.add(failure(e));
            }
        }
        return results;
    }

    private Map<String, String> find(String field, String value) {
        for(Map<String, String> record : records) {
            if(value != null && value.equals(record.get(field))) {
                return record;
            }
        }
        return null;
    }

    /** Answers SELECT * | fields FROM obj [WHERE field = 'value' AND …]. */
    private List<Object> select(String query) {
        Matcher statement = Pattern.compile("(?i)SELECT (.+?) FROM product__v(?: WHERE (.+))?").matcher(query);
        if(!statement.matches()) {
            throw fail("MALFORMED_QUERY", "Cannot read the query: " + query);
        }
        List<Object> results = new ArrayList<Object>();
        for(Map<String, String> record : records) {
            boolean matches = true;
            for(String condition : statement.group(2) == null ? new String[0] : statement.group(2).split(" AND ")) {
                Matcher equality = Pattern.compile("(\\w+) = '(.*)'").matcher(condition);
                matches &= equality.matches() && equality.group(2).replace("''", "'").equals(record.get(equality.group(1)));
            }
            Map<String, String> result = new LinkedHashMap<String, String>();
            for(String field : statement.group(1).equals("*") ? record.keySet() : List.of(statement.group(1).split(", "))) {
                result.put(field, record.get(field));
            }
            if(matches) {
                results.add(result);
            }
        }
        return results;
    }

    private static List<List<String>> csv(String text) {
        List<List<String>> rows = new ArrayList<List<String>>();
        List<String> row = new ArrayList<String>();
        String cell = "";
        boolean quoted = false;
        for(int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if(quoted && c == '"' && text.startsWith("\"", i + 1)) {
                cell += text.charAt(++i);
            } else if(c == '"') {
                quoted = !quoted;
            } else if(!quoted && (c == ',' || c == '\n')) {
                row.add(cell);
                cell = "";
                if(c == '\n') {
                    rows.add(row);
                    row = new ArrayList<String>();
                }
            } else if(quoted || c != '\r') {
                cell += c;
            }
        }
        return rows;
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<String, String>();
        for(String pair : body.split("&")) {
            form.put(pair.replaceAll("=.*", ""), URLDecoder.decode(pair.replaceAll("^[^=]*=?", ""), UTF_8));
        }
        return form;
    }

    private static Map<String, Object> ok(String key, Object value) {
        return Map.of("responseStatus", "SUCCESS", key, value);
    }

    private static IllegalStateException fail(String type, String message) {
        return new IllegalStateException(type + "\n" + message);
    }

    private static Map<String, Object> failure(IllegalStateException e) {
        String[] error = e.getMessage().split("\n", 2);
        return Map.of("responseStatus", "FAILURE", "errors", List.of(Map.of("type", error[0], "message", error[1])));
    }
}
