// Stands in for the Android system's list of running services behind ActivityManager.getRunningServices:
// as on a phone, a service that the app asked to stop is gone from the list at once (Host stops it
// before the list is read), so a stop followed by a start in one call restarts the service.
package stubs;

import android.app.ActivityManager;

import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

@Implements(ActivityManager.class)
public class ShadowRunningServices extends ShadowActivityManager {
	@Override
	@Implementation
	protected List<ActivityManager.RunningServiceInfo> getRunningServices(int maxNum) {
		Host.stopRequestedServices();
		return super.getRunningServices(maxNum);
	}
}
