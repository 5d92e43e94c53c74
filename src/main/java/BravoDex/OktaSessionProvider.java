/*
 * Gets a session token by posting the connection's user and password as a JSON object to
 * SSOLoginURL through the session, then reading sessionToken from the first object row under
 * /json.
 */
package BravoDex;

import com.google.gson.JsonObject;

/** Signs in at Okta for a session token. */
public record OktaSessionProvider(Session session, VaultConnection config) {
    public String getSessionId() throws VaultException {
        JsonObject credentials = new JsonObject();
        credentials.addProperty("username", config.get("user"));
        credentials.addProperty("password", config.get("password"));
        // No request type is set, so Session.execute sends this as POST.
        PropertyBag parameters = session.createParameters();
        parameters.set("url", config.get("SSOLoginURL"));
        parameters.set("postdata", credentials.toString());
        parameters.set("contenttype", "application/json");
        parameters.set("repeatelementxpath", "/json");
        return session.execute(new VaultResponseHandler(), parameters)[0].get("sessionToken");
    }
}
