/*
 * Runs three update paths against a simulated 2010 scanner at firmware {1, 0, 0, 4}. The hourly
 * task of HttpWebServer either rotates the device key or offers an app update, and MainActivity's
 * Update button writes an offered firmware. attach starts a ManagementServer that can serve an app
 * file and a firmware file, points the app at it, plugs the scanner in and waits for the attach
 * job. stop detaches the scanner, stops any server and clears the address after each test.
 */
package com.pelderex.pb510.rdservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.pelderex.pb510.socket.HttpWebServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubs.Host;
import stubs.ManagementServer;
import stubs.Phone;
import stubs.SimulatedScanner2010;

@RunWith(RobolectricTestRunner.class)
public class UpdatePathsTest {
	private static final String SERIAL = "PB5102010SIM00000042";
	private static final String ID = "PB510" + SERIAL;
	private static final byte[] VERSION = {1, 0, 0, 4};
	private static final byte[] NEW_VERSION = {1, 0, 0, 9};

	private final SimulatedScanner2010 scanner = new SimulatedScanner2010(SERIAL, "USER42", VERSION);
	private ManagementServer server;

	@After
	public void stop() {
		Host.detach();
		// server is null when a test fails before attach, so only a started server is stopped.
		if (server != null) {
			server.stop();
		}
		Phone.pointAt(null);
	}

	// Points the app at a server stand-in and plugs the scanner in; CheckDevices updates (and registers).
	private void attach(File app, File firmware) throws Exception {
		server = new ManagementServer(0, app, firmware);
		server.start();
		Phone.pointAt(server.url());
		Host.attach(scanner, SimulatedScanner2010.VENDOR_ID, SimulatedScanner2010.PRODUCT_ID);
		// Either CheckDevices closing or an alert ends the wait, with a 60-second limit.
		assertTrue(Host.runUntil(() -> Host.activity(CheckDevices.class) == null || Phone.alert() != null, 60000));
	}

	// The hourly task once, with today's synchronisation to do again (as UpdateSynch(0) leaves it).
	private static void runHourlyTask() {
		new PBDatabase(RuntimeEnvironment.getApplication()).UpdateDeviceSynchronization(ID, "", "", "", 0);
		// Calls CheckForUpdate on the running service by reflection, so the test need not wait for
		// the timer to fire.
		ReflectionHelpers.callInstanceMethod(Host.service(HttpWebServer.class), "CheckForUpdate");
	}

	@Test
	public void hourlyTaskRotatesTheKeyWhenTheServerSaysItIsDue() throws Exception {
		attach(null, null);
		// The certificate is captured before rotation, and the later wait succeeds only once the
		// server holds a different one.
		String certificate = server.devices().get(ID).certificate;
		// Sets the server's key policy to one below ManagementService.MinimunkeyExpiryinMinutes,
		// which this test uses to have the server report a rotation as due.
		server.keyPolicy = ManagementService.MinimunkeyExpiryinMinutes - 1;
		// SafetyNet to be passed again, as CheckDevices leaves it before a rotation.
		new PBDatabase(RuntimeEnvironment.getApplication()).UpdateConfig(null, null, null, null, null, -1, 0, null, null, null);
		runHourlyTask();
		assertTrue(Host.runUntil(() -> !certificate.equals(server.devices().get(ID).certificate), 30000));
		List<String> requests = server.requests();
		// Only the last three requests are compared, so requests from the attach job don't matter.
		// The hourly task must end with devupdate, then devsafnetval, then devrot, in that order.
		assertEquals(Arrays.asList("devupdate", "devsafnetval", "devrot"), requests.subList(requests.size() - 3, requests.size()));
	}

	@Test
	public void hourlyTaskOffersTheAppUpdateAndOpenPlaystoreDownloadsIt() throws Exception {
		File apk = File.createTempFile("app", ".apk");
		apk.deleteOnExit();
		// These five bytes are the whole served file, and the saved download is compared with them
		// byte for byte.
		Files.write(apk.toPath(), new byte[] {'P', 'K', 3, 4, 42});
		attach(apk, null);
		runHourlyTask();
		// tapNotification must find and tap the update offer within 10000 ms.
		assertTrue(Host.tapNotification(10000));
		assertTrue(Host.runUntil(() -> "Please open Downloads folder and click PB510RDService.apk to install the updates".equals(Phone.alert()), 30000));
		// The app must save the download in the public Downloads directory under the fixed name
		// PB510RDService.apk.
		File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "PB510RDService.apk");
		assertArrayEquals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(saved.toPath()));
	}

	// Registers with no firmware offered, opens MainActivity, then the server offers a firmware and Update is tapped.
	@Test
	public void updateButtonWritesTheOfferedFirmware() throws Exception {
		File firmware = File.createTempFile("firmware", ".bin");
		firmware.deleteOnExit();
		attach(null, firmware);
		Host.startActivity(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		View update = Host.activity(MainActivity.class).findViewById(R.id.btnUpdate);
		assertTrue(Host.runUntil(() -> update.getVisibility() == View.VISIBLE, 30000));
		// Arrays.copyOf pads NEW_VERSION with zeros to 1000 bytes. After the update the scanner
		// must report exactly these four version bytes.
		Files.write(firmware.toPath(), Arrays.copyOf(NEW_VERSION, 1000));
		update.performClick();
		assertTrue(Host.runUntil(() -> "PB510 Update success".equals(Phone.alert()), 60000));
		assertArrayEquals(NEW_VERSION, scanner.firmwareVersion);
	}
}
