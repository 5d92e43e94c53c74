/*
 * Connection settings kept as properties, which also open sessions and read an object's field
 * metadata. getColumns opens an operation for the table on a new session, points its properties at
 * the object's metadata URL and turns each returned field row into a ColumnInfo, dropping fields
 * the filter excludes.
 */
package BravoDex;

import java.util.ArrayList;
import java.util.List;

/** The connection settings. */
public class VaultConnection extends PropertyBag {
    public Logger getLogger() {
        // No logger without a Verbosity setting; a non-integer Verbosity gives level 0.
        return get("Verbosity") == null ? null : new Logger(Util.toInt(get("Verbosity"), 0));
    }

    public boolean getBoolean(Capability capability, boolean defaultValue) {
        return Util.toBoolean(get(capability.name()), defaultValue);
    }

    public Session createSession() {
        Session session = new Session();
        session.setAttribute("connection", this);
        return session;
    }

    public ColumnInfo[] getColumns(String catalog, String schema, String table, ColumnFilter filter) throws VaultException {
        Session session = createSession();
        VaultBulkOperation operation = ObjectResultSet.open(session, null, table);
        PropertyBag parameters = operation.properties;
        // With a baseurl ending in /api/v24.1 and table product__v this gives
        // .../api/v24.1/metadata/vobjects/product__v.
        parameters.set("url", parameters.get("baseurl") + "/metadata/vobjects/" + table);
        parameters.set("requesttype", "get");
        parameters.set("repeatelementxpath", "/json/object/fields");
        List<ColumnInfo> columns = new ArrayList<>();
        for(PropertyBag field : session.execute(operation.responseHandler, parameters)) {
            boolean editable = Util.toBoolean(field.get("editable"), false);
            // Dropped when the filter excludes the field's kind: system, hidden, read-only
            // (editable missing or not true) or related (type Object, any case).
            if(!filter.includeSystem && Util.toBoolean(field.get("system"), false)
                    || !filter.includeHidden && Util.toBoolean(field.get("hidden"), false)
                    || !filter.includeReadOnly && !editable
                    || !filter.includeRelated && Util.equalsIgnoreCase(field.get("type"), "Object"))
                continue;
            ColumnInfo column = new ColumnInfo(field.get("name"),
                    VaultBulkOperation.toSqlType(field.get("type"), field.get("scale"), field.get("format")), editable);
            column.setAttribute("other:internalname", field.get("name"));
            column.setAttribute("other:hasUniqueValue", field.get("unique"));
            columns.add(column);
        }
        return columns.toArray(new ColumnInfo[0]);
    }
}
