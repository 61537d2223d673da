// Stand-in for the app's Re4ctor server (not available): JSON over HTTP on 127.0.0.1. It serves the
// sections and resources of its data directory (stubs/re4ctor-server), checks logins against its
// users file (or a single sign-on link against their sso tokens), answers a good login with the
// main section and the user's data (binary packets), serves the panel home's tokens
// (PanelHomeTokenEndpoint), and stores every packet and uploaded file it receives so that a run can
// read back what arrived.
package com.dorvovik.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class Re4ctorStubServer {

	private final File dataDir;
	private final File storeDir;
	/** session id -> logged-in user id ("" before login) */
	private final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
	private final List<JSONObject> received = Collections.synchronizedList(new ArrayList<JSONObject>());
	private HttpServer http;
	private PanelHomeTokenEndpoint panelHome;

	/** Usage: Re4ctorStubServer port [dataDir] [storeDir] */
	public static void main(String[] args) throws IOException {
		Re4ctorStubServer server = new Re4ctorStubServer(new File(args.length > 1 ? args[1] : "stubs/re4ctor-server"),
				new File(args.length > 2 ? args[2] : "target/re4ctor-server-store"));
		int port = server.start(Integer.parseInt(args[0]));
		System.out.println("Re4ctor stand-in server on http://127.0.0.1:" + port + ", storing into " + server.storeDir);
	}

	public Re4ctorStubServer(File dataDir, File storeDir) {
		this.dataDir = dataDir;
		this.storeDir = storeDir;
	}

	/** Starts on the given port (0: any free one) and returns the port. */
	public int start(int port) throws IOException {
		new File(storeDir, "files").mkdirs();
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/connect", this::connect);
		http.createContext("/packets", this::packets);
		http.createContext("/resource", this::resource);
		http.createContext("/panelhome/token", panelHome = new PanelHomeTokenEndpoint(dataDir));
		http.createContext("/received", ex -> reply(ex, 200, new JSONArray(getReceivedPackets()).toString().getBytes(StandardCharsets.UTF_8)));
		http.start();
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** Every packet received so far, as it arrived. */
	public List<JSONObject> getReceivedPackets() {
		synchronized (received) {
			return new ArrayList<JSONObject>(received);
		}
	}

	public File getStoreDir() {
		return storeDir;
	}

	public PanelHomeTokenEndpoint getPanelHome() {
		return panelHome;
	}

	// ---- endpoints ----

	private void connect(HttpExchange ex) throws IOException {
		try {
			JSONObject request = readJson(ex);
			String session = UUID.randomUUID().toString();
			sessions.put(session, "");
			JSONObject response = new JSONObject().put("session", session);
			JSONArray packets = new JSONArray();
			if (request.optBoolean("start")) {
				packets.put(section("start"));
			}
			reply(ex, 200, response.put("packets", packets).toString().getBytes(StandardCharsets.UTF_8));
		} catch (JSONException e) {
			reply(ex, 400, e.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	private void packets(HttpExchange ex) throws IOException {
		try {
			JSONObject request = readJson(ex);
			String session = request.optString("session", "");
			if (!sessions.containsKey(session)) {
				reply(ex, 401, "unknown session".getBytes(StandardCharsets.UTF_8));
				return;
			}
			JSONArray in = request.getJSONArray("packets");
			JSONArray out = new JSONArray();
			for (int i = 0; i < in.length(); i++) {
				JSONObject packet = in.getJSONObject(i);
				store(session, packet);
				JSONArray answer = answer(session, packet);
				for (int j = 0; j < answer.length(); j++) {
					out.put(answer.get(j));
				}
			}
			reply(ex, 200, new JSONObject().put("packets", out).toString().getBytes(StandardCharsets.UTF_8));
		} catch (JSONException e) {
			reply(ex, 400, e.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	/** GET /resource?ref=__name(a,b) serves resources/name/a/b of the data directory. */
	private void resource(HttpExchange ex) throws IOException {
		String query = ex.getRequestURI().getRawQuery();
		String ref = query != null && query.startsWith("ref=") ? URLDecoder.decode(query.substring(4), "UTF-8") : "";
		File file = resourceFile(ref);
		if (file == null || !file.isFile()) {
			reply(ex, 404, ("no resource " + ref).getBytes(StandardCharsets.UTF_8));
		} else {
			reply(ex, 200, Files.readAllBytes(file.toPath()));
		}
	}

	private File resourceFile(String ref) {
		int open = ref.indexOf('(');
		if (!ref.startsWith("__") || open < 0 || !ref.endsWith(")") || ref.contains("..")) {
			return null;
		}
		File file = new File(new File(dataDir, "resources"), ref.substring(2, open));
		for (String part : ref.substring(open + 1, ref.length() - 1).split(",")) {
			file = new File(file, part.trim());
		}
		return file;
	}

	// ---- what the server does with packets ----

	/** Logs the packet; an uploaded file (base64 "data") is written to the store's files directory. */
	private void store(String session, JSONObject packet) throws JSONException, IOException {
		JSONObject line = new JSONObject(packet.toString());
		line.put("session", session);
		storeFiles(line);
		try (Writer w = new FileWriter(new File(storeDir, "packets.jsonl"), true)) {
			w.write(line.toString() + "\n");
		}
		received.add(packet);
	}

	private void storeFiles(JSONObject packet) throws JSONException, IOException {
		if (packet.has("data") && packet.has("fileName")) {
			File file = new File(new File(storeDir, "files"), UUID.randomUUID() + "-" + new File(packet.getString("fileName")).getName());
			Files.write(file.toPath(), Base64.getDecoder().decode(packet.getString("data")));
			packet.remove("data");
			packet.put("storedFile", file.getPath());
		}
		JSONArray sub = packet.optJSONArray("answers");
		for (int i = 0; sub != null && i < sub.length(); i++) {
			storeFiles(sub.getJSONObject(i));
		}
	}

	/** The server's packets in reply to one packet of the app. */
	protected JSONArray answer(String session, JSONObject packet) throws JSONException, IOException {
		JSONArray out = new JSONArray();
		if ("answer".equals(packet.optString("kind")) && "login".equals(packet.optString("id"))) {
			login(session, packet, out);
		} else if ("answer".equals(packet.optString("kind")) && "single_sign_on_packet".equals(packet.optString("id"))) {
			singleSignOn(session, packet, out);
		}
		return out;
	}

	private void login(String session, JSONObject packet, JSONArray out) throws JSONException, IOException {
		String userId = subAnswer(packet, "login.userid");
		JSONObject user = userId == null ? null : readJsonFile("users.json").optJSONObject(userId);
		if (user == null || !user.optString("password").equals(subAnswer(packet, "login.password"))) {
			out.put(invoke("__stoptimeout(start_login) __unload login_failed"));
			return;
		}
		loggedIn(session, userId, user, out);
	}

	/**
	 * Single sign-on: the app sends the URL-encoded sign-on link it was opened with; the user is the
	 * one whose sso_token is the link's "token" query parameter.
	 */
	private void singleSignOn(String session, JSONObject packet, JSONArray out) throws JSONException, IOException {
		String link = URLDecoder.decode(String.valueOf(subAnswer(packet, "kwp_single_sign_on.encodedurl")), "UTF-8");
		String token = null;
		for (String param : link.substring(link.indexOf('?') + 1).split("&")) {
			if (param.startsWith("token=")) {
				token = param.substring(6);
			}
		}
		JSONObject users = readJsonFile("users.json");
		for (java.util.Iterator<String> it = users.keys(); token != null && it.hasNext();) {
			String userId = it.next();
			if (token.equals(users.getJSONObject(userId).optString("sso_token", null))) {
				loggedIn(session, userId, users.getJSONObject(userId), out);
				return;
			}
		}
		out.put(invoke("__stoptimeout(start_login) __unload login_failed"));
	}

	private void loggedIn(String session, String userId, JSONObject user, JSONArray out) throws JSONException, IOException {
		sessions.put(session, userId);
		out.put(invoke("__stoptimeout(start_login) __unload"));
		out.put(binary("gtmlsr-panel-profile", user.optJSONObject("profile")));
		out.put(binary("gtmlsr-panel-rewards", user.optJSONObject("rewards")));
		out.put(binary("respondent-samples", user.optJSONObject("samples")));
		out.put(binary("survey-list", readJsonFile("surveys.json")));
		if (user.has("rm_pre_reg_info")) {
			out.put(binary("rm-pre-reg-info", user.getJSONObject("rm_pre_reg_info")));
		}
		out.put(section("main"));
	}

	private static String subAnswer(JSONObject packet, String id) {
		JSONArray answers = packet.optJSONArray("answers");
		for (int i = 0; answers != null && i < answers.length(); i++) {
			JSONObject a = answers.optJSONObject(i);
			if (a != null && id.equals(a.optString("id"))) {
				return a.optString("value", null);
			}
		}
		return null;
	}

	// ---- packets to the app ----

	/** A section of the data directory; "${server}" in it becomes this server's address. */
	public JSONObject section(String id) throws JSONException, IOException {
		String json = new String(Files.readAllBytes(new File(dataDir, "sections/" + id + ".json").toPath()), StandardCharsets.UTF_8);
		json = json.replace("${server}", "http://127.0.0.1:" + http.getAddress().getPort());
		return new JSONObject().put("kind", "section").put("section", new JSONObject(json));
	}

	public static JSONObject invoke(String target) throws JSONException {
		return new JSONObject().put("kind", "invoke").put("target", target);
	}

	public static JSONObject binary(String type, JSONObject json) throws JSONException {
		byte[] data = (json != null ? json : new JSONObject()).toString().getBytes(StandardCharsets.UTF_8);
		return new JSONObject().put("kind", "binary").put("binaryType", type).put("data", Base64.getEncoder().encodeToString(data));
	}

	// ---- helpers ----

	private JSONObject readJsonFile(String name) throws JSONException, IOException {
		return new JSONObject(new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8));
	}

	private static JSONObject readJson(HttpExchange ex) throws IOException, JSONException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		in.transferTo(bytes);
		return new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
	}

	private static void reply(HttpExchange ex, int code, byte[] body) throws IOException {
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
