// Stands in for the device's part of the app process under Robolectric (robolectric.properties
// `application`): installs the AndroidKeyStore provider stand-in before the app runs, as the
// Android system has it installed on a phone.
package stubs;

import android.app.Application;

import java.security.Security;

public class HostApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		// A provider left by another Robolectric sandbox holds that sandbox's classes: replace it.
		if (!(Security.getProvider(AndroidKeyStoreProvider.NAME) instanceof AndroidKeyStoreProvider)) {
			Security.removeProvider(AndroidKeyStoreProvider.NAME);
			Security.addProvider(new AndroidKeyStoreProvider());
		}
	}
}
