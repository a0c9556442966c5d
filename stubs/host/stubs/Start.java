// Stands in for the phone and its user, to run the app by hand: starts the app under Robolectric
// with the host stand-ins, plugs in the simulated PB510-2010 scanner with a finger placed (the
// image file given as the first argument), opens the app from the launcher (MainActivity) and keeps
// the main looper running, with time passing, until "quit" or the end of standard input. It prints
// every dialog and toast the app shows, the foreground screen with its buttons, the running services
// and the notifications; each line typed on standard input is one thing the user does:
//   ID             press the button ID of the foreground activity (e.g. btnRegistration), or
//                  choose its options-menu item ID (e.g. action_webserver)
//   dialog [LABEL] press the button LABEL (default: the positive one) of the open dialog
//   tap            tap the last posted notification
//   finger [FILE]  place the finger (default: the image of the command line); lift: lift it
//   attach, detach plug the scanner in or pull it out
// Run as README "Run" says: a JVM of its own on the test class path (exec:java's class loader would
// take javax.* from android-all before the JDK's).
// The management server is the one of the pb510.server property (stubs.ManagementServer by default).
// Not a test: surefire's name patterns do not match it.
package stubs;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.service.notification.StatusBarNotification;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Start {
	private static final String FINGER_PROPERTY = "stubs.start.finger";
	private static final String COMMANDS = "commands: ID (button or menu item), dialog [LABEL], tap, finger [FILE], lift, attach, detach, quit";

	private final BlockingQueue<String> commands = new LinkedBlockingQueue<>();
	private final Set<Object> printed = Collections.newSetFromMap(new IdentityHashMap<>());
	private final List<String> shown = new ArrayList<>(List.of("", ""));
	private Application application;
	private SimulatedScanner2010 scanner;
	private boolean quit;

	public static void main(String[] args) {
		if (args.length != 1) {
			System.err.println("usage: stubs.Start FINGER_IMAGE_FILE");
			System.exit(2);
		}
		System.setProperty(FINGER_PROPERTY, new File(args[0]).getAbsolutePath());
		Result result = JUnitCore.runClasses(Start.class);
		result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		application = RuntimeEnvironment.getApplication();
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
				for (String line = in.readLine(); line != null; line = in.readLine()) {
					commands.add(line.trim());
				}
			} catch (Exception ignored) {
			}
			commands.add("quit");
		});
		reader.setDaemon(true);
		reader.start();

		scanner = new SimulatedScanner2010("PB5102010SIM00000001", "PB510USER01", new byte[] {1, 0, 0, 4});
		scanner.placeFinger(new File(System.getProperty(FINGER_PROPERTY)));
		System.out.println("attach: PB510-2010 scanner, finger " + System.getProperty(FINGER_PROPERTY));
		// Plugged in before the app is opened from the launcher: the user declines Android's offer to open it.
		Host.attach(scanner, SimulatedScanner2010.VENDOR_ID, SimulatedScanner2010.PRODUCT_ID, false);
		System.out.println("launch: " + application.getPackageName());
		Host.startActivity(application.getPackageManager().getLaunchIntentForPackage(application.getPackageName()));
		System.out.println(COMMANDS);
		Host.runUntil(() -> {
			print();
			for (String command = commands.poll(); command != null && !quit; command = commands.poll()) {
				perform(command);
			}
			return quit;
		}, Long.MAX_VALUE / 2);
	}

	private void perform(String command) {
		String[] words = command.split("\\s+", 2);
		String arg = words.length > 1 ? words[1] : null;
		System.out.println("> " + command);
		try {
			switch (words[0]) {
				case "":
					return;
				case "quit":
					quit = true;
					return;
				case "dialog":
					dialog(arg);
					return;
				case "tap":
					if (!Host.tapNotification(1000)) {
						System.out.println("no notification to tap");
					}
					return;
				case "finger":
					scanner.placeFinger(new File(arg != null ? arg : System.getProperty(FINGER_PROPERTY)));
					return;
				case "lift":
					scanner.liftFinger();
					return;
				case "attach":
					Host.attach(scanner, SimulatedScanner2010.VENDOR_ID, SimulatedScanner2010.PRODUCT_ID);
					return;
				case "detach":
					Host.detach();
					return;
				default:
					press(words[0]);
			}
		} catch (Exception e) {
			System.out.println("failed: " + e);
		}
	}

	// A button of the foreground activity, or else an item of its options menu, unless a dialog covers it.
	private void press(String name) {
		Activity top = top();
		if (top != null && dialog(top, false) != null) {
			System.out.println("a dialog is open: answer it first");
			return;
		}
		int id = top == null ? 0 : top.getResources().getIdentifier(name, "id", top.getPackageName());
		View view = id == 0 ? null : top.findViewById(id);
		if (view != null && view.isShown()) {
			view.performClick();
			return;
		}
		// The options menu as the window makes it when the user opens it.
		Menu menu = id == 0 ? null : new PopupMenu(top, top.getWindow().getDecorView()).getMenu();
		MenuItem item = menu != null && top.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu)
				&& top.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu) ? menu.findItem(id) : null;
		if (item != null && item.isVisible()) {
			System.out.println("menu item: " + item.getTitle());
			top.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
		} else {
			System.out.println("no button or menu item " + name + " on the screen; " + COMMANDS);
		}
	}

	private void dialog(String label) {
		Activity top = top();
		Dialog dialog = top == null ? null : dialog(top, true);
		for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
			Button button = dialog == null ? null : ((AlertDialog) dialog).getButton(which);
			if (button != null && button.isShown() && (label == null ? which == AlertDialog.BUTTON_POSITIVE : label.contentEquals(button.getText()))) {
				button.performClick();
				return;
			}
		}
		System.out.println("no open dialog with that button");
	}

	// The newest dialog of that activity still showing (with buttons only, when asked).
	private static Dialog dialog(Activity owner, boolean withButtons) {
		Dialog found = null;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			Context context = dialog.getContext();
			while (context instanceof ContextWrapper && context != owner) {
				context = ((ContextWrapper) context).getBaseContext();
			}
			if (context == owner && dialog.isShowing()
					&& (!withButtons || dialog instanceof AlertDialog && ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE) != null
					&& ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).isShown())) {
				found = dialog;
			}
		}
		return found;
	}

	private static Activity top() {
		List<Activity> activities = Host.activities();
		return activities.isEmpty() ? null : activities.get(activities.size() - 1);
	}

	// Prints what is new on the phone since the last call.
	private void print() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (printed.add(dialog) && dialog instanceof AlertDialog) {
				CharSequence title = shadowOf((AlertDialog) dialog).getTitle();
				StringBuilder line = new StringBuilder("dialog: " + (title == null || title.length() == 0 ? "" : "[" + title + "] ")
						+ shadowOf((AlertDialog) dialog).getMessage());
				for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
					Button button = ((AlertDialog) dialog).getButton(which);
					if (button != null && button.isShown()) {
						line.append(" (").append(button.getText()).append(")");
					}
				}
				System.out.println(line);
			}
		}
		for (Toast toast : shadowOf(application).getShownToasts()) {
			if (printed.add(toast)) {
				System.out.println("toast: " + ReflectionHelpers.getField(Shadow.extract(toast), "text"));
			}
		}
		NotificationManager notifications = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
		for (StatusBarNotification n : notifications.getActiveNotifications()) {
			if (printed.add(n.getNotification())) {
				System.out.println("notification: " + n.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE)
						+ ": " + n.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT));
			}
		}
		Activity top = top();
		StringBuilder screen = new StringBuilder(top == null ? "none" : top.getClass().getSimpleName());
		if (top != null) {
			buttons(top.getWindow().getDecorView(), screen);
		}
		changed(0, "screen: ", screen.toString());
		StringBuilder services = new StringBuilder();
		for (ActivityManager.RunningServiceInfo info : ((ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE)) {
			services.append(' ').append(info.service.getShortClassName());
		}
		changed(1, "services:", services.length() == 0 ? " none" : services.toString());
	}

	private void buttons(View view, StringBuilder out) {
		if (view instanceof Button && view.isShown() && view.getId() != View.NO_ID) {
			out.append(' ').append(view.getResources().getResourceEntryName(view.getId()));
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			buttons(((ViewGroup) view).getChildAt(i), out);
		}
	}

	private void changed(int index, String label, String value) {
		if (!shown.get(index).equals(value)) {
			shown.set(index, value);
			System.out.println(label + value);
		}
	}
}
