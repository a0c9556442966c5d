package com.pelderex.pb510.rdservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.pelderex.biometric.PBCaptureErrorCodes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubs.Host;
import stubs.Phone;
import stubs.SimulatedScanner2010;

@RunWith(RobolectricTestRunner.class)
public class ScannerHostTest {
	private static final String SERIAL = "PB5102010SIM00000042";

	// Plugs the scanner in, and waits for what the plug-in started (CheckDevices) to be done with it.
	private static void attachScanner() {
		Host.attach(new SimulatedScanner2010(SERIAL, "USER42", new byte[] {1, 0, 0, 4}),
				SimulatedScanner2010.VENDOR_ID, SimulatedScanner2010.PRODUCT_ID);
		assertTrue(Host.runUntil(() -> Host.activity(CheckDevices.class) == null || Phone.alert() != null, 120000));
	}

	@Test
	public void serialNumberFromTheAttachedScanner() throws Exception {
		attachScanner();
		AuthRequestMain auth = new AuthRequestMain();
		auth.setApplicationContext(RuntimeEnvironment.getApplication());
		assertEquals(PBCaptureErrorCodes.PB_ERRORCODE_SUCCESS, auth.GetSerialNumberFromScanner());
		assertEquals(SERIAL, auth.SerialNumber());
		assertEquals("PB510", auth.GetConnectedDeviceModel(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void noScannerGivesNoScannerFound() {
		AuthRequestMain auth = new AuthRequestMain();
		auth.setApplicationContext(RuntimeEnvironment.getApplication());
		assertEquals(PBCaptureErrorCodes.PB_ERRORCODE_NO_SCANNER_FOUND, auth.GetSerialNumberFromScanner());
	}

	@Test
	public void mainActivityPassesTheScannerGate() {
		attachScanner();
		ShadowDialog.reset();
		Host.startActivity(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		MainActivity main = Host.activity(MainActivity.class);
		// Past the gate it updates, which ends in its own message (no management server here).
		assertTrue(Host.runUntil(() -> Phone.alert() != null, 120000));
		assertEquals("PB510" + SERIAL, ReflectionHelpers.getField(main, "InternalID"));
		assertFalse("Please connect the scanner properly".equals(Phone.alert()));
	}
}
