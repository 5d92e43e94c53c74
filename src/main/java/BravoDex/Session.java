/*
 * Sends HTTP requests with one shared HttpClient and reads JSON answers as flat rows. execute
 * builds a request from a parameter bag and returns the rows at repeatelementxpath, while run
 * builds one from the OperationSettings stored as "OpSettings" and hands each row at each row path
 * to the processor. Both go through send, which adds authorization, logs the body and turns
 * failures into VaultExceptions.
 */
package BravoDex;

import com.google.gson.*;
import java.io.IOException;
import java.net.URI;
import java.net.http.*;
import java.net.http.HttpRequest.BodyPublishers;
import java.util.*;

/** HTTP requests to the Vault API, answers read as rows. */
public class Session {
    private static final HttpClient CLIENT = HttpClient.newHttpClient();
    private final Map<String, Object> attributes = new HashMap<>();

    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    public void setAttribute(String name, Object value) {
        attributes.put(name, value);
    }

    public PropertyBag createParameters() {
        return new PropertyBag();
    }

    public PropertyBag[] execute(ResponseProcessor processor, PropertyBag parameters) throws VaultException {
        // The content type defaults to form-urlencoded, the method to POST and the body to empty;
        // url must be set, as URI.create rejects null.
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(parameters.get("url")))
                .header("Content-Type", Objects.toString(parameters.get("contenttype"), "application/x-www-form-urlencoded"))
                .method(Objects.toString(parameters.get("requesttype"), "post").toUpperCase(),
                        BodyPublishers.ofString(Objects.toString(parameters.get("postdata"), "")));
        return rows(send(request, processor, parameters), parameters.get("repeatelementxpath")).toArray(new PropertyBag[0]);
    }

    public void run(ResponseProcessor processor, PropertyBag options, QueryInput input) throws VaultException {
        OperationSettings settings = (OperationSettings)getAttribute("OpSettings");
        // The session must hold "OpSettings" and options a requesttype; a stream body takes
        // precedence over bodyText.
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(settings.baseUrl + settings.requestUrl)).method(options.get("requesttype").toUpperCase(),
                settings.body != null ? BodyPublishers.ofInputStream(() -> settings.body)
                : BodyPublishers.ofString(Objects.toString(settings.bodyText, "")));
        settings.headers.forEach(request::header);
        JsonElement answer = send(request, processor, options);
        // Rows reach the processor path by path, in the order the paths were added.
        for(String path : settings.rowPaths) for(PropertyBag row : rows(answer, path)) processor.process(row);
    }

    private JsonElement send(HttpRequest.Builder request, ResponseProcessor processor, PropertyBag parameters) throws VaultException {
        // sessionid wins over authentication; with neither, no Authorization header is sent.
        String authorization = Util.coalesce(parameters.get("sessionid"), parameters.get("authentication"));
        if(authorization != null) request.header("Authorization", authorization);
        HttpResponse<String> response;
        try {
            response = CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofString());
        } catch(IOException | InterruptedException e) {
            throw ErrorFactory.create(262145, ErrorCategory.HTTP, "{0}", e);
        }
        log(parameters, response.body());
        // The body goes under a json key so paths start with /json; a body that is not JSON leaves
        // the key absent.
        JsonObject answer = new JsonObject();
        try {
            answer.add("json", JsonParser.parseString(response.body()));
        } catch(JsonParseException e) {
            // Not JSON: failed below with the HTTP status.
        }
        // A failure is a status of 400 or more, a non-JSON body, or FAILURE in
        // /json/responseStatus.
        if(response.statusCode() >= 400 || !answer.has("json") || values(answer, "/json/responseStatus").contains("FAILURE")) {
            // The message joins the first value at errortypepath with the first value at
            // errormessagepath that is not SUCCESS or FAILURE; unset paths find no primitive and
            // read as null, giving "null: null".
            String text = values(answer, parameters.get("errortypepath")).stream().findFirst().orElse(null) + ": "
                    + values(answer, parameters.get("errormessagepath")).stream()
                    .filter(value -> !value.matches("SUCCESS|FAILURE")).findFirst().orElse(null);
            // The processor sees the message before the exception is thrown.
            processor.error(text);
            throw ErrorFactory.create(262146, ErrorCategory.HTTP, "HTTP {0}: {1}", response.statusCode(), text);
        }
        return answer;
    }

    private void log(PropertyBag parameters, String text) {
        Logger logger = ((VaultConnection)getAttribute("connection")).getLogger();
        if(logger == null) return;
        // When encodingsensitiveattributes is true, each comma-listed name in
        // sensitiveresponseattributes has its string value masked, so "password": "x" logs as
        // "password": "*****".
        if(Util.toBoolean(parameters.get("encodingsensitiveattributes"), false)) {
            for(String name : parameters.get("sensitiveresponseattributes").split(","))
                text = text.replaceAll("(?i)(\"" + name + "\"\\s*:\\s*)\"[^\"]*\"", "$1\"*****\"");
        }
        // Logged at level 3, so only loggers with verbosity 3 or more print it.
        logger.log(3, LogCategory.SESSION, text);
    }

    /**
     * Walks the path one name at a time, with a trailing / so a final empty step always runs;
     * arrays are unwrapped at each step, empty names and [] keep every item, and other names keep
     * that member of objects. /json/data on {json:{data:[{a:1},{a:2}]}} gives the two objects.
     */
    private static List<JsonElement> select(JsonElement node, String path) {
        List<JsonElement> nodes = List.of(node);
        for(String name : (path + "/").split("/", -1)) {
            List<JsonElement> found = new ArrayList<>();
            for(JsonElement each : nodes) {
                for(JsonElement item : each.isJsonArray() ? each.getAsJsonArray() : List.of(each)) {
                    if(name.isEmpty() || name.equals("[]")) found.add(item);
                    else if(item.isJsonObject() && item.getAsJsonObject().has(name)) found.add(item.getAsJsonObject().get(name));
                }
            }
            nodes = found;
        }
        return nodes;
    }

    private static List<String> values(JsonElement node, String paths) {
        List<String> values = new ArrayList<>();
        // Commas separate several paths; only primitive nodes count, each as its string.
        for(String path : Objects.toString(paths, "").split(","))
            for(JsonElement value : select(node, path)) if(value.isJsonPrimitive()) values.add(value.getAsString());
        return values;
    }

    private static List<PropertyBag> rows(JsonElement node, String path) {
        List<PropertyBag> rows = new ArrayList<>();
        // Only objects become rows; primitives and nulls found at the path are dropped.
        for(JsonElement each : select(node, path)) if(each.isJsonObject()) rows.add(flatten(each.getAsJsonObject(), "", new PropertyBag()));
        return rows;
    }

    /**
     * Nested objects become dotted names and a non-empty array is cut to its first element, so
     * {a:{b:1},c:[2,3]} gives a.b=1 and c=2; empty arrays and nulls add nothing.
     */
    private static PropertyBag flatten(JsonObject object, String prefix, PropertyBag row) {
        for(Map.Entry<String, JsonElement> entry : object.entrySet()) {
            JsonElement value = entry.getValue();
            if(value.isJsonArray() && value.getAsJsonArray().size() > 0) value = value.getAsJsonArray().get(0);
            if(value.isJsonObject()) flatten(value.getAsJsonObject(), prefix + entry.getKey() + ".", row);
            else if(value.isJsonPrimitive()) row.set(prefix + entry.getKey(), value.getAsString());
        }
        return row;
    }
}
