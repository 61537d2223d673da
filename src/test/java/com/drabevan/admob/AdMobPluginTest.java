/*
 * Launches the app's activity and throws the AdMob hooks through the controller's hook manager,
 * sharing one params map across all calls. The checks: the advertising id comes back as "0", no ad
 * view is made without an ad unit id, and an AdView is made once one is set.
 */
package com.drabevan.admob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorvovik.HookManager;
import com.dorvovik.Re4ctorActivity;
import com.dorvovik.ReactorController;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/** The AdMob hooks, thrown through the hook manager of the started app. */
@RunWith(RobolectricTestRunner.class)
public class AdMobPluginTest {

	@Test
	public void advertisingIdAndAdViewHooks() {
		Robolectric.buildActivity(Re4ctorActivity.class).setup();
		HookManager hooks = ReactorController.reactorController.getHookManager();
		Map<String, Object> params = new HashMap<String, Object>();
		hooks.throwHook("activityOnResume", params);
		hooks.throwHook("getAdvertisingId", params);
		// the device has no advertising id
		assertEquals("0", params.get("advertising_id"));

		hooks.throwHook("getAdMobView", params);
		assertFalse(params.containsKey("admob_view"));
		// The same map is reused, so the next hook sees the ad unit id.
		params.put("ad_unit_id", "unit-1");
		hooks.throwHook("getAdMobView", params);
		assertTrue(params.get("admob_view") instanceof AdView);
		// The pause, resume and destroy hooks have no assertions; each passes if it does not
		// throw.
		hooks.throwHook("pauseAdMobView", params);
		hooks.throwHook("resumeAdMobView", params);
		hooks.throwHook("destroyAdMobView", params);
	}
}
