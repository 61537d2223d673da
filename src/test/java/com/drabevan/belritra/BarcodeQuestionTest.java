package com.drabevan.belritra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import com.belritra.datacapture.barcode.capture.BarcodeCapture;
import com.belritra.datacapture.barcode.data.Symbology;
import com.dorvovik.Re4ctorActivity;
import com.dorvovik.ReactorController;
import com.dorvovik.ReactorSection;
import com.dorvovik.content.ContentObject;
import com.dorvovik.net.AnswerPacket;
import com.dorvovik.stubserver.Re4ctorStubServer;
import com.drabevan.lclib.LumiCompassLibPlugin;
import com.drabevan.say.ui.R;
import com.drabevan.say.ui.SayUIRe4ctorViewController;
import com.drabevan.say.ui.controllers.SayUIBarcodeInputViewController;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** A barcode question of a survey answered by a scan through the Belritra plugin, at the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class BarcodeQuestionTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	Re4ctorStubServer server;

	@After
	public void stop() {
		System.clearProperty("re4ctor.server_address");
		server.stop();
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	static Map<String, Object> hook(ReactorController controller, String name, Object... keyAndValue) {
		Map<String, Object> params = new HashMap<String, Object>();
		if (keyAndValue.length > 0) {
			params.put((String) keyAndValue[0], keyAndValue[1]);
		}
		controller.getHookManager().throwHook(name, params);
		return params;
	}

	@Test
	public void barcodeQuestionIsAnsweredByAScan() throws Exception {
		server = new Re4ctorStubServer(new File("stubs/re4ctor-server"), tmp.newFolder("store"));
		System.setProperty("re4ctor.server_address", "http://127.0.0.1:" + server.start(0));
		Re4ctorActivity activity = Robolectric.buildActivity(Re4ctorActivity.class).setup().get();
		ReactorController controller = ReactorController.reactorController;
		waitFor(() -> controller.hasSection());
		controller.sendPacket(new AnswerPacket("start", "login", new AnswerPacket[] {
				new AnswerPacket("start", "login.userid", "anna@example.com"), new AnswerPacket("start", "login.password", "demo1234")}));
		waitFor(() -> "main".equals(controller.getCurrentSection().getId()));
		ReactorSection main = controller.getCurrentSection();

		// no licence key, no picker
		ContentObject keyless = ContentObject.fromJson(new JSONObject("{\"id\": \"scan.q0\", \"type\": 39}"));
		assertFalse(hook(controller, "initBelritra", "content_object", keyless).containsKey("belritra_barcode_picker"));

		main.addReplaceObject(ContentObject.fromJson(new JSONObject("{\"id\": \"scan\", \"type\": 41, \"properties\": {\"survey_id\": \"scan\", \"questions\": \"scan.q1\"}}")));
		main.addReplaceObject(ContentObject.fromJson(new JSONObject("{\"id\": \"scan.q1\", \"type\": 39, \"label\": \"Scan the product\","
				+ " \"properties\": {\"belritra_scanner_licence_key_android\": \"key-of-this-test\"}}")));
		LumiCompassLibPlugin lc = (LumiCompassLibPlugin) controller.getRegisteredPlugin(LumiCompassLibPlugin.class);
		assertTrue(lc.getSurveyHandler().startSurvey("scan", main));
		waitFor(() -> "scan.q1".equals(controller.uiController.getCurrentViewController().getObject().objectId));
		SayUIBarcodeInputViewController screen = (SayUIBarcodeInputViewController)
				((SayUIRe4ctorViewController) controller.uiController.getCurrentViewController()).getSayUIViewController();

		// the camera is asked for; granted, the picker comes up and scans
		assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
		assertFalse(BarcodeCapture.presentBarcode("0036000291452", Symbology.EAN13_UPCA));
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		activity.onRequestPermissionsResult(1, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
		assertTrue(BarcodeCapture.presentBarcode("0036000291452", Symbology.EAN13_UPCA));
		waitFor(() -> activity.findViewById(R.id.scanned_number) != null);
		assertEquals("036000291452", ((TextView) activity.findViewById(R.id.scanned_number)).getText().toString());
		Map<String, Object> last = hook(controller, "getBelritraBarcode");
		assertEquals("036000291452", last.get("scanned_barcode_text"));
		assertEquals("EAN-13/UPC-A", last.get("scanned_barcode_format"));
		// one scan per start: the next barcode is not taken until Re-scan
		assertFalse(BarcodeCapture.presentBarcode("HELLO", Symbology.QR));

		activity.findViewById(R.id.rescan_layout).performClick();
		assertTrue(BarcodeCapture.presentBarcode("HELLO", Symbology.QR));
		waitFor(() -> activity.findViewById(R.id.scanned_number) != null);
		assertEquals("HELLO", ((TextView) activity.findViewById(R.id.scanned_number)).getText().toString());

		screen.invokeNextButton();
		waitFor(() -> server.getReceivedPackets().stream().anyMatch(p -> "scan".equals(p.optString("id"))));
		JSONObject sent = server.getReceivedPackets().stream().filter(p -> "scan".equals(p.optString("id"))).findFirst().get();
		JSONObject answer = sent.getJSONArray("answers").getJSONObject(0);
		assertEquals("scan.q1", answer.getString("id"));
		assertEquals("HELLO", answer.getString("value"));
		assertEquals("QR", answer.getString("contentType"));
	}
}
