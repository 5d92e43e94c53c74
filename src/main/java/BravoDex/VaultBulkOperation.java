package BravoDex;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.sql.Types;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Provides a support for bulk database operations.
 */
public class VaultBulkOperation extends BaseOperation {
    private ColumnInfo idField;
    private static String dateFormat = "yyyy-MM-dd";
    private static String dateTimeFormat = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
    /**
     * Maximum rows in a CSV Object per HTTP Request
     */
    public int maxRowsInBatch = 500;
    private int rowCount;
    private Hashtable<Integer, String> externalIds = new Hashtable<Integer, String>();
    private Hashtable<Integer, String> recordIds = new Hashtable<Integer, String>();

    /**
     * Initializes values.
     */
    @Override
    public void initialize() throws VaultException {
    	queryTranslator = new VaultQueryTranslator();
         client = new VaultClient();
         // "documents" defaults to 1000 rows per batch and other objects to 500.
         // "__MaxRowsInBatch" overrides this when it holds an integer.
         int defaultBatch = Util.equalsIgnoreCase(objectName, "documents") ? 1000 : 500;
         maxRowsInBatch = Util.toInt(config.get("__MaxRowsInBatch"),
		            defaultBatch);
         this.responseHandler = new VaultResponseHandler();
    }

    @Override
    public boolean supportsOperation(OperationType operation) {
        return operation == OperationType.SELECT
               || operation == OperationType.GETDELETED
                 || operation == OperationType.INSERT
                 || operation == OperationType.UPDATE
                 || operation == OperationType.UPSERT
                 || operation == OperationType.DELETE;
    }

    /**
     * Determines the API version to use.
     *
     * @param apiVersion api version
     * @return the api version
     * @throws VaultException if no api version can be determined
     */
    public static String resolveApiVersion(String apiVersion) throws VaultException {
        // A literal "null" counts as missing, just like null or empty.
        if(Util.isNullOrEmpty(apiVersion) || Util.equalsIgnoreCase(apiVersion, "null")) {
            // API Version is not supplied, obtain it from the jdbc configuration
            ConfigRows rs = ConfigStore.query("jdbc");
            // The first "jdbc" row whose column 0 is "APIVersion" supplies column 3. If none
            // matches, the check below throws.
            while(rs != null && rs.next()) {
                if(Util.equalsIgnoreCase(rs.getString(0), "APIVersion")) {
                    apiVersion = rs.getString(3);
                    break;
                }
            }
            if(Util.isNullOrEmpty(apiVersion) || Util.equalsIgnoreCase(apiVersion, "null")) {
                // API Version has not been defined in the connection string or the configuration.
                throw ErrorFactory.create(327683, "Could not determine API version.");
            }
        }
        return apiVersion;
    }

    @Override
    public void configure(Session session) throws VaultException {
        super.configure(session);
        this.vaultUrl = properties.get("url");

        // initialize baseUrl setting
        properties.set("baseurl", this.vaultUrl + "/api/v" + resolveApiVersion(properties.get("APIVersion")));
        // responseStatus is located in many different JSON objects depending on the API call
        String[] errorMessagePaths = {"/json/errors", "/json/responseMessage", "/json/responseStatus",
        		"/json/responseStatus", "/json/data/[]/errors/[]/message",
        		"/json/data/[]/responseStatus", "/json/errors/[]/message"};
        String[] errorTypePaths = {"/json/errors/[]/type"};
        Util.setErrorPaths(properties, errorMessagePaths, errorTypePaths);
        // OAuth Open ID operations do not retrieve a session id
		if (!Util.toBoolean(properties.get("IsOAuthOp"), false)){
			// A session id cached under "_sessionid" is reused, so only the first configure on
			// this config calls the auth endpoint.
			String sessionId = "";
			if (!Util.isNullOrEmpty(config.get("_sessionid")))
				sessionId = config.get("_sessionid");
			else {
				sessionId = resolveSessionId(session, properties);
				config.set("_sessionid", sessionId);
			}
			properties.set("sessionid", sessionId);
		}
		else {
			properties.set("authScheme","AzureADOpenID");
		}
    }
    /**
     * AuthScheme is read from config, while the credentials come from connectionProperties. Okta
     * returns its own session id without the POST below. Any other unlisted value, including null,
     * throws.
     */
    private String resolveSessionId(Session session, PropertyBag connectionProperties) throws VaultException{
    	String body = "", url = "";
		String user = connectionProperties.get("user");
		String authScheme = config.get("authscheme");
		String password = connectionProperties.get("password");
		String token = connectionProperties.get("token");
		String oidc = connectionProperties.get("OpenIDConnectProfileID");
		String detailsToMask = "sessionId";
		if (Util.equalsIgnoreCase(authScheme, "PingFederateClient") || Util.equalsIgnoreCase(authScheme, "AzureAD")) {
			if(Util.isNullOrEmpty(token)) {
				throw ErrorFactory.create(327683, "OAuthAccessToken is required when using AzureAD AuthScheme. Please define OAuthAccessToken connection property or set InitiateOAuth to GETANDREFRESH to obtain it.");
			}
			connectionProperties.set("authentication", "Bearer " + token);
			// Bearer-token responses also have "message" masked, not only sessionId.
			detailsToMask += ",message";
			if(Util.isNullOrEmpty(oidc))
				throw ErrorFactory.create(327683, "{0} connection property is required.", "OpenIDConnectProfileID");
			url = "https://login.veevavault.com/auth/oauth/session/" + oidc;
			// OpenIDConnectProfileClientID in config wins over client_id. With client id "abc" the
			// body is "client_id=abc&vaultDNS=<vault url>". Without one it starts at vaultDNS.
			String clientId = Util.coalesce(config.get("OpenIDConnectProfileClientID"), connectionProperties.get("client_id"));
			body = Util.isNullOrEmpty(clientId) ? "" : "client_id="+Util.urlEncode(clientId);
			body += (body.length() > 0 ? "&" : "") + "vaultDNS="+vaultUrl;
		}
		else if(Util.equalsIgnoreCase(authScheme, "Okta")) {
			return new OktaSessionProvider(session,this.config).getSessionId();
		}
		else if (Util.equalsIgnoreCase(authScheme, "Basic")){
			if(Util.isNullOrEmpty(user) || Util.isNullOrEmpty(password))
				throw ErrorFactory.create(327683, "Username and Password must be specified.");
			// Uses the same version lookup as baseurl, so a missing version throws here too.
			url = vaultUrl + "/api/v" + resolveApiVersion(connectionProperties.get("APIVersion")) + "/auth";
			body = "username=" + Util.urlEncode(user) + "&password=" + Util.urlEncode(password);
		}
		else {
			throw ErrorFactory.create(327683, "{0} is not a valid AuthScheme. Supported values for AuthScheme are: Basic, AzureAD, OKTA.", authScheme);
		}

		 PropertyBag parameters = session.createParameters();
		Util.copyProperties(connectionProperties, parameters, false);
        parameters.set("postdata",body);
        parameters.set("url", url);
        parameters.set("repeatelementxpath", "/json");

        parameters.set("requesttype", "post");

        // parameters to determine how the target web-service will respond
        parameters.set("encodingsensitiveattributes", "true");
        parameters.set("sensitiveresponseattributes", detailsToMask);

        PropertyBag[] sessionResponse;
        try{
        	// If this call fails the connection has not been configured properly.
        	responseHandler.bind(this);
            sessionResponse = session.execute(responseHandler, parameters);
            // The "/json" repeat path makes the JSON root the single response row.
            return sessionResponse[0].get("sessionid");
        } catch(VaultException ex){
			throw handleSessionError(ex, responseHandler.getErrorMessage(), token, authScheme);
  		}
    }
    /**
     * Returns ex for the caller to throw, unless the message shows an invalid token, in which case
     * it throws a new error. The token is masked before the message is logged.
     */
    private VaultException handleSessionError(VaultException ex, String errorMessage, String accessToken,
            String authScheme) throws VaultException{
        boolean tokenInvalid = Util.contains(errorMessage, "INVALID_TOKEN", true)
                || Util.contains(errorMessage, "Invalid access token", true);
        if(!Util.isNullOrEmpty(accessToken)) {
            errorMessage = Util.replace(errorMessage, accessToken, "*****");
        }
        if(config.getLogger() != null) {
            if(Util.equalsIgnoreCase(authScheme, "AzureAD")) {
        config.getLogger().log(3, LogCategory.SESSION, "Session retrieval process failed. Api responded " + "with: " + errorMessage);
            }
        }
        if(tokenInvalid) {
			throw ErrorFactory.create(262147, ErrorCategory.HTTP, "Invalid access token.");
        }
        return ex;
    }
    public VaultClient getVaultClient() {
        return (VaultClient)client;
    }


    /**
     * Converts a Vault type to the according sql type.
     *
     * @param vaultType the Type of the column.
     * @return the according java.sql.Types value
     * @throws VaultException thrown if operation fails.
     */
    public static int toSqlType(String vaultType, String decimalPlaces, String displayFormat) throws VaultException {
        // A Currency number is DECIMAL
        // whatever its decimal places. A positive decimalPlaces gives DOUBLE. Zero, missing or
        // non-numeric gives NUMERIC. Any unlisted type becomes VARCHAR.
        int sqlType;
        if(Util.equalsIgnoreCase(vaultType, "DateTime") || Util.equalsIgnoreCase(vaultType, "Calendar")) {
            sqlType = Types.TIMESTAMP;
        } else if(Util.equalsIgnoreCase(vaultType, "Date")) {
            sqlType = Types.DATE;
        } else if(Util.equalsIgnoreCase(vaultType, "Boolean")) {
            sqlType = Types.BOOLEAN;
        } else if(Util.equalsIgnoreCase(vaultType, "Number")) {
            if(Util.equalsIgnoreCase(displayFormat, "Currency")) {
                sqlType = Types.DECIMAL;
            } else {
                if(Util.toInt(decimalPlaces, 0) > 0) {
                    sqlType = Types.DOUBLE;
                } else {
                    sqlType = Types.NUMERIC;
                }
            }
        } else {
            sqlType = Types.VARCHAR;
        }
        return sqlType;
    }

    /**
     * Converts a comparison Operator to a according sql operator.
     *
     * @param operator the operator to convert.
     * @return sql String of the operator.
     */
    public static String toOperatorSymbol(ComparisonOperator operator) {
        if(operator.equals(ComparisonOperator.EQUAL)) {
            return "=";
        }
        if(operator.equals(ComparisonOperator.NOT_EQUAL)) {
            return "!=";
        }
        if(operator.equals(ComparisonOperator.SMALLER_EQUAL)) {
            return "<=";
        }
        if(operator.equals(ComparisonOperator.SMALLER)) {
            return "<";
        }
        if(operator.equals(ComparisonOperator.BIGGER_EQUAL)) {
            return ">=";
        }
        if(operator.equals(ComparisonOperator.BIGGER)) {
            return ">";
        }
        if(operator.equals(ComparisonOperator.IN)) {
            return "IN";
        }
        if(operator.equals(ComparisonOperator.LIKE)) {
             return "LIKE";
        }
        // Operators not listed map to an empty string.
        return "";
    }

    public static String formatDate(String dateTimeValue, boolean includeTime) throws VaultException {
        if(includeTime) {
            return DateValue.parse(dateTimeValue, false, true).format(dateTimeFormat);
        }
        return DateValue.parse(dateTimeValue, false, true).format(dateFormat);
    }

    public static String setUrlParameter(String currUrl, String parameter, String value) {
        String newUrl;
        // This is a case-sensitive substring test over the whole URL. For example, "a?y=2" with
        // x=1 gives "a?y=2&x=1", and "a" gives "a?x=1".
        if(currUrl.contains(parameter)) {
            // update existing parameter
            String oldParam = parameter + "=" + getUrlParameter(currUrl, parameter);
            newUrl = Util.replace(currUrl, oldParam, parameter + "=" + value);
        } else {
            // append new parameter
            newUrl = currUrl + ((currUrl.contains("?")) ? "&" : "?");
            newUrl += parameter + "=" + value;
        }
        return newUrl;
    }

    /**
     * The name is found in any case. The value runs from after "name=" to the next
     * '&' or to the end, so "idparam=abc&x=1" gives "abc". Returns null when the name is absent.
     */
    public static String getUrlParameter(String query, String paramName) {
        String subStr = paramName.toLowerCase();
        if(query.toLowerCase().contains(subStr)) {
            query = query.substring(query.toLowerCase().indexOf(subStr), query.length());
            if(query.contains("&")) {
                query = query.substring(subStr.length() + 1, query.indexOf("&"));
            } else {
                query = query.substring(subStr.length() + 1, query.length());
            }
            return query;
        } else {
            return null;
        }
    }

    @Override
    protected void registerHandlers() {
        if(responseHandler != null) {
            responseHandler.register(SelectResultHandler.class, ResultHandler.Mode.SELECT);
        }
    }

    /**
     * Checks if the supplied table item is supported.
     *
     * @param itemName of the Table.
     * @return true if this is supported.
     */
    public static boolean isSupportedObject(String itemName) {
        return Util.containsItem(VaultObjects.TABLES, itemName, true)
               || Util.containsItem(VaultObjects.VIEWS, itemName, true);
    }

    public void prepareRequest() throws VaultException {
        //In case of BULK Operations query should be parsed
        // and metadata should be added to prepare the request
        BulkRequestBuilder.Request request = BulkRequestBuilder.build(config, query.getSql());
        requestMethod = request.getMethod();
        responseFormat = request.getResponseFormat();
        requestUrl = vaultUrl + request.getPath();
        settings.setContentType(request.getContentType());

        InputStream body = request.getBody();
        for(String elementXPath : request.getElementXPaths()) {
            settings.addElementXPath(elementXPath);
        }
        for(String header : request.getHeaders()) {
            settings.addHeader(header);
        }
        settings.setBody(body);

        // Clear the error message path setting
        properties.remove("errormessagepath");
    }
    /**
     * Writes the rows as CSV and sends one request per batch: a batch goes out every
     * maxRowsInBatch rows and at the last row. With 1200 rows and a batch size of 500, requests go
     * out after rows 500, 1000 and 1200. rowCount restarts at 0 on each call.
     */
    public void writeBulkRows(ResultRows results, ResultHeader resultHeader,
            String url, String idParam, QueryInput input, UpdateDetails userDetails) throws VaultException {
    	rowCount = 0;
        String filteredUrl = idParam;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        CsvWriter csvWriter = new CsvWriter(output);
        CsvSerializer.writeHeader(csvWriter, resultHeader, objectName);
        // The "ExternalIdcolumn" column holds the name of another column. The loop looks that name
        // up per row. A missing column gives index -1 and the value "".
        int idParamIndex = findColumnIndex(results, "ExternalIdcolumn");
        int idColumnIndex = findColumnIndex(results, "Id");
        String idParamValue = "";
        while(results.next()) {
             idParamValue = getColumnValue(results, idParamIndex);
             String idColumnValue = getColumnValue(results, idColumnIndex);
            int idParamOrdinalPosition = findColumnIndex(results, idParamValue);
            // The target URL is worked out only at the first row of each batch, from that row's id
            // values. Later rows in the same batch share it.
            if(rowCount == 0 || rowCount % maxRowsInBatch == 0) {
                // INSERT and DELETE post to idParam unchanged. Other operations get the unique key
                // parameter added by withUniqueKeyParam.
                if(query.getOperationType() == OperationType.INSERT || query.getOperationType() == OperationType.DELETE) {
                    filteredUrl = idParam;
                } else {
                    filteredUrl = withUniqueKeyParam(idParam, idParamValue, idColumnIndex, idParamOrdinalPosition);
                }
            }
           CsvSerializer.writeRow(csvWriter, results, resultHeader, idParamIndex, objectName);
           // Row data is keyed by its zero-based position within this call. The result handlers
           // later look it up by the same number.
           recordRow(idParamOrdinalPosition, idParamValue, idColumnIndex, idColumnValue, results.getString(idParamOrdinalPosition), userDetails, rowCount);

           rowCount++;
            if(rowCount % maxRowsInBatch == 0 || rowCount == results.getRowCount()) {
                // process the batch
                try {
                    // convert csv output stream to a string suitable for http request
                    String csvContent = Util.toUtf8String(output.toByteArray());
                    // send http request
                    sendCsvBatch(csvContent, url, filteredUrl, input);
                } finally {
                    // reset output stream and reuse it for next batch
                    output.reset();
                    // Rewritten in finally so the next batch starts with a header even when the
                    // send throws.
                    CsvSerializer.writeHeader(csvWriter, resultHeader, objectName);
                }
            }
        }
    }
    /**
     * The external id column is resolved again for every row and appended to the user's field list
     * each time. idField keeps the last one resolved, and the result rows use it.
     */
    private void recordRow(int idParamOrdinalPosition, String idParamValue, int idColumnOrdinalPosition,
            String idColumnValue, String columnValue, UpdateDetails userDetails, int rowCount) throws VaultException{
    	List<ColumnInfo> fields = userDetails.getFields();
    	if(idColumnOrdinalPosition != -1) {
    		recordIds.put(rowCount, idColumnValue);
   		}
   		if(idParamOrdinalPosition != -1) {
   			idField = ColumnResolver.resolve(idParamValue, tableColumns);
   			fields.add(idField);
   			externalIds.put(rowCount, columnValue);
   		}
   	}
    /**
     * Finds the first case-insensitive match, or -1 when there is none.
     */
    private int findColumnIndex(ResultRows results, String columnName) {
        String[] columns = results.getColumnNames();
        //columns are indexed at zero
        for(int i = 0; i < columns.length; i++) {
            if(Util.equalsIgnoreCase(columns[i], columnName)) {
                return i;
            }
        }
        return -1;
    }

    private String getColumnValue(ResultRows results, int columnIndex) throws VaultException {
          return (columnIndex != -1 ? results.getString(columnIndex) : "");
    }
     /**
      * Appends only updatable columns, in set order, and keeps any fields already listed.
      */
     protected static void addUpdatableFields(UpdateDetails userDetails, ColumnSet columns) throws VaultException {
        List<ColumnInfo> updatedFields = userDetails.getFields();
        for(int i = 0; i < columns.size(); i++) {
            ColumnInfo field = columns.get(i);
            if(field.isUpdatable()) {
               updatedFields.add(field);
            }
        }
    }
    /**
     * Creates a Url with unique key parameter.
     *
     * @param baseUrl to POST to.
     * @param idParamValue The table item columnName .
     * @param idColumnIndex is the index of Id Column.
     * @param idParamIndex is the index of IdParamPsuedocolumn
     * @throws VaultException type of exception thrown by the method
     * @return the url with unique key parameter.
     */
    private String withUniqueKeyParam(String baseUrl, String idParamValue, int idColumnIndex, int idParamIndex) throws VaultException {
        // For UPDATE, an Id column, or an external id named "Id", leaves the URL as it is.
        // Otherwise the external id column must be present and named. UPSERT likewise requires it.
        if((query.getOperationType() == OperationType.UPDATE) || (query.getOperationType() == OperationType.DELETE)) {
            if(idColumnIndex != -1 || Util.equalsIgnoreCase(idParamValue, "Id")) {
                return baseUrl;
            }else if(idParamIndex == -1 || Util.isNullOrEmpty(idParamValue)){
                throw ErrorFactory.create(393220,ErrorCategory.SQL,
                		"To perform the Operation BULK UPDATE either 'Id' or 'ExternalIdColumn' set to a unique column "
                		+ "(other than 'Id') and the unique column must be specified in the"
                        + " WHERE clause of the query combined with the AND Operator.");
            }
        } else if(Util.isNullOrEmpty(idParamValue) || idParamIndex == -1) {
            if(query.getOperationType() == OperationType.UPSERT) {
                throw ErrorFactory.create(393220,ErrorCategory.SQL,
                		"To perform the Operation BULK UPSERT you should set ExternalIdColumn to an unique column "
                		+ "different from Id and specify that column in the query.");
            }
        }
        ColumnInfo uniqueId = ColumnResolver.resolve(idParamValue, tableColumns);
        // check if the id column is set to unique
        if(!Util.toBoolean(uniqueId.getAttribute("other:hasUniqueValue"), false)) {
            throw ErrorFactory.create(393220,ErrorCategory.SQL,
                    "The value '{0}' is not Unique. ExternalIdColumn should be set to an Unique Column to Perform this Operation.",
                    uniqueId.getName());
        }
		// Convert the ExternalIdColumn to its internal name.
		String uniquePropertyName = uniqueId.getAttribute("other:internalname");

		// Always appends with '?', so baseUrl is expected to carry no query string. For example,
		// internal name "ext" gives "<baseUrl>?idParam=ext".
		return baseUrl + "?idParam=" + uniquePropertyName;
    }

    /**
     * Performs an HTTP Request to Vault Job Api.
     *
     * @param csvString will be converted to an InputStream
     * @param baseUrl base Api URL
     * @param idParam url including the unique key parameter
     * @param input  connection Properties.
     * @throws VaultException type of exception thrown by the method
     */
    protected void sendCsvBatch(String csvString, String baseUrl, String idParam,
                                QueryInput input) throws VaultException {
         this.settings.setRequestUrl(idParam);
        this.settings.setBaseUrl(baseUrl);
        this.settings.setContentType("text/csv");
        this.settings.setBodyText(csvString);

        // Each element under json/data, and each of its warnings, becomes a separate row.
        this.settings.addRepeatPath("json/data/");
        this.settings.addRepeatPath("json/data/warnings");

        Hashtable elements = new Hashtable();
        elements.put("errors", new String[] {"/json/data/errors"});
        this.settings.setErrorPaths(elements);

        properties.set("PushRepeatPath", "true");

        BulkJobRunner jobRunner = new BulkJobRunner(apiSession, responseHandler, properties, input, this.settings);

        jobRunner.runJob();
    }

    /**
     * Inner class that runs one batch through PollingExecutor. A new runner is created for each
     * batch.
     */
    class BulkJobRunner extends VaultBulkOperation implements ResultFetcher{

        private final Session session;
        private final ResponseProcessor writer;
        private final PropertyBag options;
        private final QueryInput queryOptions;
        private final OperationSettings opSettings;
        private final VaultConnection connection;

        public BulkJobRunner(Session session, ResponseProcessor writer, PropertyBag options, QueryInput queryOptions, OperationSettings opSettings) throws VaultException{
            this.session = session;
            this.writer = writer;
            this.options = options;
            this.queryOptions = queryOptions;
            this.opSettings = opSettings;
            connection = (VaultConnection)session.getAttribute("connection");
        }

        public void runJob() throws VaultException{
            PollingExecutor executor = new PollingExecutor(connection, this);
            executor.run(false);
        }
        @Override
        public void prepareSession() throws VaultException {
            // This is VaultBulkOperation.configure, so session id and baseurl setup run for the
            // runner's own state.
            super.configure(session);
            //Internal Objects Used By The Operation
            session.setAttribute("OpSettings", opSettings);
            session.run(writer, options, queryOptions);
        }

        @Override
        public List<PropertyBag> getRows() {
            // The runner supplies no rows itself.
            return null;
        }

    }
    /**
     * A non-empty "errors.message" marks the row as failed. rowCount is the write-time position
     * used to find the row's Id and external id.
     */
    protected void handleBatchResult(PropertyBag response, Vector<PropertyBag> results, int rowCount) throws VaultException{
        String errorMessage = response.get("errors.message");
        if(!Util.isNullOrEmpty(errorMessage)) {
            addFailureResult(response, results, rowCount);
        } else {
           addSuccessResult(response, results, rowCount);
        }
    }
    private void addSuccessResult(PropertyBag response, Vector<PropertyBag> results, int rowCount) throws VaultException{
    	PropertyBag row = RowFactory.createRow();
        //there was no error while performing the DataOperation
        row.set("Success","true");
        row.set("AffectedRows","1");
        row.set("ErrorMessage", response.get("message"));
        // Falls back to "data.id" when the response has no top-level "id".
        String id = Util.coalesce(response.get("id"), response.get("data.id"));
        row.set("id", id);
        if(idField != null){
               row.set(idField.getName(), externalIds.get(rowCount));
        }
        results.add(row);
    }
    private void addFailureResult(PropertyBag response, Vector<PropertyBag> results, int rowCount) throws VaultException{
        // The Id comes from what was recorded while writing, not from the response.
        String id = recordIds.get(rowCount);

        String baseMessage = "Failed to perform the operation on record with Id: '"+id+"'. Reason: ";
        baseMessage += Util.coalesce(response.get("errors.message"), response.get("message"));
        PropertyBag row = RowFactory.createRow();
        row.set("Success", "false");
        row.set("ErrorMessage", baseMessage);
        row.set("id", id);
        row.set("AffectedRows","0");
        if(idField != null){
        	row.set(idField.getName(), externalIds.get(rowCount));
        }

        results.add(row);
    }
    /**
     * Case-insensitive match against the four workflow object names.
     */
    public static boolean isWorkflowObject(String objectName) {
        return Util.equalsIgnoreCase(objectName, "WorkflowItemObjects") ||
               Util.equalsIgnoreCase(objectName, "WorkflowTaskItemObjects") ||
               Util.equalsIgnoreCase(objectName, "WorkflowObjects") ||
               Util.equalsIgnoreCase(objectName, "WorkflowTaskObjects");
    }
}
