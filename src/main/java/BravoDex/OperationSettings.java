/*
 * Collects the request that Session.run sends: baseUrl and requestUrl are joined into the URI,
 * body is sent if set and otherwise bodyText, every header is added, and rows are read at each row
 * path in the order added.
 */
package BravoDex;

import java.io.InputStream;
import java.util.*;

/** The request that Session.run sends. */
public class OperationSettings {
    /**
     * addRepeatPath and addElementXPath both add here; the set drops duplicates and keeps
     * first-added order.
     */
    final Set<String> rowPaths = new LinkedHashSet<>();
    final Map<String, String> headers = new LinkedHashMap<>();
    private Hashtable errorPaths;
    String requestUrl;
    /**
     * Empty by default, so requestUrl alone then forms the full URI.
     */
    String baseUrl = "";
    String bodyText;
    InputStream body;

    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * A null type adds no header, and Session.run then sends no Content-Type.
     */
    public void setContentType(String contentType) {
        if(contentType != null) headers.put("Content-Type", contentType);
    }

    public void setBodyText(String bodyText) {
        this.bodyText = bodyText;
    }

    public void setBody(InputStream body) {
        this.body = body;
    }

    public void addRepeatPath(String path) {
        rowPaths.add(path);
    }

    public void addElementXPath(String path) {
        rowPaths.add(path);
    }

    /**
     * Splits at the first colon only, so "Accept: application/json" gives Accept and
     * application/json; a repeated name replaces the earlier value, and text without a colon
     * throws ArrayIndexOutOfBoundsException.
     */
    public void addHeader(String header) {
        String[] parts = header.split(":", 2);
        headers.put(parts[0].trim(), parts[1].trim());
    }

    public void setErrorPaths(Hashtable errorPaths) {
        this.errorPaths = errorPaths;
    }
}
