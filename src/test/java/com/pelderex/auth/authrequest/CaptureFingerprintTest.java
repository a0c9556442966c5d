package com.pelderex.auth.authrequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pelderex.auth.pid.transaction.data.RequestData;
import com.pelderex.auth.pid.transaction.data.TransactionErrorCodes;
import com.pelderex.pb510.rdservice.CheckDevices;
import com.pelderex.pb510.rdservice.DatabaseDetails;
import com.pelderex.pb510.rdservice.PBDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.Host;
import stubs.Phone;
import stubs.SimulatedScanner2010;

@RunWith(RobolectricTestRunner.class)
public class CaptureFingerprintTest {
    private static final String SERIAL = "PB5102010SIM00000001";

    // The captured fingers are kept in a static list until the caller clears it, as CaptureActivity does.
    @After
    public void clear() {
        capture().clearData();
        Host.detach();
    }

    @Test
    public void captureOfARidgeImageGivesATemplateWithMinutiae() throws Exception {
        SimulatedScanner2010 scanner = attachRegisteredScanner();
        scanner.placeFinger(Phone.finger(SimulatedScanner2010.WIDTH, SimulatedScanner2010.HEIGHT));
        CaptureFingerprint capture = capture();
        RequestData request = new SplitXML().SplitInputXML(pidOptions(10000));

        assertEquals(TransactionErrorCodes.PB_ERRORCODE_SUCCESS, capture.CaptureFingerprintRequest(request, 0));
        String response = capture.formresponse(TransactionErrorCodes.PB_ERRORCODE_SUCCESS, "", capture.SerialNumber(), request);
        Matcher nmPoints = Pattern.compile("nmPoints=\"(\\d+)\"").matcher(response);
        assertTrue(response, nmPoints.find());
        assertTrue(response, Integer.parseInt(nmPoints.group(1)) > 0);
    }

    @Test
    public void captureWithNoFingerPlacedEndsInTimeout() throws Exception {
        attachRegisteredScanner();
        CaptureFingerprint capture = capture();
        RequestData request = new SplitXML().SplitInputXML(pidOptions(1500));

        assertEquals(TransactionErrorCodes.PB_ERRORCODE_CAPTURE_TIMEOUT, capture.CaptureFingerprintRequest(request, 0));
    }

    private static String pidOptions(int timeout) {
        return "<PidOptions ver=\"1.0\"><Opts fCount=\"1\" fType=\"0\" format=\"0\" pidVer=\"2.0\" timeout=\"" + timeout
                + "\" env=\"P\" posh=\"RIGHT_INDEX\"/></PidOptions>";
    }

    private static CaptureFingerprint capture() {
        CaptureFingerprint capture = new CaptureFingerprint();
        capture.setApplicationContext(RuntimeEnvironment.getApplication());
        return capture;
    }

    // A registered device synchronised today, so the attach job (CheckDevices) ends at once and
    // leaves the scanner free; then the scanner is plugged in.
    private static SimulatedScanner2010 attachRegisteredScanner() {
        Context context = RuntimeEnvironment.getApplication();
        DatabaseAuthRequest db = new DatabaseAuthRequest(context);
        DatabaseDetails registration = new DatabaseDetails();
        registration.TableName(PBDatabase.TABLE_REGISTRATION);
        registration.SerialNumber("PB510" + SERIAL);
        registration.UUID("uuid-1");
        registration.RegisterStatus(PBDatabase.registration_success);
        registration.SignedPublicKey("signed-key");
        assertTrue(db.InsertData(registration));
        DatabaseDetails config = new DatabaseDetails();
        config.TableName(PBDatabase.TABLE_CONFIG);
        config.UIDAIProductionKey("p");
        config.UIDAIPreProductionKey("pp");
        config.UIDAIStagingKey("s");
        config.KeyPolicy("43200");
        assertTrue(db.InsertData(config));
        DatabaseDetails sync = new DatabaseDetails();
        sync.TableName(PBDatabase.TABLE_DEVICE_SYNC);
        sync.SerialNumber("PB510" + SERIAL);
        sync.Date(new SimpleDateFormat("yyyy/MM/dd").format(new Date()));
        sync.IsSynch(1);
        assertTrue(db.InsertData(sync));

        SimulatedScanner2010 scanner = new SimulatedScanner2010(SERIAL, "USER0001", new byte[] {1, 0, 0, 4});
        Host.attach(scanner, SimulatedScanner2010.VENDOR_ID, SimulatedScanner2010.PRODUCT_ID);
        assertTrue(Host.runUntil(() -> Host.activity(CheckDevices.class) == null, 30000));
        return scanner;
    }
}
