package BravoDex;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

/** Sends HTTP requests to the Vault API and reads their JSON answers as rows of flattened property bags. */
public class Session {
    private static final HttpClient CLIENT = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();
    private final Map<String, Object> attributes = new HashMap<String, Object>();

    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    public void setAttribute(String name, Object value) {
        attributes.put(name, value);
    }

    public PropertyBag createParameters() {
        return new PropertyBag();
    }

    /** Sends the request the parameters describe and returns the rows at its repeatelementxpath. */
    public PropertyBag[] execute(ResponseProcessor processor, PropertyBag parameters) throws VaultException {
        String body = parameters.get("postdata");
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(parameters.get("url")))
                .header("Content-Type", Objects.toString(parameters.get("contenttype"), "application/x-www-form-urlencoded"))
                .method(Objects.toString(parameters.get("requesttype"), "post").toUpperCase(),
                        body == null ? BodyPublishers.noBody() : BodyPublishers.ofString(body));
        return rows(send(request, processor, parameters), parameters.get("repeatelementxpath")).toArray(new PropertyBag[0]);
    }

    /** Sends the request of the OpSettings attribute and hands each row at its row paths to the processor. */
    public void run(ResponseProcessor processor, PropertyBag options, QueryInput input) throws VaultException {
        OperationSettings settings = (OperationSettings)getAttribute("OpSettings");
        HttpRequest.BodyPublisher body = settings.getBody() != null ? BodyPublishers.ofInputStream(settings::getBody)
                : settings.getBodyText() != null ? BodyPublishers.ofString(settings.getBodyText()) : BodyPublishers.noBody();
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(settings.getUrl()))
                .method(options.get("requesttype").toUpperCase(), body);
        if(settings.getContentType() != null) {
            request.header("Content-Type", settings.getContentType());
        }
        for(String header : settings.getHeaders()) {
            String[] parts = header.split(":", 2);
            request.header(parts[0].trim(), parts[1].trim());
        }
        JsonObject answer = send(request, processor, options);
        for(String path : settings.getRowPaths()) {
            for(PropertyBag row : rows(answer, path)) {
                processor.process(row);
            }
        }
    }

    private JsonObject send(HttpRequest.Builder request, ResponseProcessor processor, PropertyBag parameters) throws VaultException {
        String authorization = Util.coalesce(parameters.get("sessionid"), parameters.get("authentication"));
        if(authorization != null) {
            request.header("Authorization", authorization);
        }
        HttpResponse<String> response;
        try {
            response = CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofString());
        } catch(IOException | InterruptedException e) {
            throw ErrorFactory.create(262145, ErrorCategory.HTTP, "{0}", e);
        }
        log(parameters, response.body());
        JsonObject answer = new JsonObject();
        try {
            answer.add("json", JsonParser.parseString(response.body()));
        } catch(JsonParseException e) {
            answer.addProperty("json", response.body());
        }
        if(response.statusCode() >= 400 || values(answer, "/json/responseStatus").contains("FAILURE")) {
            String text = values(answer, parameters.get("errortypepath")).stream().findFirst().orElse(null) + ": "
                    + values(answer, parameters.get("errormessagepath")).stream()
                    .filter(value -> !value.matches("SUCCESS|FAILURE")).findFirst().orElse(null);
            processor.error(text);
            throw ErrorFactory.create(262146, ErrorCategory.HTTP, "HTTP {0}: {1}", response.statusCode(), text);
        }
        return answer;
    }

    /** Logs an answer, masking the sensitive values the parameters name. */
    private void log(PropertyBag parameters, String text) {
        Logger logger = ((VaultConnection)getAttribute("connection")).getLogger();
        if(logger == null) {
            return;
        }
        if(Util.toBoolean(parameters.get("encodingsensitiveattributes"), false)) {
            for(String name : Objects.toString(parameters.get("sensitiveresponseattributes"), "").split(",")) {
                text = text.replaceAll("(?i)(\"" + Pattern.quote(name.trim()) + "\"\\s*:\\s*)\"[^\"]*\"", "$1\"*****\"");
            }
        }
        logger.log(3, LogCategory.SESSION, "Response: " + text);
    }

    /** The nodes at a path such as /json/data/[]/errors; arrays on the way are walked element by element. */
    private static List<JsonElement> select(JsonElement root, String path) {
        List<JsonElement> nodes = List.of(root);
        for(String name : path.split("/")) {
            if(name.isEmpty() || name.equals("[]")) {
                continue;
            }
            List<JsonElement> found = new ArrayList<JsonElement>();
            for(JsonElement node : expand(nodes)) {
                if(node.isJsonObject() && node.getAsJsonObject().has(name)) {
                    found.add(node.getAsJsonObject().get(name));
                }
            }
            nodes = found;
        }
        return expand(nodes);
    }

    private static List<JsonElement> expand(List<JsonElement> nodes) {
        List<JsonElement> expanded = new ArrayList<JsonElement>();
        for(JsonElement node : nodes) {
            if(node.isJsonArray()) {
                node.getAsJsonArray().forEach(expanded::add);
            } else {
                expanded.add(node);
            }
        }
        return expanded;
    }

    /** The plain values at the comma-separated paths. */
    private static List<String> values(JsonElement root, String paths) {
        List<String> values = new ArrayList<String>();
        for(String path : Objects.toString(paths, "").split(",")) {
            for(JsonElement node : select(root, path)) {
                if(node.isJsonPrimitive()) {
                    values.add(node.getAsString());
                }
            }
        }
        return values;
    }

    private static List<PropertyBag> rows(JsonElement root, String path) {
        List<PropertyBag> rows = new ArrayList<PropertyBag>();
        for(JsonElement node : select(root, path)) {
            if(node.isJsonObject()) {
                PropertyBag row = new PropertyBag();
                flatten(node.getAsJsonObject(), "", row);
                rows.add(row);
            }
        }
        return rows;
    }

    /** Nested keys are joined by '.', and an array stands for its first element. */
    private static void flatten(JsonObject object, String prefix, PropertyBag row) {
        for(Map.Entry<String, JsonElement> entry : object.entrySet()) {
            JsonElement value = entry.getValue();
            if(value.isJsonArray() && value.getAsJsonArray().size() > 0) {
                value = value.getAsJsonArray().get(0);
            }
            if(value.isJsonObject()) {
                flatten(value.getAsJsonObject(), prefix + entry.getKey() + ".", row);
            } else if(value.isJsonPrimitive()) {
                row.set(prefix + entry.getKey(), value.getAsString());
            }
        }
    }
}
