package com.dorvovik;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

/**
 * The app under Robolectric, which takes this class in place of Re4ctorApplication (its name with
 * "Test" in front). Android installs the manifest's content providers before Application.onCreate;
 * Robolectric does not, so this does it (the usage-monitor SDK gets its context from one).
 */
public class TestRe4ctorApplication extends Re4ctorApplication {

	@Override
	public void onCreate() {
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
