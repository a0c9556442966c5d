// Stands in for the device's part of the app process under Robolectric (robolectric.properties
// `application`): installs the AndroidKeyStore provider stand-in before the app runs, as the
// Android system has it installed on a phone, and gives the device its ANDROID_ID, as every phone has.
package stubs;

import android.app.Application;
import android.provider.Settings;

import java.security.Security;

public class HostApplication extends Application {
	/**
	 * Fixed here, unlike a phone, where each device differs.
	 */
	public static final String ANDROID_ID = "5f2b8c41d07e9a36";

	@Override
	public void onCreate() {
		super.onCreate();
		// A provider left by another Robolectric sandbox holds that sandbox's classes: replace it.
		if (!(Security.getProvider(AndroidKeyStoreProvider.NAME) instanceof AndroidKeyStoreProvider)) {
			Security.removeProvider(AndroidKeyStoreProvider.NAME);
			Security.addProvider(new AndroidKeyStoreProvider());
		}
		Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
	}
}
