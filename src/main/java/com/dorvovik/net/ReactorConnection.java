package com.dorvovik.net;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * The link to the app's server: JSON over HTTP. POST /connect opens a session (and, when asked,
 * returns the start section), POST /packets sends packets and returns the server's packets,
 * GET /resource?ref= returns a resource's bytes. Calls block: the controller makes them off
 * the main thread.
 */
public class ReactorConnection {

	private final String serverAddress;
	private volatile String session;
	private volatile boolean connecting;

	public ReactorConnection(String serverAddress) {
		this.serverAddress = serverAddress.endsWith("/") ? serverAddress.substring(0, serverAddress.length() - 1) : serverAddress;
	}

	public boolean isConnectedOrConnecting() {
		return session != null || connecting;
	}

	/** Opens a session; returns the server's packets (the start section when withStart). */
	public JSONArray connect(String packageName, boolean withStart) throws IOException {
		connecting = true;
		try {
			JSONObject request = new JSONObject();
			request.put("package", packageName);
			request.put("start", withStart);
			JSONObject response = post("/connect", request);
			session = response.getString("session");
			return response.optJSONArray("packets");
		} catch (JSONException e) {
			throw new IOException("Bad answer from server: " + e.getMessage());
		} finally {
			connecting = false;
		}
	}

	/** Sends one packet; returns the server's packets in reply. */
	public JSONArray send(ReactorPacket packet) throws IOException {
		try {
			JSONObject request = new JSONObject();
			request.put("session", session);
			request.put("packets", new JSONArray().put(packet.toJson()));
			return post("/packets", request).optJSONArray("packets");
		} catch (JSONException e) {
			throw new IOException("Bad packet: " + e.getMessage());
		}
	}

	public byte[] fetchResource(String reference) throws IOException {
		HttpURLConnection c = open("/resource?ref=" + URLEncoder.encode(reference, "UTF-8"));
		return read(c);
	}

	private JSONObject post(String path, JSONObject body) throws IOException, JSONException {
		HttpURLConnection c = open(path);
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
		OutputStream out = c.getOutputStream();
		out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		out.close();
		return new JSONObject(new String(read(c), StandardCharsets.UTF_8));
	}

	private HttpURLConnection open(String path) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(serverAddress + path).openConnection();
		c.setConnectTimeout(10000);
		c.setReadTimeout(30000);
		return c;
	}

	/** A failed request or an unknown session leaves the app unconnected. */
	private byte[] read(HttpURLConnection c) throws IOException {
		try {
			int code;
			try {
				code = c.getResponseCode();
			} catch (IOException e) {
				session = null;
				throw e;
			}
			if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
				session = null;
			}
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("Server answered " + code + " for " + c.getURL());
			}
			InputStream in = c.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			return bytes.toByteArray();
		} finally {
			c.disconnect();
		}
	}
}
