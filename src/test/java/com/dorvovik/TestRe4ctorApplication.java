package com.dorvovik;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import com.quavatix.usagemonitor.android.SdkTestSupport;

/**
 * The app under Robolectric, which takes this class in place of Re4ctorApplication (its name with
 * "Test" in front). Android installs the manifest's content providers before Application.onCreate;
 * Robolectric does not, so this does it (the usage-monitor SDK gets its context from one). The SDK
 * then talks to its stand-in server.
 */
public class TestRe4ctorApplication extends Re4ctorApplication {

	@Override
	public void onCreate() {
		if (System.getProperty("quavatix.serverUrl") == null) {
			// the SDK's stand-in server of the tests (./start passes its own), named before the SDK's first use
			SdkTestSupport.INSTANCE.getServer();
		}
		try {
			for (ProviderInfo info : getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers) {
				((ContentProvider) Class.forName(info.name).getDeclaredConstructor().newInstance()).attachInfo(this, info);
			}
		} catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
		super.onCreate();
	}
}
