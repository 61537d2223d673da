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

/** A barcode question of a survey at the stand-in server: with no licence key there is no picker and no scan. */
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

	static String shownTexts(android.view.View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		StringBuilder texts = new StringBuilder();
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				texts.append(shownTexts(((android.view.ViewGroup) view).getChildAt(i))).append('\n');
			}
		}
		return texts.toString();
	}

	@Test
	public void barcodeQuestionStaysBehindTheLicenceCheck() throws Exception {
		server = new Re4ctorStubServer(new File("stubs/re4ctor-server"), tmp.newFolder("store"));
		System.setProperty("re4ctor.server_address", "http://127.0.0.1:" + server.start(0));
		Re4ctorActivity activity = Robolectric.buildActivity(Re4ctorActivity.class).setup().get();
		ReactorController controller = ReactorController.reactorController;
		waitFor(() -> controller.hasSection());
		controller.sendPacket(new AnswerPacket("start", "login", new AnswerPacket[] {
				new AnswerPacket("start", "login.userid", "anna@example.com"), new AnswerPacket("start", "login.password", "demo1234")}));
		waitFor(() -> "main".equals(controller.getCurrentSection().getId()));
		ReactorSection main = controller.getCurrentSection();

		// the barcode question opens and asks for the camera; the data holds no licence key, so the
		// picker stays behind the licence check and a shown barcode is not scanned
		main.addReplaceObject(ContentObject.fromJson(new JSONObject("{\"id\": \"scan\", \"type\": 41, \"properties\": {\"survey_id\": \"scan\", \"questions\": \"scan.q1\"}}")));
		main.addReplaceObject(ContentObject.fromJson(new JSONObject("{\"id\": \"scan.q1\", \"type\": 39, \"label\": \"Scan the product\"}")));
		LumiCompassLibPlugin lc = (LumiCompassLibPlugin) controller.getRegisteredPlugin(LumiCompassLibPlugin.class);
		assertTrue(lc.getSurveyHandler().startSurvey("scan", main));
		waitFor(() -> "scan.q1".equals(controller.uiController.getCurrentViewController().getObject().objectId));
		assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		activity.onRequestPermissionsResult(1, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(hook(controller, "initBarcode").containsKey("barcode_view"));
		assertFalse(BarcodeCapture.presentBarcode("0036000291452", Symbology.EAN13_UPCA));
		assertFalse(hook(controller, "getBelritraBarcode").containsKey("scanned_barcode_text"));
		assertTrue(shownTexts(activity.getWindow().getDecorView()).contains("Could not get barcode scanner"));
	}
}
