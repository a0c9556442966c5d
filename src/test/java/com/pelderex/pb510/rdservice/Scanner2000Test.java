/*
 * Runs the attach, registration, capture and re-attach jobs against a simulated 2000 scanner, once
 * for each USB id pair from scanners(). Before each test a ManagementServer is started on a free
 * port, and after it the scanner is detached, the server stopped and the phone's server address
 * cleared. The tests drive the app through Host, wait with Host.runUntil under 60-second limits,
 * and check results in three places: the server's device table, the app's database and the
 * PID_DATA that CaptureActivity returns.
 */
package com.pelderex.pb510.rdservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.pelderex.rdservice.CaptureActivity;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.Host;
import stubs.ManagementServer;
import stubs.Phone;
import stubs.SimulatedDevice;
import stubs.SimulatedScanner2000;
import stubs.SimulatedScanner2010;

// The jobs with a PB510-2000 scanner (ImplPB510_2000 over OTG_KEY), with each of its USB id pairs.
@RunWith(ParameterizedRobolectricTestRunner.class)
public class Scanner2000Test {
	private static final String SERIAL = "PB5102000SIM00000007";
	/**
	 * Prefixing the serial gives "PB510PB5102000SIM00000007", the key the tests look up in the
	 * server's device table and in the database.
	 */
	private static final String INTERNAL_ID = "PB510" + SERIAL;

	/**
	 * The name "{0}/{1}" labels each run by its vendor and product id, so a failure shows which id
	 * pair it came from.
	 */
	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}/{1}")
	public static List<Object[]> scanners() {
		// flash page 0 below 1.20 keeps the serial in page 1, from 1.20 it is PCBA + chip id
		return Arrays.asList(new Object[][] {{SimulatedScanner2000.VENDOR_ID, SimulatedScanner2000.PRODUCT_ID, "1.20"},
				{SimulatedScanner2000.OLD_VENDOR_ID, SimulatedScanner2000.OLD_PRODUCT_ID, "1.10"}});
	}

	private final int vendorId;
	private final int productId;
	private final SimulatedScanner2000 scanner;
	private ManagementServer server;

	/**
	 * JUnit builds a new instance for each test method, so each test gets its own simulated
	 * scanner and no placed finger carries over.
	 */
	public Scanner2000Test(int vendorId, int productId, String flashPage0) {
		this.vendorId = vendorId;
		this.productId = productId;
		scanner = new SimulatedScanner2000(SERIAL, "USER0007", flashPage0);
	}

	@Before
	public void startServer() throws Exception {
		// Port 0 asks for any free port, and tests reach the server through url().
		server = new ManagementServer(0, null, null);
		server.start();
	}

	@After
	public void stop() {
		// Host and Phone hold static state, so it is reset here before the next parameterised run.
		Host.detach();
		server.stop();
		Phone.pointAt(null);
	}

	@Test
	public void startUpReadsTheScannerAndRegistrationRegistersIt() {
		// The attach job finds no server (nothing listens on loopback port 1), so the device is
		// still unregistered when MainActivity starts.
		Phone.pointAt("http://127.0.0.1:1");
		Host.attach(scanner, vendorId, productId);
		// The attach job must first show this connectivity failure. Only then is the phone pointed
		// at the working server, which leaves the registration to MainActivity.
		assertTrue(Host.runUntil(() -> "PB510 Update failed,Please check network connectivity and try again".equals(Phone.alert()), 60000));
		Phone.pointAt(server.url());

		Host.startActivity(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		MainActivity main = Host.activity(MainActivity.class);
		View registration = main.findViewById(R.id.btnRegistration);
		// The registration button becoming visible is the sign that MainActivity has read the
		// scanner. InternalID is then read by reflection and must equal the serial-derived id.
		assertTrue(Host.runUntil(() -> registration.getVisibility() == View.VISIBLE, 60000));
		assertEquals(INTERNAL_ID, ReflectionHelpers.getField(main, "InternalID"));

		registration.performClick();
		assertTrue(Host.runUntil(() -> ShadowToast.showedToast("PB510 Registration success"), 60000));
		PBDatabase db = new PBDatabase(main);
		// Both the stored status and the UUID the server issued must match, so the registration
		// reply has to be written to the database.
		assertEquals(PBDatabase.registration_success, db.GetDeviceRegistrationDetails(INTERNAL_ID).RegisterStatus());
		assertEquals(server.devices().get(INTERNAL_ID).uuid, db.GetDeviceRegistrationDetails(INTERNAL_ID).UUID());
	}

	@Test
	public void oneFingerCaptureReturnsPidDataWithItsTemplate() {
		Phone.pointAt(server.url());
		Host.attach(scanner, vendorId, productId);
		// CheckDevices closing marks the end of the attach job, and the id in the server's table
		// shows the scanner got registered there.
		assertTrue(Host.runUntil(() -> Host.activity(CheckDevices.class) == null, 60000));
		assertTrue(server.devices().containsKey(INTERNAL_ID));
		// The finger image is sized to the scanner's WIDTH by HEIGHT.
		scanner.placeFinger(Phone.finger(SimulatedScanner2000.WIDTH, SimulatedScanner2000.HEIGHT));

		Host.startActivity(Phone.capture(
				"<PidOptions ver=\"1.0\"><Opts fCount=\"1\" fType=\"0\" format=\"0\" pidVer=\"2.0\" timeout=\"10000\" env=\"P\" posh=\"RIGHT_INDEX\"/></PidOptions>"));
		CaptureActivity capture = Host.activity(CaptureActivity.class);
		// The result is read only after CaptureActivity is destroyed, because its result intent is
		// set before it finishes.
		assertTrue(Host.runUntil(capture::isDestroyed, 60000));
		String pidData = shadowOf(capture).getResultIntent().getStringExtra("PID_DATA");
		assertTrue(pidData, pidData.contains("errCode=\"0\""));
		// nmPoints must be above zero, so an errCode of 0 with an empty template would still fail.
		Matcher nmPoints = Pattern.compile("nmPoints=\"(\\d+)\"").matcher(pidData);
		assertTrue(pidData, nmPoints.find() && Integer.parseInt(nmPoints.group(1)) > 0);
	}

	@Test
	public void attachAfterA2010ScannerReadsThisScanner() {
		Phone.pointAt(server.url());
		// A 2010 scanner with its own serial and USB ids is attached and read first, then
		// detached. The next attach checks that the second read uses this scanner and not state
		// left over from the first.
		Host.attach(new SimulatedScanner2010("PB5102010SIM00000007", "USER0007", new byte[] {1, 0, 0, 4}), SimulatedScanner2010.VENDOR_ID, SimulatedScanner2010.PRODUCT_ID);
		assertTrue(Host.runUntil(() -> Host.activity(CheckDevices.class) == null, 60000));
		Host.detach();
		Host.attach(scanner, vendorId, productId);
		// Either CheckDevices closing or an alert ends the wait, but the assertion after it still
		// requires this scanner's id on the server.
		assertTrue(Host.runUntil(() -> Host.activity(CheckDevices.class) == null || Phone.alert() != null, 60000));
		assertTrue(server.devices().containsKey(INTERNAL_ID));
	}

	@Test
	public void aCaptureThatFailsAtOnceDoesNotTimeOutALaterOne() {
		Phone.pointAt(server.url());
		// The scanner, but the bus loses its first GET_IMAGE command.
		Host.attach(new SimulatedDevice() {
			boolean lost;

			@Override
			public int control(int requestType, int request, int value, int index, byte[] buffer, int offset, int length) {
				return scanner.control(requestType, request, value, index, buffer, offset, length);
			}

			@Override
			public int bulk(int endpointAddress, byte[] buffer, int offset, int length) {
				// Only the first out-transfer on endpoint 0x01 with byte 6 equal to 0x01 returns
				// -1. Setting lost makes every later such transfer reach the scanner.
				if (endpointAddress == 0x01 && buffer[offset + 6] == 0x01 && !lost) {
					lost = true;
					return -1;
				}
				return scanner.bulk(endpointAddress, buffer, offset, length);
			}
		}, vendorId, productId);
		assertTrue(Host.runUntil(() -> Host.activity(CheckDevices.class) == null, 60000));
		scanner.placeFinger(Phone.finger(SimulatedScanner2000.WIDTH, SimulatedScanner2000.HEIGHT));
		String options = "<PidOptions ver=\"1.0\"><Opts fCount=\"1\" fType=\"0\" format=\"0\" pidVer=\"2.0\" timeout=\"%d\" env=\"P\" posh=\"RIGHT_INDEX\"/></PidOptions>";
		// The first capture asks for a 60000 ms timeout but must finish within the wait once the
		// lost command fails.
		Activity failed = Host.startActivity(Phone.capture(String.format(options, 60000)));
		assertTrue(Host.runUntil(failed::isDestroyed, 60000));

		// The user tries again a few seconds later, with a timeout shorter than that wait.
		Host.runUntil(() -> false, 5000);
		// This capture's 4000 ms timeout is shorter than the 5000 ms pause. It must still return
		// errCode 0, so no time counted for the failed capture may cut it short.
		Activity capture = Host.startActivity(Phone.capture(String.format(options, 4000)));
		assertTrue(Host.runUntil(capture::isDestroyed, 60000));
		String pidData = shadowOf(capture).getResultIntent().getStringExtra("PID_DATA");
		assertTrue(pidData, pidData.contains("errCode=\"0\""));
	}
}
