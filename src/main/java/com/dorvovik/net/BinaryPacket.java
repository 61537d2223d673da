package com.dorvovik.net;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Typed binary data from the server (for example a panel profile as UTF-8 JSON). Its arrival
 * throws the hook binaryPacketArrived.
 */
public class BinaryPacket extends ReactorPacket {

	private final String binaryType;
	private final byte[] binaryData;

	public BinaryPacket(String binaryType, byte[] binaryData) {
		this.binaryType = binaryType;
		this.binaryData = binaryData;
	}

	public String getBinaryType() {
		return binaryType;
	}

	public byte[] getBinaryData() {
		return binaryData;
	}

	@Override
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("kind", "binary");
		json.put("binaryType", binaryType);
		json.put("data", Base64.encodeToString(binaryData, Base64.NO_WRAP));
		return json;
	}
}
