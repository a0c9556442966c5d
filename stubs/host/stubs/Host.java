// Stands in for the Android system around the app under Robolectric, which itself runs none of
// what the app starts: it plugs in and pulls out a simulated USB device (device list, permission,
// USB_DEVICE_ATTACHED to the activity whose device filter matches, USB_DEVICE_DETACHED broadcast),
// runs the activities the app starts (results back to the caller) and its services (create, start
// command, destroy on stopService), keeps the list of running services, and taps notifications.
// Call it from the test's main thread; run() lets the app's posted work and starts happen.
package stubs;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.os.Parcelable;
import android.service.notification.StatusBarNotification;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

public final class Host {
	private static final String DEVICE_NAME = "/dev/bus/usb/001/002";
	private static Application application;
	private static UsbDevice attached;
	private static final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
	// A started activity -> the activity that started it for a result, and the intent it used.
	private static final Map<Activity, Object[]> callers = new HashMap<>();
	private static final Map<Class<?>, ServiceController<? extends Service>> services = new LinkedHashMap<>();
	private static final Map<Notification, Long> posted = new IdentityHashMap<>();
	private static final Set<Notification> tapped = Collections.newSetFromMap(new IdentityHashMap<>());
	private static long postCount;
	private static Activity lastStarted;
	private static int startId;

	private Host() {
	}

	/** Plugs the device in with these USB ids (interface 0: endpoint 0 bulk IN, 1 bulk OUT). */
	public static UsbDevice attach(SimulatedDevice device, int vendorId, int productId) {
		return attach(device, vendorId, productId, true);
	}

	/** As above; open says whether the user lets Android open the app its device filter names. */
	public static UsbDevice attach(SimulatedDevice device, int vendorId, int productId, boolean open) {
		fresh();
		UsbEndpoint in = new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
		UsbEndpoint out = new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
		UsbInterface usbInterface = new UsbInterface(0, 0, null, UsbConstants.USB_CLASS_VENDOR_SPEC, 0, 0);
		usbInterface.setEndpoints(new Parcelable[] {in, out});
		UsbConfiguration configuration = new UsbConfiguration(1, null, 0x80, 50);
		configuration.setInterfaces(new Parcelable[] {usbInterface});
		attached = new UsbDevice.Builder(DEVICE_NAME, vendorId, productId, 0, 0, 0, null, null, "1.0",
				new UsbConfiguration[] {configuration}, null, false, false, false, false, false)
				.build(new IUsbSerialReader.Stub() {
					@Override
					public String getSerial(String packageName) {
						// Every caller reads an empty serial, where Android reports the device's
						// own.
						return "";
					}
				});
		ShadowScannerConnection.devices.put(DEVICE_NAME, device);
		// True grants the app permission at once; on Android the user must allow it unless the
		// device filter opened the app.
		shadowOf(usbManager()).addOrUpdateUsbDevice(attached, true);

		Intent intent = new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, attached);
		application.sendBroadcast(intent);
		PackageManager pm = application.getPackageManager();
		for (ResolveInfo info : pm.queryIntentActivities(intent, PackageManager.GET_META_DATA)) {
			if (open && inDeviceFilter(info.activityInfo, pm, vendorId, productId)) {
				application.startActivity(new Intent(intent).setClassName(info.activityInfo.packageName, info.activityInfo.name)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				// Only the first matching activity opens, where Android asks the user to choose
				// when several match.
				break;
			}
		}
		run();
		return attached;
	}

	/** Pulls the attached device out. */
	public static void detach() {
		fresh();
		if (attached == null) {
			return;
		}
		shadowOf(usbManager()).removeUsbDevice(attached);
		ShadowScannerConnection.devices.remove(DEVICE_NAME);
		application.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, attached));
		attached = null;
		run();
	}

	/**
	 * Starts an activity as the launcher or another app does, and runs it; returns it (null when
	 * not the app's), which keeps its result (shadowOf(activity).getResultIntent()) once finished.
	 */
	public static Activity startActivity(Intent intent) {
		fresh();
		application.startActivity(new Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		startNextActivity(false);
		Activity started = lastStarted;
		run();
		return started;
	}

	/** Runs what is due now: posted work on the main thread, and what the app started or stopped. */
	public static void run() {
		fresh();
		boolean busy = true;
		while (busy) {
			shadowOf(Looper.getMainLooper()).idle();
			busy = startServices() | stopServices() | startNextActivity(true) | finishActivities();
		}
		for (StatusBarNotification n : notificationManager().getActiveNotifications()) {
			if (!posted.containsKey(n.getNotification())) {
				posted.put(n.getNotification(), ++postCount);
			}
		}
	}

	/** Runs, with time passing, until done says so or timeoutMs have passed; returns done's last answer. */
	public static boolean runUntil(BooleanSupplier done, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			run();
			if (done.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	/**
	 * Taps the last posted notification not tapped yet that opens something, waiting up to
	 * timeoutMs for one; fires its content intent and runs what it starts. False when none came.
	 */
	public static boolean tapNotification(long timeoutMs) {
		StatusBarNotification[] last = new StatusBarNotification[1];
		boolean found = runUntil(() -> {
			last[0] = null;
			for (StatusBarNotification n : notificationManager().getActiveNotifications()) {
				Notification notification = n.getNotification();
				if (notification.contentIntent != null && !tapped.contains(notification)
						&& (last[0] == null || postOrder(notification) > postOrder(last[0].getNotification()))) {
					last[0] = n;
				}
			}
			return last[0] != null;
		}, timeoutMs);
		if (!found) {
			return false;
		}
		Notification notification = last[0].getNotification();
		tapped.add(notification);
		try {
			notification.contentIntent.send();
			// Robolectric's FLAG_UPDATE_CURRENT keeps the old extras; Android's replaces them. Cancelled
			// once fired, the app's next notification gets a PendingIntent with its own extras.
			notification.contentIntent.cancel();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		if ((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0) {
			notificationManager().cancel(last[0].getTag(), last[0].getId());
		}
		startNextActivity(false);
		run();
		return true;
	}

	// Notifications are ordered as run() first saw them; one not seen yet is the newest.
	private static long postOrder(Notification notification) {
		return posted.getOrDefault(notification, Long.MAX_VALUE);
	}

	/** The live activities, oldest first. */
	public static List<Activity> activities() {
		fresh();
		List<Activity> live = new ArrayList<>();
		for (ActivityController<? extends Activity> controller : activities) {
			live.add(controller.get());
		}
		return live;
	}

	/** The newest live activity of that class, or null. */
	public static <T extends Activity> T activity(Class<T> cls) {
		T found = null;
		for (Activity activity : activities()) {
			if (cls.isInstance(activity)) {
				found = cls.cast(activity);
			}
		}
		return found;
	}

	/** The running service of that class, or null. */
	public static <T extends Service> T service(Class<T> cls) {
		fresh();
		ServiceController<? extends Service> controller = services.get(cls);
		return controller == null ? null : cls.cast(controller.get());
	}

	// Every Robolectric test has its own application: what was kept for an earlier one is dropped.
	private static void fresh() {
		if (application != RuntimeEnvironment.getApplication()) {
			application = RuntimeEnvironment.getApplication();
			attached = null;
			activities.clear();
			callers.clear();
			services.clear();
			posted.clear();
			tapped.clear();
			ShadowScannerConnection.devices.clear();
		}
	}

	private static UsbManager usbManager() {
		return (UsbManager) application.getSystemService(Context.USB_SERVICE);
	}

	private static NotificationManager notificationManager() {
		return (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	// As Android reads an activity's USB_DEVICE_ATTACHED meta-data: <usb-device> elements, where a
	// missing id matches any.
	private static boolean inDeviceFilter(ActivityInfo info, PackageManager pm, int vendorId, int productId) {
		try (XmlResourceParser parser = info.loadXmlMetaData(pm, UsbManager.ACTION_USB_DEVICE_ATTACHED)) {
			if (parser == null) {
				return false;
			}
			for (int event = parser.next(); event != XmlResourceParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlResourceParser.START_TAG && "usb-device".equals(parser.getName())) {
					String vendor = parser.getAttributeValue(null, "vendor-id");
					String product = parser.getAttributeValue(null, "product-id");
					// Only vendor and product ids are compared; Android's filter also checks
					// class, subclass and protocol.
					if ((vendor == null || Integer.decode(vendor) == vendorId) && (product == null || Integer.decode(product) == productId)) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return false;
	}

	// Only the app's own components exist on this host; what other apps would answer is dropped.
	private static Class<?> ownClass(ComponentName component) {
		if (component == null || !component.getPackageName().equals(application.getPackageName())) {
			return null;
		}
		try {
			return Class.forName(component.getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	// Runs the next started activity; fromActivity: it may have been started for a result by the
	// activity on top, which then gets the result.
	private static boolean startNextActivity(boolean fromActivity) {
		ShadowApplication shadow = shadowOf(application);
		Intent intent = shadow.getNextStartedActivity();
		if (intent == null) {
			return false;
		}
		ShadowActivity.IntentForResult forResult = shadow.getNextStartedActivityForResult();
		ComponentName component = intent.getComponent();
		if (component == null) {
			ResolveInfo info = application.getPackageManager().resolveActivity(intent, 0);
			component = info == null ? null : new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
		}
		Class<?> cls = ownClass(component);
		lastStarted = null;
		if (cls == null) {
			return true;
		}
		List<Activity> live = activities();
		Activity caller = live.isEmpty() ? null : live.get(live.size() - 1);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls.asSubclass(Activity.class), new Intent(intent));
		activities.add(controller);
		lastStarted = controller.get();
		if (fromActivity && forResult != null && forResult.requestCode >= 0 && caller != null) {
			callers.put(controller.get(), new Object[] {caller, intent});
		}
		controller.setup();
		return true;
	}

	private static boolean finishActivities() {
		boolean changed = false;
		for (ActivityController<? extends Activity> controller : new ArrayList<>(activities)) {
			Activity activity = controller.get();
			if (activity.isFinishing()) {
				activities.remove(controller);
				controller.pause().stop().destroy();
				Object[] caller = callers.remove(activity);
				if (caller != null && !((Activity) caller[0]).isDestroyed()) {
					shadowOf((Activity) caller[0]).receiveResult((Intent) caller[1], shadowOf(activity).getResultCode(),
							shadowOf(activity).getResultIntent());
				}
				changed = true;
			}
		}
		return changed;
	}

	private static boolean startServices() {
		Intent intent = shadowOf(application).getNextStartedService();
		if (intent == null) {
			return false;
		}
		Class<?> cls = ownClass(intent.getComponent());
		if (cls == null) {
			return true;
		}
		ServiceController<? extends Service> controller = services.get(cls);
		if (controller == null) {
			controller = Robolectric.buildService(cls.asSubclass(Service.class), intent).create();
			services.put(cls, controller);
			publishServices();
		}
		// Flags are always 0, so a start is never marked as redelivered or retried.
		controller.withIntent(intent).startCommand(0, ++startId);
		return true;
	}

	/** Stops at once the services the app asked to stop (ShadowRunningServices). */
	static void stopRequestedServices() {
		fresh();
		stopServices();
	}

	private static boolean stopServices() {
		boolean changed = false;
		for (Intent intent = shadowOf(application).getNextStoppedService(); intent != null;
				intent = shadowOf(application).getNextStoppedService()) {
			ServiceController<? extends Service> controller = services.remove(ownClass(intent.getComponent()));
			if (controller != null) {
				publishServices();
				// Destroyed even while clients are still bound, where Android keeps a bound
				// service until its last client unbinds.
				controller.destroy();
			}
			changed = true;
		}
		return changed;
	}

	// What ActivityManager.getRunningServices reports.
	private static void publishServices() {
		List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
		for (Class<?> cls : services.keySet()) {
			ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
			info.service = new ComponentName(application, cls);
			info.started = true;
			running.add(info);
		}
		shadowOf((ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
	}
}
