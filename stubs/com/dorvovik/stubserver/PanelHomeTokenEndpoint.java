// Stand-in for the panel home's token service (not available), served by the Re4ctor stand-in
// server at /panelhome/token. POST {"panelist_id","country_code"} with header x-api-key: the key
// must be the one in the data directory's panelhome.json and the panelist one of users.json (its
// profile's gpm_businessId, in its sample's country). A good request gets a new scope token and its
// expiry {"scope_token", "token_expired_at_ts" (seconds)}; a refused one gets {"error"} with
// status 403 (key), 400 (request) or 404 (panelist). With "unavailable": true in panelhome.json it
// is down and answers every request 503 with no body.
package com.dorvovik.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class PanelHomeTokenEndpoint implements HttpHandler {

	private final File dataDir;
	/** issued token -> panelist id */
	private final Map<String, String> issued = new ConcurrentHashMap<String, String>();

	public PanelHomeTokenEndpoint(File dataDir) {
		this.dataDir = dataDir;
	}

	/** The tokens issued so far, each with the panelist it was issued to. */
	public Map<String, String> getIssuedTokens() {
		return issued;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		int status = 200;
		JSONObject answer = new JSONObject();
		try {
			JSONObject settings = read("panelhome.json");
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			ex.getRequestBody().transferTo(body);
			JSONObject request = body.size() > 0 ? new JSONObject(body.toString("UTF-8")) : new JSONObject();
			String panelist = request.optString("panelist_id", "");
			String country = request.optString("country_code", "");
			if (settings.optBoolean("unavailable")) {
				status = 503;
				answer = null;
			} else if (!"POST".equals(ex.getRequestMethod()) || !settings.getString("api_key").equals(ex.getRequestHeaders().getFirst("x-api-key"))) {
				status = 403;
				answer.put("error", "Forbidden");
			} else if (panelist.isEmpty() || country.isEmpty()) {
				status = 400;
				answer.put("error", "panelist_id and country_code are required");
			} else if (!isPanelist(panelist, country)) {
				status = 404;
				answer.put("error", "Panelist not found");
			} else {
				String token = UUID.randomUUID().toString();
				issued.put(token, panelist);
				answer.put("scope_token", token);
				answer.put("token_expired_at_ts", System.currentTimeMillis() / 1000 + settings.getLong("token_lifetime_seconds"));
			}
		} catch (JSONException e) {
			status = 400;
			answer = new JSONObject();
			try {
				answer.put("error", "Bad request");
			} catch (JSONException impossible) {
				throw new IllegalStateException(impossible);
			}
		}
		byte[] bytes = answer == null ? new byte[0] : answer.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json");
		ex.sendResponseHeaders(status, bytes.length > 0 ? bytes.length : -1);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private boolean isPanelist(String panelist, String country) throws JSONException, IOException {
		JSONObject users = read("users.json");
		for (Iterator<String> it = users.keys(); it.hasNext();) {
			JSONObject user = users.getJSONObject(it.next());
			JSONObject profile = user.optJSONObject("profile");
			JSONObject samples = user.optJSONObject("samples");
			if (profile != null && panelist.equals(profile.optString("gpm_businessId")) && samples != null
					&& country.equals(new JSONObject(samples.optString("company_variables", "{}")).optString("CountryCode"))) {
				return true;
			}
		}
		return false;
	}

	private JSONObject read(String name) throws JSONException, IOException {
		return new JSONObject(new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8));
	}
}
