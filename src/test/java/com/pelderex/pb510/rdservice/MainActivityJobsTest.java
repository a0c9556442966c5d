package com.pelderex.pb510.rdservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.pelderex.pb510.socket.HttpWebServer;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.Host;
import stubs.ManagementServer;
import stubs.Phone;
import stubs.SimulatedScanner2010;

/** The management client's jobs from MainActivity's buttons, against the management server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityJobsTest {
	private static final String SERIAL = "PB5102010SIM00000077";
	private static final String ID = "PB510" + SERIAL;
	private final Application app = RuntimeEnvironment.getApplication();
	private ManagementServer server;
	private MainActivity main;

	// The host is a release build (Robolectric's test-keys read as rooted). The scanner is plugged
	// in while no server answers, so its attach job (CheckDevices) leaves the device neither
	// synchronised nor registered; then the server starts and MainActivity is launched.
	@Before
	public void setUp() throws Exception {
		ShadowBuild.setTags("release-keys");
		try (ServerSocket closed = new ServerSocket(0)) {
			Phone.pointAt("http://127.0.0.1:" + closed.getLocalPort());
		}
		Host.attach(new SimulatedScanner2010(SERIAL, "USER77", new byte[] {1, 0, 0, 4}),
				SimulatedScanner2010.VENDOR_ID, SimulatedScanner2010.PRODUCT_ID);
		assertTrue(Host.runUntil(() -> Host.activity(CheckDevices.class) == null || Phone.alert() != null, 60000));
		server = new ManagementServer(0, null, null);
		server.start();
		Phone.pointAt(server.url());
		main = launch();
	}

	@After
	public void tearDown() {
		app.stopService(new Intent(app, HttpWebServer.class));
		Host.run();
		server.stop();
		Phone.pointAt(null);
	}

	@Test
	public void startUpUpdatesOnFirstLaunchAndPassesTheGateWhenSynchronised() {
		assertEquals(Arrays.asList("devupdate", "devsafnetval"), server.requests());
		assertEquals(1, new PBDatabase(app).GetDeviceSynchronizationDetails(ID).IsSynch());
		main.finish();
		MainActivity again = launch();
		assertTrue(again != main && buttonsShown(again));
		assertEquals(2, server.requests().size());
	}

	@Test
	public void updateChainsADueKeyRotationAndTheSixthOfADayIsRefused() {
		assertEquals("PB510 Update success", press(main.btnUpdate));
		press(main.btnRegistration);
		String key = server.devices().get(ID).publicKey;
		server.keyPolicy = 7000; // fewer minutes than the client wants left: a rotation is due
		for (int i = 2; i <= 5; i++) {
			assertEquals("PB510 Update and Key Rotation success", press(main.btnUpdate));
		}
		assertNotEquals(key, server.devices().get(ID).publicKey);
		assertEquals("Maximum attempt for update request exceeds", press(main.btnUpdate));
	}

	@Test
	public void registrationRegistersOnceAndSendsTheDiagnostics() {
		press(main.btnRegistration);
		assertTrue(ShadowToast.showedToast("PB510 Registration success"));
		DatabaseDetails row = new PBDatabase(app).GetDeviceRegistrationDetails(ID);
		ManagementServer.Device device = server.devices().get(ID);
		assertEquals(PBDatabase.registration_success, row.RegisterStatus());
		assertEquals(device.uuid, row.UUID());
		assertEquals(device.certificate, row.SignedPublicKey());
		assertEquals(1, server.diagnostics().size());
		assertEquals("PB510 Device Already Registered", press(main.btnRegistration));
	}

	@Test
	public void keyRotationSendsANewKeyAndTheSixthOfADayIsRefused() {
		press(main.btnRegistration);
		for (int i = 1; i <= 5; i++) {
			String key = server.devices().get(ID).publicKey;
			assertEquals("PB510 Key Rotation Success", press(main.btnKeyRotation));
			assertNotEquals(key, server.devices().get(ID).publicKey);
		}
		assertEquals(server.devices().get(ID).certificate, new PBDatabase(app).GetDeviceRegistrationDetails(ID).SignedPublicKey());
		assertEquals("Maximum attempt for manual key rotation exceeds", press(main.btnKeyRotation));
	}

	@Test
	public void serverUnreachable() {
		server.stop();
		assertEquals("PB510 Registration failed, Please check the network connectivity and reconnect the scanner again",
				press(main.btnRegistration));
		assertEquals(PBDatabase.registration_failure, new PBDatabase(app).GetDeviceRegistrationDetails(ID).RegisterStatus());
	}

	@Test
	public void deRegisteredDevice() {
		press(main.btnRegistration);
		server.deregister(ID);
		assertEquals("PB510 device already de-registered,Please contact device vendor", press(main.btnUpdate));
		assertEquals(PBDatabase.device_already_deregistered, new PBDatabase(app).GetDeviceRegistrationDetails(ID).RegisterStatus());
	}

	@Test
	public void replyForAnotherTransaction() throws Exception {
		HttpServer other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		other.createContext("/", exchange -> {
			byte[] body = "<PBMgtResp txn=\"another\" reqtype=\"devupdate\" errCode=\"0\" upt=\"N\"/>".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		other.start();
		try {
			Phone.pointAt("http://127.0.0.1:" + other.getAddress().getPort());
			assertEquals("PB510 Update failed", press(main.btnUpdate));
			assertEquals(0, new PBDatabase(app).GetDeviceSynchronizationDetails(ID).IsSynch());
		} finally {
			other.stop(0);
		}
	}

	// Synchronised and SafetyNet-checked earlier today; a failed rotation leaves it unsynchronised.
	@Test
	public void startUpUpdatesAgainAndShowsTheButtonsWhenSafetyNetPassedToday() {
		main.finish();
		new PBDatabase(app).UpdateDeviceSynchronization(ID, "", "", "", 0);
		launch();
		assertEquals(Arrays.asList("devupdate", "devsafnetval", "devupdate"), server.requests());
	}

	@Test
	public void deRegistrationDeletesTheDeviceKey() throws Exception {
		KeyStore keys = KeyStore.getInstance("AndroidKeyStore");
		keys.load(null);
		press(main.btnRegistration);
		int registered = keys.size();
		server.deregister(ID);
		press(main.btnUpdate);
		assertEquals(registered - 1, keys.size());
	}

	@Test
	public void diagnosticsAreSentOnceForASecondScanner() {
		press(main.btnRegistration);
		Host.detach();
		ShadowToast.reset();
		Host.attach(new SimulatedScanner2010("PB5102010SIM00000078", "USER78", new byte[] {1, 0, 0, 4}),
				SimulatedScanner2010.VENDOR_ID, SimulatedScanner2010.PRODUCT_ID);
		assertTrue(Host.runUntil(() -> ShadowToast.showedToast("PB510 Ready to use") || Phone.alert() != null, 60000));
		assertTrue(server.devices().containsKey("PB510PB5102010SIM00000078"));
		assertEquals(1, server.diagnostics().size());
	}

	// Launches MainActivity as the launcher does and waits for its start-up to end.
	private MainActivity launch() {
		ShadowDialog.reset();
		Host.startActivity(new Intent(app, MainActivity.class));
		MainActivity activity = Host.activity(MainActivity.class);
		assertTrue(Host.runUntil(() -> buttonsShown(activity) || Phone.alert() != null, 60000));
		assertTrue(Phone.alert(), buttonsShown(activity));
		return activity;
	}

	private static boolean buttonsShown(MainActivity activity) {
		return activity.btnRegistration.getVisibility() == View.VISIBLE && activity.btnKeyRotation.getVisibility() == View.VISIBLE
				&& MainActivity.btnUpdate.getVisibility() == View.VISIBLE;
	}

	// Presses the button and returns what the job ends with: its dialog's message, else its last toast.
	private static String press(View button) {
		ShadowDialog.reset();
		ShadowToast.reset();
		button.performClick();
		assertTrue(Host.runUntil(() -> Phone.alert() != null || ShadowToast.getTextOfLatestToast() != null, 60000));
		return Phone.alert() != null ? Phone.alert() : ShadowToast.getTextOfLatestToast();
	}
}
