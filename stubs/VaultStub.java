/*
 * Serves an HTTP imitation of the Vault REST API on a loopback port, plus one HTTPS login host on
 * port 443 that forwards to the newest instance. Requests are logged as method, URI and body;
 * sessions and records live in memory, and failures come back as responseStatus FAILURE with a
 * type and a message.
 */
package BravoDex;

import com.google.gson.Gson;
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.time.Instant;
import java.util.*;
import java.util.regex.*;
import javax.net.ssl.SSLContext;

/** Stand-in for the Vault REST API and its sign-in hosts (password, Okta, OAuth on 443); objects in memory. */
public class VaultStub {
    private static final String FIELDS = "[{name:id,type:ID,unique:true,system:true},{name:name__v,type:String,"
        + "editable:true},{name:external_id__v,type:String,editable:true,unique:true},{name:price__v,type:Number,"
        + "editable:true,scale:'2'},{name:launch_date__v,type:Date,editable:true}]";
    private static VaultStub current;
    public final List<String> requests = new Vector<>();
    public final String url;
    private final List<Map<String, String>> records = new ArrayList<>();
    private final List<Map<String, String>> deleted = new ArrayList<>();
    private final Set<String> sessions = new HashSet<>();
    private final String user, password, token;
    private int nextId = 1000;

    public static void main(String[] args) throws Exception {
        new VaultStub(Integer.parseInt(args[0]), args[1], args[2], args[3]);
    }

    public VaultStub(int port, String user, String password, String token) throws Exception {
        this.user = user;
        this.password = password;
        this.token = token;
        InetAddress loopback = InetAddress.getLoopbackAddress();
        HttpServer server = HttpServer.create(new InetSocketAddress(loopback, port), 0);
        server.createContext("/", this::handle);
        server.start();
        url = "http://localhost:" + server.getAddress().getPort();
        if(current == null) {
            System.setProperty("javax.net.ssl.keyStore", "stubs/vault.p12");
            System.setProperty("javax.net.ssl.keyStorePassword", "changeit");
            HttpsServer login = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
            login.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
            login.createContext("/", exchange -> current.handle(exchange));
            login.start();
        }
        current = this;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8"), method = exchange.getRequestMethod();
        URI uri = exchange.getRequestURI();
        String path = uri.getPath().replaceFirst("^/api/v[^/]+/", "/"), auth = exchange.getRequestHeaders().getFirst("Authorization");
        requests.add(method + " " + uri + "\n" + body);
        Map<String, Object> answer = new HashMap<>(Map.of("responseStatus", "SUCCESS"));
        try {
            Map<String, String> form = body.startsWith("{") ? new Gson().fromJson(body, Map.class) : form(body);
            // Any metadata path gets the fixed product__v field list, whereas the Vault API
            // describes the object the path names.
            if(path.matches("/authn?"))
                answer.put(path.equals("/auth") ? "sessionId" : "sessionToken", signIn(form.get("username"), form.get("password")));
            else if(path.startsWith("/auth/") && check(("Bearer " + token).equals(auth), "INVALID_TOKEN", "Invalid or expired token " + auth.substring(7)))
                answer.put("sessionId", signIn(user, password));
            else if(check(sessions.contains(auth), "INVALID_SESSION_ID", "Invalid session ID.") && path.startsWith("/metadata/"))
                answer.put("object", Map.of("name", "product__v", "fields", new Gson().fromJson(FIELDS, List.class)));
            else
                answer.put("data", path.startsWith("/vobjects/") ? write(method, Objects.toString(uri.getQuery(), "id").replace("idParam=", ""), body)
                        : path.equals("/query") ? select(form.get("q")) : deleted);
        } catch(IllegalStateException e) {
            answer = failure(e);
        }
        byte[] bytes = new Gson().toJson(answer).getBytes("UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private String signIn(String name, String secret) {
        check(user.equals(name) && password.equals(secret), "USERNAME_OR_PASSWORD_INCORRECT", "Authentication failed for user: " + name);
        String session = UUID.randomUUID().toString();
        sessions.add(session);
        return session;
    }

    /** Writes each CSV row to the record whose key field holds its value; POST creates it if missing. */
    private List<Object> write(String method, String key, String csv) {
        List<Object> results = new ArrayList<>();
        String[] lines = csv.split("\r\n", -1);
        for(int row = 1; row < lines.length - 1; row++) {
            Map<String, String> values = new LinkedHashMap<>();
            Matcher cell = Pattern.compile("\"((?:[^\"]|\"\")*)\"(?:,|$)|([^,]*)(?:,|$)").matcher(lines[row]);
            for(String name : lines[0].split(",")) {
                cell.find();
                values.put(name, cell.group(1) == null ? cell.group(2) : cell.group(1).replace("\"\"", "\""));
            }
            try {
                Map<String, String> record = find(key, values.get(key));
                check(record != null || method.equals("POST"), "INVALID_DATA", "No record has " + key + " " + values.get(key));
                check(record != null || !values.getOrDefault("name__v", "").isEmpty(), "PARAMETER_REQUIRED", "Missing required field: name__v");
                if(record == null) {
                    records.add(record = new LinkedHashMap<>(Map.of("id", "V" + nextId++)));
                } else if(method.equals("DELETE")) {
                    records.remove(record);
                    deleted.add(Map.of("id", record.get("id"), "deleted_date", Instant.now().toString()));
                }
                values.remove("id");
                record.putAll(values);
                results.add(Map.of("responseStatus", "SUCCESS", "data", Map.of("id", record.get("id"))));
            } catch(IllegalStateException e) {
                results.add(failure(e));
            }
        }
        return results;
    }

    private Map<String, String> find(String field, String value) {
        return records.stream().filter(record -> value != null && value.equals(record.get(field))).findFirst().orElse(null);
    }

    private List<Object> select(String query) {
        // Only SELECT over product__v with quoted equality filters is understood, and every filter
        // must match whatever joins them; Vault's query language accepts far more.
        Matcher statement = Pattern.compile("SELECT (.+?) FROM product__v(?: WHERE (.+))?").matcher(query);
        check(statement.matches(), "MALFORMED_QUERY", "Cannot read " + query);
        List<Object> results = new ArrayList<>();
        for(Map<String, String> record : records) {
            Map<String, String> result = new LinkedHashMap<>();
            for(String field : statement.group(1).equals("*") ? record.keySet() : List.of(statement.group(1).split(", ")))
                result.put(field, record.get(field));
            Matcher equality = Pattern.compile("(\\w+) = '((?:[^']|'')*)'").matcher(Objects.toString(statement.group(2), ""));
            boolean matches = true;
            while(equality.find()) matches &= equality.group(2).replace("''", "'").equals(record.get(equality.group(1)));
            if(matches) results.add(result);
        }
        return results;
    }

    private static Map<String, String> form(String body) throws UnsupportedEncodingException {
        Map<String, String> form = new HashMap<>();
        for(String pair : body.split("&"))
            form.put(pair.replaceAll("=.*", ""), URLDecoder.decode(pair.replaceAll("^[^=]*=?", ""), "UTF-8"));
        return form;
    }

    private static boolean check(boolean condition, String type, String message) {
        if(!condition) throw new IllegalStateException(type + "\n" + message);
        return true;
    }

    private static Map<String, Object> failure(IllegalStateException e) {
        String[] error = e.getMessage().split("\n", 2);
        return Map.of("responseStatus", "FAILURE", "errors", List.of(Map.of("type", error[0], "message", error[1])));
    }
}
