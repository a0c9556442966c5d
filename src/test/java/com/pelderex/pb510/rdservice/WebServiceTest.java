/*
 * Tests HttpWebServer, the local HTTP and HTTPS service that answers RD verbs, by sending it raw
 * socket requests. Each request runs on its own thread in a FutureTask. Meanwhile the test thread
 * keeps running the host and, where the service waits on the user, taps the notification with id 0
 * that the request posts. Ports are read by reflection from the service's two socket objects and
 * polled until both accept connections. stopAll stops the service, lets the host process the stop,
 * then stops any server and clears the phone's address.
 */
package com.pelderex.pb510.rdservice;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.service.notification.StatusBarNotification;
import android.view.Window;
import android.widget.TextView;

import com.pelderex.pb510.socket.HttpWebServer;
import com.pelderex.rdservice.CaptureActivity;

import java.io.File;
import java.net.Socket;
import java.security.cert.X509Certificate;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadPoolExecutor;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import stubs.Host;
import stubs.ManagementServer;
import stubs.Phone;
import stubs.SimulatedScanner2010;

@RunWith(RobolectricTestRunner.class)
public class WebServiceTest {
	private static final String SERIAL = "PB5102010SIM00000007";
	private static final String PID_OPTIONS = "<PidOptions ver=\"1.0\"><Opts fCount=\"1\" fType=\"0\" format=\"0\" pidVer=\"2.0\""
			+ " timeout=\"10000\" env=\"P\" posh=\"RIGHT_INDEX\"/></PidOptions>";
	private ManagementServer server;

	@After
	public void stopAll() {
		// Host.run follows stopService so the stop is processed while the test still owns the
		// environment.
		RuntimeEnvironment.getApplication().stopService(new Intent(RuntimeEnvironment.getApplication(), HttpWebServer.class));
		Host.run();
		if (server != null) {
			server.stop();
		}
		Phone.pointAt(null);
	}

	@Test
	public void menuItemEnablesAndDisablesTheWebServer() throws Exception {
		Host.startActivity(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		MainActivity main = Host.activity(MainActivity.class);

		// The first selection of this menu item must store "1" and open both ports. The second
		// selection must turn the service off again.
		main.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.action_webserver, 0);
		int[] ports = ports();
		assertEquals("1", new PBDatabase(main).GetWebServerStatus());
		// With tap false, the OPTIONS preflight has to be answered without any user step, listing
		// the allowed RD verbs.
		String options = request(false, ports[1], "OPTIONS", "/rd/capture", "127.0.0.1", "", false);
		assertTrue(options, options.startsWith("HTTP/1.1 200"));
		assertTrue(options, options.contains("Access-Control-Allow-Methods: RDSERVICE, DEVICEINFO, CAPTURE"));

		main.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.action_webserver, 0);
		assertEquals("0", new PBDatabase(main).GetWebServerStatus());
		// Turning off must store "0" and close both listeners within 10 seconds.
		assertTrue(Host.runUntil(() -> !listening(ports[0]) && !listening(ports[1]), 10000));
	}

	@Test
	public void attachedScannerAnswersTheRdVerbsOverHttpAndHttpsUntilDetached() throws Exception {
		attachScanner().placeFinger(new File("stubs/finger.png"));
		assertNotNull(server.devices().get("PB510" + SERIAL));
		int[] ports = ports();

		// Pass 0 uses HTTPS on ports[0] and pass 1 plain HTTP on ports[1], so the same checks
		// cover both.
		for (int i = 0; i < 2; i++) {
			boolean https = i == 0;
			String rdService = request(https, ports[i], "RDSERVICE", "/", "127.0.0.1:" + ports[i], "", true);
			assertTrue(rdService, rdService.startsWith("HTTP/1.1 200") && rdService.contains("status=\"READY\""));
			assertTrue(rdService, rdService.contains("path=\"/rd/capture\"") && rdService.contains("path=\"/rd/info\""));
			String deviceInfo = request(https, ports[i], "DEVICEINFO", "/rd/info", "localhost", "", true);
			assertTrue(deviceInfo, deviceInfo.startsWith("HTTP/1.1 200") && deviceInfo.contains("dc=\""));
			String capture = request(https, ports[i], "CAPTURE", "/rd/capture", "localhost", PID_OPTIONS, true);
			assertTrue(capture, capture.startsWith("HTTP/1.1 200") && capture.contains("errCode=\"0\""));
			String get = request(https, ports[i], "GET", "/", "localhost", "", false);
			assertTrue(get, get.startsWith("HTTP/1.1 405"));
			String otherHost = request(https, ports[i], "RDSERVICE", "/", "example.com", "", false);
			assertTrue(otherHost, otherHost.startsWith("HTTP/1.1 401"));
		}

		Host.detach();
		// Detaching the scanner must remove the service, and after it both listeners.
		assertNull(Host.service(HttpWebServer.class));
		assertTrue(Host.runUntil(() -> !listening(ports[0]) && !listening(ports[1]), 10000));
	}

	@Test
	public void twoRequestsAtOnceAreAnsweredInTurn() throws Exception {
		int[] ports = startWebService();
		FutureTask<String> info = send(false, ports[1], "DEVICEINFO", "/rd/info", "localhost", "");
		// The first request's notification must exist before the second request is sent, so the
		// first is the one being served.
		notificationPosted();
		FutureTask<String> status = send(false, ports[1], "RDSERVICE", "/", "localhost", "");
		// This tap answers the first request, which must come back as a DeviceInfo document.
		tap();
		assertTrue(Host.runUntil(info::isDone, 60000));
		assertTrue(info.get(), info.get().startsWith("HTTP/1.1 200") && info.get().contains("<DeviceInfo"));
		// the user dismisses the second request's notification: it is answered empty
		notificationPosted().getNotification().deleteIntent.send();
		assertTrue(Host.runUntil(status::isDone, 60000));
		// An empty answer still carries a 200 status but ends right after the blank line that
		// closes the headers.
		assertTrue(status.get(), status.get().startsWith("HTTP/1.1 200") && status.get().endsWith("\r\n\r\n"));
	}

	@Test
	public void hostThatOnlyContainsALoopbackNameIsRefused() throws Exception {
		int[] ports = startWebService();
		// The Host name contains "localhost" only as a label of a longer domain, and it must be
		// refused with 401.
		String response = request(false, ports[1], "RDSERVICE", "/", "notlocalhost.example.com", "", false);
		assertTrue(response, response.startsWith("HTTP/1.1 401"));
	}

	@Test
	public void webServiceStartedTwiceLeavesNoServerOrTimerWhenStopped() throws Exception {
		int[] ports = startWebService();
		HttpWebServer service = Host.service(HttpWebServer.class);
		// The timer is created after startService returns, so the test waits for the field to be
		// set.
		assertTrue(Host.runUntil(() -> ReflectionHelpers.getField(service, "timer") != null, 10000));
		Timer first = ReflectionHelpers.getField(service, "timer");
		RuntimeEnvironment.getApplication().startService(new Intent(RuntimeEnvironment.getApplication(), HttpWebServer.class));
		// A second startService must replace the timer and leave each of the two executors with
		// exactly one completed task.
		assertTrue(Host.runUntil(() -> ReflectionHelpers.getField(service, "timer") != first
				&& ((ThreadPoolExecutor) ReflectionHelpers.getField(service, "executorServiceHttp")).getCompletedTaskCount() == 1
				&& ((ThreadPoolExecutor) ReflectionHelpers.getField(service, "executorServiceHttps")).getCompletedTaskCount() == 1, 10000));
		Timer timer = ReflectionHelpers.getField(service, "timer");

		RuntimeEnvironment.getApplication().stopService(new Intent(RuntimeEnvironment.getApplication(), HttpWebServer.class));
		Host.run();
		assertTrue(Host.runUntil(() -> !listening(ports[0]) && !listening(ports[1]), 10000));
		// Timer.schedule throws IllegalStateException on a cancelled timer. This proves stopping
		// the service cancelled the latest timer.
		assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
			public void run() {}
		}, 0));
	}

	@Test
	public void captureOverHttpWhileAnAppCapturesIsAnsweredBusy() throws Exception {
		attachScanner();
		int[] ports = ports();
		// The app asks for two fingers. Once its prompt text contains "lick capture", the capture
		// is waiting on the user and holds the scanner.
		Host.startActivity(Phone.capture(PID_OPTIONS.replace("fCount=\"1\"", "fCount=\"2\"").replace("RIGHT_INDEX", "RIGHT_INDEX,LEFT_INDEX")));
		CaptureActivity activity = Host.activity(CaptureActivity.class);
		assertTrue(Host.runUntil(() -> ((TextView) activity.findViewById(R.id.textViewresult)).getText().toString().contains("lick capture"), 60000));

		String capture = request(false, ports[1], "CAPTURE", "/rd/capture", "localhost", PID_OPTIONS, true);
		// A capture over HTTP during that wait must get errCode 710.
		assertTrue(capture, capture.startsWith("HTTP/1.1 200") && capture.contains("errCode=\"710\""));
		// Aborting and confirming the dialog ends the app's capture before teardown.
		activity.findViewById(R.id.btnAbort).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	// With the web service enabled, plugs the scanner in and lets the attach job register it with the server.
	private SimulatedScanner2010 attachScanner() throws Exception {
		server = new ManagementServer(0, null, null);
		server.start();
		Phone.pointAt(server.url());
		// The status is stored as "1" before attaching, so the attach brings up the web service.
		new PBDatabase(RuntimeEnvironment.getApplication()).UpdateWebServerStatus("1");
		SimulatedScanner2010 scanner = new SimulatedScanner2010(SERIAL, "USER07", new byte[] {1, 0, 0, 4});
		Host.attach(scanner, SimulatedScanner2010.VENDOR_ID, SimulatedScanner2010.PRODUCT_ID);
		// The attach job gets up to 120 seconds, longer than the other waits.
		assertTrue(Host.runUntil(() -> Host.activity(CheckDevices.class) == null, 120000));
		return scanner;
	}

	// Starts the web service (enabled) with no scanner; returns its ports.
	private static int[] startWebService() {
		new PBDatabase(RuntimeEnvironment.getApplication()).UpdateWebServerStatus("1");
		RuntimeEnvironment.getApplication().startService(new Intent(RuntimeEnvironment.getApplication(), HttpWebServer.class));
		return ports();
	}

	// The HTTPS and HTTP ports of the running web server, once both listen.
	private static int[] ports() {
		int[] ports = new int[2];
		assertTrue(Host.runUntil(() -> {
			HttpWebServer service = Host.service(HttpWebServer.class);
			// Before the service or its socket objects exist, the port is left as 0 and polling
			// goes on.
			Object https = service == null ? null : ReflectionHelpers.getField(service, "sslSocketCommunication");
			Object http = service == null ? null : ReflectionHelpers.getField(service, "socketCommunication");
			ports[0] = https == null ? 0 : ReflectionHelpers.getField(https, "iPort");
			ports[1] = http == null ? 0 : ReflectionHelpers.getField(http, "iPort");
			return listening(ports[0]) && listening(ports[1]);
		}, 10000));
		return ports;
	}

	private static boolean listening(int port) {
		// A successful connect counts as listening, and try-with-resources closes the probe at
		// once. Any exception counts as not listening.
		try (Socket socket = new Socket("127.0.0.1", port)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	// Sends one request as a local client does (HTTPS as curl -k: the certificate is self-signed);
	// with tap, the user taps the notification it posts. Returns the whole response.
	private static String request(boolean https, int port, String verb, String path, String host, String body, boolean tap) throws Exception {
		FutureTask<String> response = send(https, port, verb, path, host, body);
		if (tap) {
			tap();
		}
		assertTrue(Host.runUntil(response::isDone, 60000));
		return response.get();
	}

	// The request on its way; its whole response once done.
	private static FutureTask<String> send(boolean https, int port, String verb, String path, String host, String body) {
		FutureTask<String> response = new FutureTask<>(() -> {
			SSLContext tls = SSLContext.getInstance("TLSv1.2");
			// The trust manager's checks are empty, so any server certificate chain passes the
			// TLSv1.2 handshake.
			tls.init(null, new TrustManager[] {new X509TrustManager() {
				public void checkClientTrusted(X509Certificate[] chain, String authType) {}
				public void checkServerTrusted(X509Certificate[] chain, String authType) {}
				public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
			}}, null);
			try (Socket socket = https ? tls.getSocketFactory().createSocket("127.0.0.1", port) : new Socket("127.0.0.1", port)) {
				socket.getOutputStream().write((verb + " " + path + " HTTP/1.1\r\nHost: " + host + "\r\nOrigin: http://localhost\r\n"
						+ "Content-Length: " + body.getBytes(UTF_8).length + "\r\n\r\n" + body).getBytes(UTF_8));
				// readAllBytes returns only when the server closes the connection, so the future
				// is done only after the whole response.
				return new String(socket.getInputStream().readAllBytes(), UTF_8);
			}
		});
		// The request runs on its own thread so the test thread can keep running the host and
		// tapping notifications while it waits.
		new Thread(response).start();
		return response;
	}

	// The user taps the notification a request posts, once it is there.
	private static void tap() {
		notificationPosted();
		assertTrue(Host.tapNotification(1000));
	}

	// The notification a request posts, once it is there.
	private static StatusBarNotification notificationPosted() {
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		StatusBarNotification[] posted = new StatusBarNotification[1];
		assertTrue(Host.runUntil(() -> {
			for (StatusBarNotification n : notifications.getActiveNotifications()) {
				// Scans all active notifications and keeps the last one with id 0. Others are
				// ignored, and the poll goes on until one is found or 10 seconds pass.
				posted[0] = n.getId() == 0 ? n : posted[0];
			}
			return posted[0] != null;
		}, 10000));
		return posted[0];
	}
}
