package com.drabevan.belritra;

import static com.dorvovik.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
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
import com.dorvovik.TestApp;
import com.dorvovik.content.BarcodeInput;
import com.dorvovik.content.ContentObject;
import com.dorvovik.survey.SurveyInstance;
import com.drabevan.lclib.LumiCompassLibPlugin;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A barcode question of a survey at the stand-in server: with no licence key there is no picker and no scan. */
@RunWith(RobolectricTestRunner.class)
public class BarcodeQuestionTest {

	@Rule
	public TestApp app = new TestApp();

	@Test
	public void barcodeQuestionStaysBehindTheLicenceCheck() throws Exception {
		app.startServer();
		Re4ctorActivity activity = app.launch(null).get();
		ReactorController controller = app.controller;
		ReactorSection main = app.login();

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
		assertFalse(app.hook("initBarcode", "content_object", main.getObject("scan.q1")).containsKey("barcode_view"));
		assertFalse(BarcodeCapture.presentBarcode("0036000291452", Symbology.EAN13_UPCA));
		assertFalse(app.hook("getBelritraBarcode").containsKey("scanned_barcode_text"));
		assertNotNull(TestApp.find(activity.getWindow().getDecorView(), TextView.class, view -> view.getText().toString().contains("Could not get barcode scanner")));
		// a stored answer, taken up again after a pause, is kept though no scanner shows it
		((SurveyInstance) lc.getSurveyHandler().getCurrentSurveyInstance()).saveAnswer(((BarcodeInput) main.getObject("scan.q1")).getAnswer(main.getId(), "0036000291452", "EAN13"));
		lc.getSurveyHandler().pauseSurvey();
		assertTrue(lc.getSurveyHandler().startSurvey("scan", main));
		shadowOf(Looper.getMainLooper()).idle();
		// Next with no scanner leaves the question
		app.next();
		waitFor(() -> !"scan.q1".equals(controller.uiController.getCurrentViewController().getObject().objectId));
		waitFor(() -> app.server.getReceivedPackets().stream().anyMatch(packet -> "scan".equals(packet.optString("id"))));
		JSONObject entry = app.server.getReceivedPackets().stream().filter(packet -> "scan".equals(packet.optString("id"))).findFirst().get();
		assertEquals("0036000291452", TestApp.subAnswer(entry, "scan.q1").getString("value"));
	}
}
